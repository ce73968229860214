/*
 * Serializable job entry with company, position, city, dates and digest, plus a list of Project
 * entries that starts empty rather than null.
 */
package com.mivitec.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Work implements Serializable {
	private static final long serialVersionUID = -8223051673836738163L;
	public String intime;
	public String digest;
	public String outtime;
	public String city;
	public String company;
	public String workid;
	public String position;
	public List<Project> projects = new ArrayList<Project>();
}
