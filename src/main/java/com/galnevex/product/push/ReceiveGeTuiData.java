/*
 * On each start, builds a LinkWebViewActivity intent for the news detail page named by the
 * incoming extras, starts that activity and stops itself.
 */
package com.galnevex.product.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galnevex.product.newsdetail.LinkWebViewActivity;

/**
 * Started by the news notification's tap: opens the pushed news, then stops.
 */
public class ReceiveGeTuiData extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent newsIntent = new Intent(this, LinkWebViewActivity.class);
        // A Service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        newsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing theNewsID defaults to 0, giving newsID=0.
        newsIntent.putExtra("URL", GexinMsgReceiver.serverUrl + "newsDetail?newsID=" + intent.getIntExtra("theNewsID", 0));
        newsIntent.putExtra("title", intent.getStringExtra("getui_title"));
        startActivity(newsIntent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
