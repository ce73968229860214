/*
 * Plain, non-serializable holder of document content, links and images, plus an int itemType.
 */
package com.mivitec.beans;

public class MagazineDetailEntity {
    public String content;
    public String document_id;
    public String url;
    public String title;
    public String cover_imgurl;
    public String share_imgurl;
    public int itemType;
}
