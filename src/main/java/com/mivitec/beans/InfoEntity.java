/*
 * Serializable record of advert and document fields, all strings, plus one nested DescEntity that
 * carries text and bgcolor.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class InfoEntity implements Serializable {
	private static final long serialVersionUID = -2103863386075923676L;
	public String advert_index;
	public String type;
	public String position_id;
	public String advert_id;
	public String picture_id;
	public String document_id;
	public String dateline;
	public String form_id;
	public String advert_title;
	public String desc_id;
	public String picture_url;
	public String advert_url;
	public String advert_picture;
	public String title;
	public String form;
	public DescEntity desc;

	/**
	 * Declared as an inner (non-static) class, so a DescEntity needs an enclosing InfoEntity
	 * instance; desc stays null until assigned.
	 */
	public class DescEntity implements Serializable {
		private static final long serialVersionUID = 4212718383496827279L;
		public String text;
		public String bgcolor;
	}
}
