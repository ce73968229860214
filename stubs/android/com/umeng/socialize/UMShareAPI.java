// Stand-in for the Umeng share SDK's UMShareAPI (not served by any registry): no platform SDK is present,
// so activity results are ignored and third-party sign-in is always refused (the listener's onError is called).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {}

    public static UMShareAPI get(Context context) { return INSTANCE; }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) listener.onError(platform, 0,
                new UnsupportedOperationException("sign-in with " + platform + " is not available (Umeng stand-in)"));
    }
}
