/*
 * Serializable visitor entry with name, uid, avatar url and the yes/no attention flag; CardInfo
 * keeps a list of these.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class Visit implements Serializable {
	private static final long serialVersionUID = 2390813890892077210L;
	/**
	 * 谁看过我的用户名称
	 */
	public String name;
	/**
	 * 用户的id
	 */
	public String uid;
	public String headimgurl;
	/**
	 * yes no 是否已经关注 了
	 */
	public String is_attention;
}
