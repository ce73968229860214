// Stand-in for MuPDF's viewer Activity MyMuPDFActivity (no PDF renderer can be had): shows the document's
// title (extra "Text") and file path (the intent's data Uri, a scheme-less path) in a TextView built in code.
package com.artifex.mupdf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class MyMuPDFActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("Text");
        Uri data = getIntent().getData();
        String path = data == null ? "(no file)" : (data.getPath() != null ? data.getPath() : data.toString());
        TextView tv = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText((title == null ? "" : title) + "\n" + path + "\n\nPDF viewer stand-in: the document cannot be rendered here.");
        setContentView(tv);
    }
}
