/*
 * Serializable document summary with id, excerpt and title; ListsBean groups these under a class
 * name.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class DocumentsBean implements Serializable {
	private static final long serialVersionUID = -1876421279266250734L;
	public String document_id;
	public String excerpt;
	public String title;
	
}
