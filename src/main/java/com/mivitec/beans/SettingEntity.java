/*
 * Plain text and url pair; this class does not implement Serializable.
 */
package com.mivitec.beans;

public class SettingEntity {
	private static final long serialVersionUID = -2103563385075923676L;
	public String text;
	public String url;
}
