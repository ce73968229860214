/*
 * Serializable attachment record in which every field, including media_size and the date and time,
 * is kept as a plain string with no parsing.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class FileInfoEntity implements Serializable {
	private static final long serialVersionUID = 1334286927439240157L;
	public String attachment_id;
	public String title;
	public String media_id;
	public String attachment_date;
	public String attachment_time;
	public String source_id;
	public String source_name;
	public String media_size;
	public String url;

}
