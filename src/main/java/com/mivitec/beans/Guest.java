/*
 * Serializable guest record with name, avatar, digest, title and gorder fields, linked to a
 * meeting through meeting_id.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class Guest implements Serializable {
	private static final long serialVersionUID = 2390813890892077210L;
	public String name;
	/** 嘉宾的头像，是url */
	public String headimg;
	/** 嘉宾的简介信息 */
	public String digest;
	public String headimgurl;
	public String title;
	public String meeting_id;
	public String gorder;

}
