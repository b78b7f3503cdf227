package com.galnevex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galnevex.product.newsdetail.LinkWebViewActivity;
import com.galnevex.product.push.GexinMsgReceiver;
import com.galnevex.product.push.ReceiveGeTuiData;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private MockWebServer server;
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        GexinMsgReceiver.serverUrl = server.url("/").toString();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Sends the push SDK's broadcast and lets the receiver handle it. */
    private void push(Intent extras) {
        app.sendBroadcast(new Intent("com.igexin.sdk.action.linanPushApp").putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void news(String payload) {
        push(new Intent().putExtra("action", 10001).putExtra("payload", payload.getBytes()));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View shown(RemoteViews views) {
        assertEquals("com.galnevex.linan", views.getPackage());
        return views.apply(app, new FrameLayout(app));
    }

    @Test
    public void newsPushPostsTheNotificationWhoseTapOpensTheNews() throws Exception {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        server.enqueue(new MockResponse().setBody(new Buffer().write(picture.toByteArray())));
        news("{\"getui_title\":\"暴雨预警\",\"content\":\"今夜有暴雨\",\"theNewsID\":42,\"picUlr\":\"" + server.url("/pic.png") + "\"}");

        Notification notification = notifications.getNotification(42);
        assertEquals("/pic.png", server.takeRequest().getPath());
        View small = shown(notification.contentView);
        View big = shown(notification.bigContentView);
        for (View view : new View[]{small, big}) {
            assertEquals("暴雨预警 今夜有暴雨 临安新闻", text(view, R.id.content_title) + " " + text(view, R.id.content_tv) + " " + text(view, R.id.left_top_name));
            assertTrue(text(view, R.id.right_top_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
        assertEquals(200, ((BitmapDrawable) ((ImageView) big.findViewById(R.id.right_bottom_icon)).getDrawable()).getBitmap().getWidth());
        assertEquals("临安新闻 临安新闻", notification.extras.getString(Notification.EXTRA_TITLE) + " " + notification.tickerText);
        assertEquals(app.getResources().getColor(R.color.red), notification.color);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isService());
        ServiceController<ReceiveGeTuiData> service = Robolectric.buildService(ReceiveGeTuiData.class, tap).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LinkWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        LinkWebViewActivity page = Robolectric.buildActivity(LinkWebViewActivity.class, open).setup().get();
        WebView webView = (WebView) ((FrameLayout) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("暴雨预警 " + server.url("/newsDetail?newsID=42"), page.getTitle() + " " + shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aSlowPictureNeitherHoldsTheReceiverNorLeavesTheThreadPolicyRelaxed() {
        CountDownLatch answer = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                answer.await(20, TimeUnit.SECONDS);
                return new MockResponse();
            }
        });
        StrictMode.ThreadPolicy strict = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(strict);
        long start = System.currentTimeMillis();
        news("{\"getui_title\":\"t\",\"theNewsID\":7,\"picUlr\":\"" + server.url("/slow.png") + "\"}");
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertEquals(strict.toString(), StrictMode.getThreadPolicy().toString());
        assertEquals(1, notifications.size());
        answer.countDown();
    }

    @Test
    public void blankTitleAndContentFallBackToTheAppNameAndOneNewsKeepsOneNotification() {
        news("{\"getui_title\":\" \",\"theNewsID\":5}");
        news("{\"getui_title\":\" \",\"theNewsID\":5}");
        assertEquals(1, notifications.size());
        View small = shown(notifications.getNotification(5).contentView);
        assertEquals("临安新闻 临安新闻", text(small, R.id.content_title) + " " + text(small, R.id.content_tv));
    }

    @Test
    public void pushOffOrAnEmptyPayloadPostsNothing() {
        SharedPreferences state = app.getSharedPreferences("checkStateMsg", Context.MODE_PRIVATE);
        state.edit().putBoolean("pushState", false).commit();
        news("{\"getui_title\":\"a\",\"content\":\"b\",\"theNewsID\":6}");
        state.edit().putBoolean("pushState", true).commit();
        news("");
        assertEquals(0, notifications.size());
    }

    @Test
    public void clientIdRegistersTheDeviceAtMostOnceADay() throws Exception {
        SharedPreferences sent = app.getSharedPreferences("save_device_send_time", Context.MODE_PRIVATE);
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"result\":\"1\"}}"));
        long before = System.currentTimeMillis();
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-1"));
        Looping.until(() -> sent.getLong("sendtime", 0L) != 0L);
        assertTrue(sent.getLong("sendtime", 0L) >= before);
        String path = server.takeRequest().getPath();
        assertTrue(path, path.startsWith("/addAndroidGeTui?appID=1&GeTuiAppId=linanPushApp&deviceID=")
                && path.endsWith("&geTuiClientId=cid-1&pushLogo=file:///android_asset/icon.png"));

        sent.edit().putLong("sendtime", System.currentTimeMillis() - 2 * HOUR).commit();
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-1"));
        Thread.sleep(300);
        assertEquals(1, server.getRequestCount());

        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"result\":\"1\"}}"));
        sent.edit().putLong("sendtime", System.currentTimeMillis() - 25 * HOUR).commit();
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-1"));
        Looping.until(() -> server.getRequestCount() == 2);
        assertEquals(2, server.getRequestCount());
    }
}
