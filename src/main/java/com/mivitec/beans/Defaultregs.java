/*
 * Serializable set of contact strings (name, company, position, mobile, email and address);
 * MeetingInfo holds one of these as defaultregs.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class Defaultregs implements Serializable {
	private static final long serialVersionUID = 8630046530472560769L;
	public String name;
	public String company;
	public String position;
	public String mobile;
	public String email;
	public String address;

}
