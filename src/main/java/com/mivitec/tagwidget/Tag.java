package com.mivitec.tagwidget;

/**
 * One selectable tag: its title and checked state are shown by TagListView; the public fields
 * carry the server's data for the screen that built it.
 */
public class Tag {

    public String tag_id;
    public String tag;
    public String class_id;
    public String college_id;
    public String college_name;
    public String college_cname;
    public String college_flag;

    private int id;
    private String title;
    private boolean checked;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
