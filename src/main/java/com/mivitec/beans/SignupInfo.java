/*
 * Serializable signup details: uid, name, company, mobile, email, address and the postion field,
 * all strings.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class SignupInfo implements Serializable {

	private static final long serialVersionUID = 4390159790372771641L;
	public String uid;
	public String name;
	public String company;
	public String mobile;
	public String email;
	public String address;
	public String postion;
	
}
