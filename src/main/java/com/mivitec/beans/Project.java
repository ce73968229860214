/*
 * Serializable project record with ids, title, digest and begin and end time strings; Work keeps a
 * list of them.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class Project implements Serializable {

	private static final long serialVersionUID = 4337489822719696491L;
	public String works;
	public String endtime;
	public String workid;
	public String pid;
	public String title;
	public String digest;
	public String begintime;

}
