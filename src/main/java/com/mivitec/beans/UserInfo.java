package com.mivitec.beans;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String uid;
	/**
	 * 用户名，邮箱或者手机号
	 */
	public String username;
	/**
	 * 用户图像
	 */
	public String headimg;
	/**
	 * 头像的url
	 */
	public String headimgurl;
	/**
	 * 用户昵称
	 */
	public String nickname;
	/**
	 * 用户积分
	 */
	public String creadits;
	/**
	 * 用户的性别 0为女 1为男
	 */
	public String sex;
	/**
	 * 0未注册，1邮箱注册，2手机注册
	 */
	public String regtype;
	/**
	 * 注册日期
	 */
	public String regdate;
	/**
	 * 注册的ip
	 */
	public String regip;
	/**
	 * 上次登陆的ip
	 */
	public String last_ip;
	/**
	 * 上次的登陆时间
	 */
	public String last_date;
	/**
	 * 收集未收藏的评论的数量
	 */
	public String last_smsgs;
	/**
	 * 上次访问的数量
	 */
	public String last_visitmes;
	/**
	 * 用户的不同身份 0：普通用户 1：空客代表 2：酒店 3：饭店 4：其他商家 5：媒体人 8： 商家 9：管理
	 */
	public String suginup;
	/**
	 * 0的时候不存在,1存在
	 */
	public String status;
	/**
	 * 用户的手机号
	 */
	public String mobile;
	/**
	 * 私信的数量
	 */
	public String smessage_num;
	/**
	 * 未读私信的数量
	 */
	public String newmsg;

	public String province;

	public String city;

	public String token;

	public String comment_num;
}
