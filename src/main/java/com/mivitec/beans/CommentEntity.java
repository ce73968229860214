/*
 * Serializable comment record of public strings, with a nested ParentEntity that holds the quoted
 * comment's nickname and content.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class CommentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String comment_id;
	public String uid;
	public String ip;
	public String headimgurl;
	public String dateline;
	public String dateorder;
	public String document_id;
	public String username;
	public String check_flag;
	public String status;
	/** 被引用的对象的ID，也就评论的ID */
	public String parent_id;
	public String content;
	public ParentEntity parent;
	/**
	 * Declared as an inner (non-static) class, so each ParentEntity is tied to an enclosing
	 * CommentEntity instance.
	 */
	public class ParentEntity implements Serializable {
		public String nickname;
		public String content;
	}
}
