package com.galnevex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevex.product.home.ui.HomeActivity;
import com.galnevex.product.push.GexinMsgReceiver;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        GexinMsgReceiver.serverUrl = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void homeShowsTheFourEntriesAndTheLiveBanner() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":[{\"title\":\"晚间直播\",\"startTime\":\"2030-01-02 20:00:00\"}]}"));
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReaderApplication);
        int[] entries = {R.id.llhome1, R.id.llhome2, R.id.llhome3, R.id.llhome4};
        String[] labels = {"临安TV", "FM964", "今日临安", "我要爆料"};
        for (int i = 0; i < entries.length; i++) {
            LinearLayout entry = home.findViewById(entries[i]);
            assertEquals(labels[i], ((TextView) entry.getChildAt(0)).getText().toString());
        }
        Looping.until(() -> home.findViewById(R.id.live_coming_title) != null);
        assertEquals("/getLiveNotices", server.takeRequest().getPath());
        assertEquals("1场直播即将开始", ((TextView) home.findViewById(R.id.live_coming_notice)).getText().toString());
        assertEquals("晚间直播", ((TextView) home.findViewById(R.id.live_coming_title)).getText().toString());
        assertEquals("2030-01-02 20:00", ((TextView) home.findViewById(R.id.live_coming_time)).getText().toString());
    }
}
