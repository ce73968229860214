/*
 * Serializable issue data with suffix, picture_id, date and number strings, plus a list of
 * ListsBean groups that starts empty.
 */
package com.mivitec.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpecialDataBean implements Serializable{
	private static final long serialVersionUID = -1876421279266250732L;
	public String suffix;
	public String picture_id;
	public String date;
	public String number;
	public List<ListsBean> lists = new ArrayList<ListsBean>();
}
