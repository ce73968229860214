/*
 * Serializable source record with source_id, source_name, flag, update, title and avatar url
 * strings.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class SpecialEntity implements Serializable {
	private static final long serialVersionUID = -6020448123558135219L;
	public String source_id;
	public String flag;
	public String source_name;
	public String update;
	public String title;
	public String headimgurl;
}
