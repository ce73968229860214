/*
 * Serializable detailed meeting record, made up mostly of strings plus nested Lineup, Linedown and
 * Defaultregs objects.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class MeetingInfo implements Serializable {
	private static final long serialVersionUID = -2103863386075923676L;
	public String digest;
	public String place;
	public String dateline;
	public String title;
	public String last_user_id;
	public String meeting_id;
	public String endtime;
	public String redpacket;
	public String last_dateline;
	/**
	 * The three nested objects stay null until assigned, because no initializer creates them.
	 */
	public Linedown line_down;
	public String picture_id;
	public String check_flag;
	public String homepage;
	public String email;
	public String content;
	public String is_top;
	/**
	 * The guests field is held as one string, not as Guest objects.
	 */
	public String guests;
	public String shareurl;
	public String ticketprice;
	public Lineup line_up;
	public Defaultregs defaultregs;
	public String picture_url;
	public String is_favourite;
	public String user_id;
	public String date;
	public String content2;
	public String begintime;
	public String dateorder;
	public String class_id;

}
