/*
 * Shows a web page inside the plug-in. Layout and view ids are looked up by name through
 * ResourceHelper. The title bar displays the "title" extra, and its left button finishes the
 * activity. The WebView loads the "url" extra.
 */
package com.melnetec.plugin.certification.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.melnetec.plugin.certification.utils.ResourceHelper;
import com.melnetec.plugin.certification.views.UcfTitleView;

/**
 * Shows the "title" extra and loads the "url" extra.
 */
public class WebAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "vp_web_app_activity"));
        UcfTitleView titleView = (UcfTitleView) findViewById(ResourceHelper.getViewId(this, "title"));
        titleView.setTitle(getIntent().getStringExtra("title"));
        titleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(ResourceHelper.getViewId(this, "webview"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
