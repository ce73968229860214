/*
 * Serializable page record with document id, title, content, author fields, comment and share url.
 * The is_favourite field stays a string flag rather than a boolean.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class PageInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String document_id;
	public String title;
	/**
	 * 1：已收藏,0：未收藏
	 */
	public String is_favourite;
	public String shareurl;

	public String date;
	/**
	 * 作者popwindow显示
	 */
	public String editor;

	public String content;
	public String user_id;
	/**
	 * 作者圈圈显示
	 */
	public String editor_id;
	public String headimgurl;
	public String comment;

}
