package com.gardanex.ingenium.tca522.Activity.Introduction;

import android.os.Bundle;
import android.webkit.WebView;

//opens a BigBlueButton join URL or a Jitsi web conference URL (extra serverUrl) in a WebView
public class ActivityBBBStream extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("serverUrl"));
    }
}
