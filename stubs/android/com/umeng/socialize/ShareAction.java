// Stand-in for the Umeng share SDK's ShareAction (not served by any registry): keeps what it was handed;
// share() posts nothing anywhere and reports success to its UMShareListener (onError if no platform was set);
// open() shows no board and picks the first platform of the display list for the ShareBoardlistener.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private UMImage media;
    private String text, title, targetUrl;
    private SHARE_MEDIA[] displayList;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) { this.activity = activity; }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }
    public ShareAction setCallback(UMShareListener callback) { this.callback = callback; return this; }
    public ShareAction withMedia(UMImage media) { this.media = media; return this; }
    public ShareAction withText(String text) { this.text = text; return this; }
    public ShareAction withTitle(String title) { this.title = title; return this; }
    public ShareAction withTargetUrl(String targetUrl) { this.targetUrl = targetUrl; return this; }
    public ShareAction setDisplayList(SHARE_MEDIA... list) { this.displayList = list; return this; }
    public ShareAction setShareboardclickCallback(ShareBoardlistener l) { this.boardListener = l; return this; }

    public void share() {
        Log.d("ShareAction", "stand-in share: " + this);
        if (callback == null) return;
        if (platform == null) callback.onError(null, new IllegalStateException("no platform set"));
        else callback.onResult(platform);
    }

    public void open() {
        if (boardListener != null && displayList != null && displayList.length > 0)
            boardListener.onclick(new SnsPlatform(), displayList[0]);
    }

    @Override
    public String toString() {
        return "platform=" + platform + " title=" + title + " text=" + text + " url=" + targetUrl + " media=" + media;
    }
}
