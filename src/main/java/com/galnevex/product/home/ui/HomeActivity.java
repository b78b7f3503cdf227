/*
 * Shows HomeNewsViewStyle at once, then asks the server's getLiveNotices path for notices. On
 * success the text is read as a JSON array of objects with title and startTime. Each object
 * becomes a LiveNotivceModel, and a LiveComingViewStyle over the list is appended under the news
 * strip. On any failure only a log line is written, and no banner appears. The content layout is
 * shared between onCreate and the callback, which adds to it later.
 */
package com.galnevex.product.home.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.galnevex.product.ReaderApplication;
import com.galnevex.product.core.network.api.ApiRequester;
import com.galnevex.product.digital.callback.ResponseCallback;
import com.galnevex.product.home.bean.LiveNotivceModel;
import com.galnevex.product.push.GexinMsgReceiver;
import com.galnevex.product.util.Logger;
import com.galnevex.product.view.HomeNewsViewStyle;
import com.galnevex.product.view.LiveComingViewStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 首页: the strip of four entries, and under it the live banner once the notices have come.
 */
public class HomeActivity extends Activity {
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ReaderApplication app = (ReaderApplication) getApplication();
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(new HomeNewsViewStyle(this, app));
        setContentView(content);

        ApiRequester.getInstance().request(GexinMsgReceiver.serverUrl + "getLiveNotices", new ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                ArrayList<LiveNotivceModel> notices = new ArrayList<>();
                try {
                    // ApiRequesterTest expects request to hand on the envelope's data as text, so
                    // this array is that data, not the whole reply.
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        notices.add(new LiveNotivceModel(item.optString("title"), item.optString("startTime")));
                    }
                } catch (JSONException e) {
                    // A non-array reply or a non-object item drops the whole list, including items
                    // already read, and goes down the same logging path; the return keeps a
                    // partial banner from being added.
                    onFail(e.toString());
                    return;
                }
                content.addView(new LiveComingViewStyle(HomeActivity.this, app, notices));
            }

            @Override
            public void onFail(String msg) {
                Logger.log("HomeActivity", "getLiveNotices failed: " + msg);
            }
        });
    }
}
