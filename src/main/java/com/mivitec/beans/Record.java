/*
 * Serializable record holding dateline, digest and interval as strings.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class Record implements Serializable {

	private static final long serialVersionUID = 484548020252803525L;

	public String dateline;
	public String digest;
	public String interval;

}
