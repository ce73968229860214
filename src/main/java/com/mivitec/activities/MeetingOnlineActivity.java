/*
 * Shows an online meeting page in a WebView loaded from the Intent extra "meetingurl", with
 * JavaScript on and zoom off, and keeps followed links inside the WebView. The back key first
 * steps back through the WebView history; the on-screen back button closes the screen at once.
 */
package com.mivitec.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;
import com.mivitec.R;
import com.mivitec.beans.UserInfo;
import com.mivitec.utils.Utils;

public class MeetingOnlineActivity extends Activity {

    private WebView webview;

    private Button backbtn;
    private String meetingurl;
    private UserInfo userinfo;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userinfo = Utils.getUserinfoFromSP(this);
        setContentView(R.layout.act_meetingonline);
        meetingurl = getIntent().getStringExtra("meetingurl");
        Log.d("ZZZ", "meetingurl" + meetingurl);
        initView();
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        backbtn = (Button) findViewById(R.id.back_btn);

        webview = (WebView) findViewById(R.id.webview);

        WebSettings settings = webview.getSettings();
        // Both the zoom controls and zooming itself are turned off, and the default zoom density
        // is set to CLOSE.
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings
                .setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(meetingurl);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same WebView and returning true keeps navigation in the
                // app rather than handing it to a browser.
                view.loadUrl(url);
                return true;
            }

        });


        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen even when the WebView has history, unlike the back key.
                MeetingOnlineActivity.this.finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back while the WebView can go back; on the first page, default handling closes
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
