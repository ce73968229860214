// Stand-in for the Umeng share SDK's Config (not served by any registry): the app only sets OpenEditor; nothing reads it here.
package com.umeng.socialize;

public class Config {
    public static boolean OpenEditor = false;
}
