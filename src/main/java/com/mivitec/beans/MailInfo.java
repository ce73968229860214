/*
 * Serializable contact with first name, last name, status and mobile strings.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class MailInfo implements Serializable {

	public String lastName;

	public String firstName;

	public String status;
	public String mobile;

}
