/*
 * Serializable named group of DocumentsBean entries, reachable both as public fields and through
 * getters and setters; SpecialDataBean keeps a list of these.
 */
package com.mivitec.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListsBean implements Serializable{
	private static final long serialVersionUID = -1876421279266250733L;
	public String class_name;
	public List<DocumentsBean> documents = new ArrayList<DocumentsBean>();
	
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public String getClass_name() {
		return class_name;
	}
	
	/**
	 * Stores the caller's list itself rather than a copy, and also stores null if null is given.
	 */
	public void setDocuments(List<DocumentsBean> documents) {
		this.documents = documents;
	}
	public List<DocumentsBean> getDocuments() {
		return documents;
	}
}
