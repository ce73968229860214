/*
 * Process-wide mutable statics: two shared timers, page and update flags, a push JSON string, and
 * an external-storage folder with a camera image path inside it.
 */
package com.mivitec.common;

import android.os.Environment;

import java.util.Timer;

public class Constant {

    public static Timer topTimer;
    public static Timer topTimer2;
    public static boolean isinPage = false;
    public static boolean isStopUpdate = false;
    public static String PushJson;
    public static String head_path = Environment.getExternalStorageDirectory() + "/mivitec/";
    public static String ImgPath = head_path + "camera.jpg";
}
