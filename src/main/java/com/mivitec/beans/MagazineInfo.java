/*
 * Serializable magazine record of strings. Its special_data holds a SpecialDataBean, which nests
 * ListsBean groups of DocumentsBean entries.
 */
package com.mivitec.beans;

import java.io.Serializable;

public  class MagazineInfo implements Serializable {

    private static final long serialVersionUID = -1876421279266250731L;
    public String picture_id;
    public String special_date;
    public String cover_imgurl;
    public String share_imgurl;
    public String banner_imgurl;
    public String special_id;
    public String title;
    public String description;
    public String url;
    public SpecialDataBean special_data;
}
