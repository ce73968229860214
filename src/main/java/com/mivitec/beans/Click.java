/*
 * Serializable pair of public strings, action and status, with no behavior.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class Click implements Serializable {

	private static final long serialVersionUID = 4390159790372771641L;
	public String action;
	public String status;

}
