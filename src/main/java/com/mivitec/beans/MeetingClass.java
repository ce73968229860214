/*
 * Serializable pair of class_id and class_name strings, with no behavior.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class MeetingClass implements Serializable {
    private static final long serialVersionUID = -6371540908901715939L;
    public String class_id;
    public String class_name;
}
