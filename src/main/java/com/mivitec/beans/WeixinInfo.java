/*
 * Serializable profile whose fields (openid, unionid, nickname, sex, language, location, avatar
 * url and privilege) are each stored as a single string.
 */
package com.mivitec.beans;

import java.io.Serializable;

public class WeixinInfo implements Serializable {
	private static final long serialVersionUID = 953490181439874919L;
	public String openid;
	public String nickname;
	public String sex;
	public String language;
	public String city;
	public String province;
	public String country;
	public String headimgurl;
	public String unionid;
	public String privilege;
}
