/*
 * Same text and url shape as Linedown; MeetingInfo holds it as line_up.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class Lineup implements Serializable {
	private static final long serialVersionUID = -3508340625341136008L;
	public String text;
	public String url;
}
