/*
 * Serializable item record of public strings; values that look numeric, such as credit and num,
 * are still stored as strings.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class Goods implements Serializable {

    private static final long serialVersionUID = -1164835022523516324L;
    public String shop_id;
    public String title;
    public String picture_url;
    public String dateline;
    public String credit;
    public String uid;
    public String num;

}
