/*
 * Full-screen WebView created in code, with no layout file, that loads its address once in
 * onCreate.
 */
package com.brinezo.gift.activities;

import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page in the "url" extra. */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
