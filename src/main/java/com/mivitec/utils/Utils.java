/*
 * Static helpers used across the app: formatting epoch seconds and the current time, reading the
 * app's version, saving and loading the signed-in user's profile in a private SharedPreferences
 * file, restricting a price field as the user types, regex checks for URLs, phone numbers, e-mail
 * and allowed characters, file size lookup, and dp/px conversion. getTags_3 and getHtmlImages
 * share their steps. Each strips some markup, cuts the text into image tags and the runs between
 * them, and then balances each run's paragraph tags. The first returns those runs, the second only
 * the image URLs.
 */
package com.mivitec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.mivitec.app.Application;
import com.mivitec.beans.UserInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	private static final String TAG = "Utils";
	/**
	 * Switch for log; while it stays true every call is printed.
	 */
	private static boolean isShow = true;

	/**
	 * 时间戳转换成 Time -- >yyyy-MM-dd HH:mm
	 * @param time  秒
	 * @return
	 */
	public static String getFormatTime(final long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The input is in seconds; multiplying by 1000 gives the milliseconds that format expects,
		// shown in the device's default time zone. A new SimpleDateFormat is built per call
		// because that class is not thread-safe.
		return format.format(time*1000);
	}
	
	/**
	 * 时间戳转换成 Time -- >yyyy.MM.dd
	 * @param time  秒
	 * @return
	 */
	public static String getFormatTime2(final long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		return format.format(time*1000);
	}

	/**
	 * 获取图片的存储路径
	 * @return
	 */
	public static Uri createImageFile() {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Application.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = null;
		try {
			// createTempFile inserts a unique number between prefix and suffix, so two calls
			// within the same second still get different files.
			image = File.createTempFile(imageFileName,  /* prefix */
			".jpg", /* suffix */
			storageDir /* directory */
			);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Uri.fromFile(image);
	}

	/**
	 * 获取当前版本号 int
	 * 
	 * @param context
	 *            上下文对象
	 * @return
	 */
	public static int getClientVersion(Context context) {
		// Stays 0 if the package lookup throws.
		int versionCode = 0;
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * 获取当前版本名称 string
	 * 
	 * @param context
	 * @return
	 */
	public static String getClientVersionName(Context context) {
		// Stays empty if the package lookup throws.
		String version = "";
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * 返回一个缓存信息 SharedPreferences
	 * 
	 * @param context
	 *            上下文对象
	 * @return
	 */
	public static SharedPreferences getCacheSP(Context context) {
		SharedPreferences sp = context.getSharedPreferences("CacheSP", Context.MODE_PRIVATE);
		return sp;
	}

	/**
	 * 得到SharedPreferences
	 * 
	 * @param context
	 *            上下文对象
	 * @param spString
	 *            设置SP名称
	 * @return
	 */
	public static SharedPreferences getKeySP(Context context, String spString) {
		SharedPreferences sp = context.getSharedPreferences(spString, Context.MODE_PRIVATE);
		return sp;
	}

	/**
	 * 从SharedPreferences中获取用户信息
	 * 
	 * @param context
	 *            上下文对象
	 * @return
	 */
	public static UserInfo getUserinfoFromSP(Context context) {
		// Any key not yet saved reads back as an empty string, so before the first save every
		// field comes back empty rather than null.
		SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

		UserInfo userinfo = new UserInfo();
		userinfo.uid = sp.getString("uid", "");
		userinfo.username = sp.getString("username", "");
		userinfo.mobile = sp.getString("mobile", "");
		userinfo.nickname = sp.getString("nickname", "");
		userinfo.sex = sp.getString("sex", "");
		userinfo.province = sp.getString("province", "");
		userinfo.city = sp.getString("city", "");
		userinfo.regtype = sp.getString("regtype", "");
		userinfo.regdate = sp.getString("regdate", "");
		userinfo.regip = sp.getString("regip", "");
		userinfo.headimg = sp.getString("headimg", "");
		userinfo.status = sp.getString("status", "");
		userinfo.creadits = sp.getString("creadits", "");
		userinfo.last_ip = sp.getString("last_ip", "");
		userinfo.last_date = sp.getString("last_date", "");
		userinfo.token = sp.getString("token", "");
		userinfo.last_smsgs = sp.getString("last_smsgs", "");
		userinfo.last_visitmes = sp.getString("last_visitmes", "");
		userinfo.headimgurl = sp.getString("headimgurl", "");
		userinfo.newmsg = sp.getString("newmsg", "");
		userinfo.suginup = sp.getString("suginup", "");
		userinfo.smessage_num = sp.getString("smessage_num", "");
		userinfo.comment_num = sp.getString("comment_num", "");

		return userinfo;
	}

	/**
	 * 存储UserInfo数据到SharedPreferences
	 * 
	 * @param context
	 *            上下文对象
	 * @param userinfo
	 *            用户信息对象
	 */
	public static void saveUserinfoToSP(Context context, UserInfo userinfo) {
		SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Clearing first means only the keys written below remain, so values from a previously
		// stored user cannot linger; commit writes synchronously.
		editor.clear();
		editor.putString("uid", userinfo.uid);
		editor.putString("username", userinfo.username);
		editor.putString("mobile", userinfo.mobile);
		editor.putString("nickname", userinfo.nickname);
		editor.putString("sex", userinfo.sex);
		editor.putString("province", userinfo.province);
		editor.putString("city", userinfo.city);
		editor.putString("regtype", userinfo.regtype);
		editor.putString("regdate", userinfo.regdate);
		editor.putString("regip", userinfo.regip);
		editor.putString("headimg", userinfo.headimg);
		editor.putString("status", userinfo.status);
		editor.putString("creadits", userinfo.creadits);
		editor.putString("last_ip", userinfo.last_ip);
		editor.putString("last_date", userinfo.last_date);
		editor.putString("token", userinfo.token);
		editor.putString("last_smsgs", userinfo.last_smsgs);
		editor.putString("last_visitmes", userinfo.last_visitmes);
		editor.putString("last_visitmes", userinfo.last_visitmes);
		editor.putString("headimgurl", userinfo.headimgurl);
		editor.putString("newmsg", userinfo.newmsg);
		editor.putString("suginup", userinfo.suginup);
		editor.putString("smessage_num", userinfo.smessage_num);
		editor.putString("comment_num", userinfo.comment_num);
		// islogin is not read back by getUserinfoFromSP.
		editor.putBoolean("islogin", true);
		editor.commit();
	}

	/**
	 * 限制输入框整数部分最多3位，小数部分最多2位
	 * @param edt
	 */
	public static void setPricePoint(final EditText edt) {
		// Each rule below that calls setText fires this watcher again, so the corrected text
		// passes through the rules once more until none of them changes it.
		edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					// Digits after the point are the length minus one minus the point's index. For
					// 12.345 that is 6 - 1 - 2 = 3, so the text is cut at index 2 + 3 and becomes
					// 12.34.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						edt.setText(s);
						edt.setSelection(s.length());
					}
					// An integer part longer than three digits keeps only its first three digits,
					// then the point and all but the last char after it. For 1234.56 the point is
					// at 4 and the length is 7, giving 123 + .5 = 123.5.
					if (s.toString().indexOf(".") > 2 && s.length() > 6) {
						String str1 = s.toString().subSequence(0, 3).toString();
						String str2 = s.toString().subSequence(s.toString().indexOf("."), s.length() - 1).toString();
						s = str1 + str2;
						edt.setText(s);
						edt.setSelection(s.length());
					}
				} else {
					// Without a point, at most three chars are kept: 1234 becomes 123.
					if (s.length() > 3) {
						s = s.toString().subSequence(0, 3);
						edt.setText(s);
						edt.setSelection(s.length());
					}
				}
				// A lone point becomes 0. with the cursor placed after it.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					edt.setText(s);
					edt.setSelection(2);
				}

				// A leading zero may only be followed by a point: 05 is cut back to 0, while 0.5
				// stays.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						edt.setText(s.subSequence(0, 1));
						edt.setSelection(1);
						return;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 日志打印类
	 * @param string
	 */
	public static void log(String string) {
		// Logged at info level under the tag Utils.log.
		if (isShow) {
			Log.i(TAG + ".log", string);
		}
	}

	/**
	 * 是否是网络地址
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isURL(String url) {
		return Pattern.matches("http(s)?://([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&=]*)?", url);
	}

	/**
	 * 判断是否是手机号
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean isMobile(String phone) {
		// Matches text starting with 13x, 145, 147, 176 to 178, 18x, or 15x other than 154,
		// followed by exactly eight digits.
		String regex = "^((13[0-9])|(14[5,7])|(17[6-8])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
		return Pattern.compile(regex).matcher(phone).matches();
	}

	/**
	 * 是否是邮箱
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		// Null or empty returns false before the regex runs.
		if (email == null || "".equals(email)) {
			return false;
		}
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return Pattern.compile(regex).matcher(email).matches();
	}

	/**
	 * 是否为空
	 * 
	 * @param strings
	 * @return true : 为空,flase : 不为空
	 */
	public static boolean isEmpty(String strings) {
		// True for null, blank text and the literal string null. The null check uses the untrimmed
		// value, so text with spaces around the word null gives false.
		return strings == null || "".equals(strings.trim()) || "null".equals(strings) ? true : false;
	}

	/**
	 * 是否包含特殊字符
	 * 
	 * @param str
	 * @return
	 */
	public static boolean hasSpecialCharacter(String str) {
		// Anything other than the CJK ideographs from 4E00 to 9FA5, ASCII letters, digits and
		// underscore counts as special; an empty string has none and gives false.
		String docChar = "[^\u4e00-\u9fa5a-zA-Z0-9_]";
		Pattern p = Pattern.compile(docChar);
		Matcher m = p.matcher(str);
		return m.find() ? true : false;
	}

	/**
	 * 是否只包含数字和字母
	 * 
	 * @param str
	 * @return
	 */
	public static boolean onlyNumberAndWord(String str) {
		// An empty string passes, since there is nothing to find.
		String docChar = "[^a-zA-Z0-9]";
		Pattern p = Pattern.compile(docChar);
		Matcher m = p.matcher(str);
		return !m.find();
	}

	/**
	 * 判断是否有SDcard
	 * 
	 * @return
	 */
	public static boolean isStorageState() {
		// Only a read-write mount counts; a read-only card reports a different state and gives
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? true : false;
	}

	/**
	 * 获取文件的长度
	 * 
	 * @param file
	 *            String or File 对象
	 * @return 文件大小
	 */
	public static long getFileLength(Object file) {
		// Accepts a path String or a File. Null, the empty string, other types, directories and
		// missing files all give 0.
		if (file == null || "".equals(file)) {
			return 0L;
		}
		File file2 = null;
		if (file instanceof String) {
			file2 = new File(file.toString());
		} else if (file instanceof File) {
			file2 = new File(file.toString());
		} else {
			return 0L;
		}
		return file2 != null && file2.isFile() ? file2.length() : 0L;
	}

	public void getText(String string) {
		isEmpty(string);
	}

	/**
	 * 获取当前时间
	 * 
	 * @return yyyy年MM月dd日 HH:mm
	 */
	public static String getRefushTime() {
		// Current time in the default time zone, with Chinese year, month and day markers.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		String time = format.format(new Date(System.currentTimeMillis()));
		return time;
	}

	/**
	 * 处理findFragment的html字符串
	 * 
	 * @param string
	 * @return
	 */
	public static String getTags(String string) {
		// Every newline is wrapped in an empty paragraph pair, so a\nb turns into a<p>\n</p>b.
		return (string.replaceAll("\n", "<p>\n</p>"));
	}

	/**
	 * 处理findFragment的html字符串,可适用于任何结构的标签
	 * 
	 * @param string
	 * @return
	 */
	public static LinkedList<String> getTags_3(String string) {
		string = string.trim();
		string = string.replaceAll("<br />", "");
		string = string.replaceAll("<br/>", "");
		string = string.replaceAll("\n\t", "");
		// All closing paragraph tags are dropped here, so any </p> left in a chunk comes from the
		// newline markup added next. \n\t and \n\r are removed before bare newlines are converted,
		// so those pairs never produce markup.
		string = string.replaceAll("</p>", "");
		string = string.replaceAll("\n\r", "");
		string = string.replaceAll("\n", "<p>\n</p>");
		string = string.replaceAll("&nbsp;", "");
		string = string.replaceAll("&rdquo;", "");
		string = string.replaceAll("&ldquo;", "");

		// Returns null, not an empty list, when nothing but whitespace or the literal null
		// remains.
		if (isEmpty(string)) {
			return null;
		}

		LinkedList<String> listArray = new LinkedList<String>();
		LinkedList<String> lists = new LinkedList<String>();

		// 1.判断是否有图片标签<img
		while (string.indexOf("<img") != -1) {
			String aString = string.substring(0, string.indexOf("<img"));
			String bString = string.substring(string.indexOf("<img"));

			// 图片标签前的文本若为空则剔除
			if (!isEmpty(aString)) {
				listArray.add(aString.trim());
			}
			// An image tag with no closing '>' runs to the end of the text.
			int ii = bString.indexOf(">") != -1 ? bString.indexOf(">") + ">".length() : bString.length();
			String cString = bString.substring(0, ii);
			listArray.add(cString);

			String dString = bString.substring(ii);
			string = dString;
		}

		// The remainder is added even when empty; it then becomes <p></p> and is dropped below.
		listArray.add(string);

		// 2.判断<p></p>数量,若数量相等见证是段落,若不相等则有两种情况, </p>数量比较多，这时成nest,直接用String处理,
		// <p>多则当作几个,编写几个
		for (int i = 0; i < listArray.size(); i++) {
			String indexStr = listArray.get(i);

			// 判断<p出现次数
			String aa = indexStr;
			int no1 = 0;

			// Openings are counted by the two-char prefix <p and closings by the full </p>, each
			// search resuming just after the previous match.
			while (aa.indexOf("<p") != -1) {
				int n11 = aa.indexOf("<p") + "<p".length();
				aa = aa.substring(n11);
				no1++;
			}

			// 判断</p>出现次数
			String bb = indexStr;
			int no2 = 0;
			while (bb.indexOf("</p>") != -1) {
				int n22 = bb.indexOf("</p>") + "</p>".length();
				bb = bb.substring(n22);
				no2++;
			}

			// 若个数相等并且第一个字符串不为<p,则变成<p></p>的形式,若个数不相等,<p>开头的特殊处理
			if (no1 == no2) {
				if (!indexStr.startsWith("<p")) {
					indexStr = "<p>" + indexStr + "</p>";
				}
			} else if (no1 > no2) {
				indexStr += "</p>";
			} else if (no1 < no2) {
				indexStr = "<p>" + indexStr;
			}

			// Empty paragraphs are dropped, and chunks holding an image lose all paragraph tags,
			// so the image tag is returned bare.
			if (!indexStr.equals("<p></p>")) {
				if (indexStr.contains("<img")) {
					indexStr = indexStr.replaceAll("<p>", "");
					indexStr = indexStr.replaceAll("</p>", "");
					lists.add(indexStr);
				} else {
					lists.add(indexStr);
				}
			}
		}

		return lists;
	}

	/**
	 * 处理findFragment的html字符串,可适用于任何结构的标签,返回全部的图片
	 * 
	 * @param string
	 * @return size为0代表没有图片
	 */
	public static ArrayList<String> getHtmlImages(String string) {
		// The cleanup matches getTags_3, except that newlines are removed outright and closing
		// paragraph tags and quote entities are kept.
		string = string.trim();
		string = string.replaceAll("<br />", "");
		string = string.replaceAll("<br/>", "");
		string = string.replaceAll("\n\t", "");
		string = string.replaceAll("\n\r", "");
		string = string.replaceAll("\n", "");
		string = string.replaceAll("&nbsp;", "");

		// Returns null, not an empty list, when nothing but whitespace or the literal null
		// remains.
		if (isEmpty(string)) {
			return null;
		}

		ArrayList<String> listArray = new ArrayList<String>();
		ArrayList<String> lists = new ArrayList<String>();

		// 1.判断是否有图片标签<img
		while (string.indexOf("<img") != -1) {
			String aString = string.substring(0, string.indexOf("<img"));
			String bString = string.substring(string.indexOf("<img"));

			// 图片标签前的文本若为空则剔除
			if (!isEmpty(aString)) {
				listArray.add(aString.trim());
			}
			// An image tag with no closing '>' runs to the end of the text.
			int ii = bString.indexOf(">") != -1 ? bString.indexOf(">") + ">".length() : bString.length();
			String cString = bString.substring(0, ii);
			listArray.add(cString);

			String dString = bString.substring(ii);
			string = dString;
		}

		listArray.add(string);

		// 2.判断<p></p>数量,若数量相等见证是段落,若不相等则有两种情况, </p>数量比较多，这时成nest,直接用String处理,
		// <p>多则当作几个,编写几个
		for (int i = 0; i < listArray.size(); i++) {
			String indexStr = listArray.get(i);

			// 判断<p出现次数
			String aa = indexStr;
			int no1 = 0;

			while (aa.indexOf("<p") != -1) {
				int n11 = aa.indexOf("<p") + "<p".length();
				aa = aa.substring(n11);
				no1++;
			}

			// 判断</p>出现次数
			String bb = indexStr;
			int no2 = 0;
			while (bb.indexOf("</p>") != -1) {
				int n22 = bb.indexOf("</p>") + "</p>".length();
				bb = bb.substring(n22);
				no2++;
			}

			// 若个数相等并且第一个字符串不为<p,则变成<p></p>的形式,若个数不相等,<p>开头的特殊处理
			if (no1 == no2) {
				if (!indexStr.startsWith("<p")) {
					indexStr = "<p>" + indexStr + "</p>";
				}
			} else if (no1 > no2) {
				indexStr += "</p>";
			} else if (no1 < no2) {
				indexStr = "<p>" + indexStr;
			}

			// Takes the text from the chunk's first http to its end and splits it on double
			// quotes. A src in double quotes leaves text after the quote, so the split has a
			// second piece. Only the first URL in each chunk is taken.
			if (indexStr != null && indexStr.indexOf("<img") != -1 && indexStr.contains("http")) {
				String url = indexStr.substring(indexStr.indexOf("http"), indexStr.length());
				String[] c = url.split("\"");
				// The URL is the part before its closing quote, which may be the tag's last one.
				if (c != null && c.length > 1) {
					lists.add(c[0]);
				}
			}
		}

		return lists;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Multiplies by the screen density and adds 0.5, so the int cast rounds to nearest for
		// positive values: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		// Inverse of dip2px with the same rounding: 30 px at density 2 gives 15 + 0.5, cast to 15
		// dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
