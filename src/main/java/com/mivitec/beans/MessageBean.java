/*
 * Serializable message record with message, dateline, mid, username, document and notice ids, url
 * and title, all stored as strings.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class MessageBean implements Serializable {

	private static final long serialVersionUID = -7471301791349777617L;
	public String message;
	public String dateline;
	public String mid;
	public String username;
	public String document_id;
	public String notice_id;
	public String url;
	public String title;
}
