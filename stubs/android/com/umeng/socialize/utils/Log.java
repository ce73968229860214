// Stand-in for the Umeng share SDK's utils.Log (not served by any registry): passes through to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
    public static void d(String tag, String msg) { android.util.Log.d(tag, msg); }
}
