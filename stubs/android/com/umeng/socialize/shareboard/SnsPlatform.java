// Stand-in for the Umeng share SDK's SnsPlatform (not served by any registry): the board entry handed to
// ShareBoardlistener.onclick; the app reads nothing from it.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
