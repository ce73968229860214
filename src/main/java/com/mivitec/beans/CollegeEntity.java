/*
 * Serializable record of public string fields; the title, picture, share link and time fields are
 * described inline.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class CollegeEntity implements Serializable {

    private static final long serialVersionUID = 4530885342877789819L;
    public String sid;
    public String gname;
    public String talker;
    /** 帖子的内容 */
    public String title;

    /** 图片的url */
    public String picstr;
    /** 图片的分享链接 */
    public String url;
    /** 发帖的时间方式 */
    public String dateline;

}
