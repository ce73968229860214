/*
 * Serializable education entry with school, profession, dates and digest strings; CardInfo keeps a
 * list of them.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class Education implements Serializable {

	private static final long serialVersionUID = -3282404676670887699L;
	public String digest;
	public String eid;
	public String leavetime;
	public String profession;
	public String eduback;
	public String entertime;

	public String school;

	public String dateline;
	public String lastupdate;

}
