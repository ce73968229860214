/*
 * Serializable text and url pair, which MeetingInfo holds as line_down.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class Linedown implements Serializable {
	private static final long serialVersionUID = 691541355670515640L;
	public String text;
	public String url;
}
