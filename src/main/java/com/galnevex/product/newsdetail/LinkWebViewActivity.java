/*
 * Reads its extras in onCreate and loads the URL in a WebView whose WebViewClient keeps link taps
 * inside the view. It offers a share action only when isHasShare is exactly the string "true".
 */
package com.galnevex.product.newsdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A page in a WebView: "URL" titled "title"; with "isHasShare" "true" a share action sends "shareUrl".
 */
public class LinkWebViewActivity extends Activity {
    private String shareUrl;
    private boolean isHasShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setTitle(extras.getString("title"));
        shareUrl = extras.getString("shareUrl");
        // "true".equals is case-sensitive and takes null as false, so a missing extra or "TRUE"
        // hides sharing.
        isHasShare = "true".equals(extras.getString("isHasShare"));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(extras.getString("URL"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isHasShare) {
            menu.add("分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item starts a share, because the only item ever added is 分享; the chooser lets the
        // reader pick an app to receive shareUrl as plain text.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareUrl);
        startActivity(Intent.createChooser(send, "分享"));
        return true;
    }
}
