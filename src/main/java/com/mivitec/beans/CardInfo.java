/*
 * Serializable holder of one person's card data as public strings, plus lists of Visit, Work and
 * Education entries.
 */
package com.mivitec.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取名片信息
 */
public class CardInfo implements Serializable {

	private static final long serialVersionUID = -1876421279266250730L;

	public String headimgurl;
	public String shareurl;
	public String lastName;
	public String isattens;

	public String firstName;
	public String uid;
	public String lastupdate;
	public String dateline;

	public String last_modified;
	public String visitmetotal;

	public String headimg;

	public String status;
	public String mobile;
	public String is_attention;

	public String city;
	public String name;
	public String company;

	/**
	 * The three lists start empty rather than null, so code can add to them or loop over them
	 * before any data is assigned.
	 */
	public List<Visit> visitmes = new ArrayList<Visit>();
	public List<Work> works = new ArrayList<Work>();
	public List<Education> educations = new ArrayList<Education>();
	public String position;

}
