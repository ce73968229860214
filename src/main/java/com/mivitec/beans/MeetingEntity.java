/*
 * Serializable meeting summary combined with advert fields. Every value, including ticketprice,
 * date and begintime, is a raw string, so any numbers or times must be parsed where they are used.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class MeetingEntity implements Serializable {
	private static final long serialVersionUID = 4652788014060978055L;
	public String advert_url;
	public String begintime;
	public String ticketprice;
	public String advert_picture;
	public String meeting_id;
	public String advert_title;
	public String date;
	public String title;
	public String shareurl;
	public String redpacket;
	public String advert_id;
	public String place;
	public String prompt;
	public String type;
	public String picture_url;

}
