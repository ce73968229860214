/*
 * Wraps a list of MagazineInfo entries, which starts empty, together with an int code and a
 * boolean is_last_page.
 */
package com.mivitec.beans;

import java.util.ArrayList;
import java.util.List;

public class MagazineRootData {
    public List<MagazineInfo> data = new ArrayList<MagazineInfo>();
    public int code;
    public boolean is_last_page;
}
