package com.galnevex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevex.product.bean.Column;
import com.galnevex.product.home.bean.LiveNotivceModel;
import com.galnevex.product.home.ui.HomeActivity;
import com.galnevex.product.home.ui.LiveNoticeActivity;
import com.galnevex.product.push.GexinMsgReceiver;
import com.galnevex.product.view.LiveComingViewStyle;
import com.galnevex.product.view.ScaleColorTitleView;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private MockWebServer server;
    /** The news server's answers, by path. */
    private final Map<String, MockResponse> answers = new HashMap<>();
    private final List<RecordedRequest> received = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                received.add(request);
                MockResponse answer = answers.get(request.getPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        GexinMsgReceiver.serverUrl = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private void answer(String path, String data) {
        answers.put(path, new MockResponse().setBody("{\"success\":true,\"data\":" + data + "}"));
    }

    private RecordedRequest received(String path) {
        for (RecordedRequest request : received) {
            if (request.getPath().equals(path)) {
                return request;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static String listed(Activity activity) {
        ListView list = (ListView) content(activity).getChildAt(0);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.append(list.getAdapter().getItem(i)).append(';');
        }
        return items.toString();
    }

    /** Taps a home entry and opens the screen it starts. */
    private Activity open(int entry) {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(entry).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static LiveComingViewStyle banner(int count, String startTime) {
        ArrayList<LiveNotivceModel> notices = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            notices.add(new LiveNotivceModel("直播" + i, startTime));
        }
        return new LiveComingViewStyle(RuntimeEnvironment.getApplication(), ReaderApplication.getInstance(), notices);
    }

    private static String time(long at, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(at));
    }

    @Test
    public void homeShowsTheFourEntriesAndTheLiveBanner() throws Exception {
        answer("/getLiveNotices", "[{\"title\":\"晚间直播\",\"startTime\":\"2030-01-02 20:00:00\"}]");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ReaderApplication);
        int[] entries = {R.id.llhome1, R.id.llhome2, R.id.llhome3, R.id.llhome4};
        String[] labels = {"临安TV", "FM964", "今日临安", "我要爆料"};
        for (int i = 0; i < entries.length; i++) {
            LinearLayout entry = home.findViewById(entries[i]);
            assertEquals(labels[i], ((TextView) entry.getChildAt(0)).getText().toString());
        }
        Looping.until(() -> home.findViewById(R.id.live_coming_title) != null);
        assertEquals("1场直播即将开始 晚间直播 2030-01-02 20:00",
                text(home, R.id.live_coming_notice) + " " + text(home, R.id.live_coming_title) + " " + text(home, R.id.live_coming_time));
    }

    @Test
    public void columnEntriesOpenTheColumnsArticleTitles() throws Exception {
        answer("/getColumnArticles?columnID=73", "[{\"newsID\":1,\"title\":\"新闻一\"},{\"newsID\":2,\"title\":\"新闻二\"}]");
        Activity list = open(R.id.llhome1);
        Looping.until(() -> listed(list).length() > 0);
        assertEquals("临安TV 新闻一;新闻二;", list.getTitle() + " " + listed(list));

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.llhome2).performClick();
        Intent fm = shadowOf(home).getNextStartedActivity();
        assertEquals("FM964 74 74 74", fm.getStringExtra("columnName") + " " + fm.getStringExtra("thisAttID") + " "
                + fm.getIntExtra("theParentColumnID", 0) + " " + ((Column) fm.getSerializableExtra("column")).getColumnId());
    }

    @Test
    public void aFailedColumnLoadShowsAToast() throws Exception {
        Activity list = open(R.id.llhome1);
        Looping.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", listed(list));
    }

    @Test
    public void ePaperEntryLoadsThePageAndSharesItsUrl() {
        Activity page = open(R.id.llhome3);
        assertEquals("《今日临安》", page.getTitle().toString());
        String url = "http://mobile.epaper.example/?appkey=YOUR_APP_KEY&from=singlemessage";
        assertEquals(url, shadowOf((WebView) content(page).getChildAt(0)).getLastLoadedUrl());
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        assertEquals("分享", menu.getItem(0).getTitle());
        page.onOptionsItemSelected(menu.getItem(0));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " " + url, chooser.getAction() + " " + send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tipEntryPostsTheContentAndClosesOnSuccess() throws Exception {
        answer("/addBaoLiao", "{\"result\":\"9\"}");
        Activity form = open(R.id.llhome4);
        ViewGroup layout = (ViewGroup) content(form).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText("路面塌陷");
        layout.getChildAt(1).performClick();
        Looping.until(form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("{\"content\":\"路面塌陷\",\"imgUrl\":[],\"videoUrl\":[]}", received("/addBaoLiao").getBody().readUtf8());
    }

    @Test
    public void emptyTipShowsAToastAndSendsNothing() throws Exception {
        Activity form = open(R.id.llhome4);
        ((ViewGroup) content(form).getChildAt(0)).getChildAt(1).performClick();
        Thread.sleep(300);
        assertEquals("请输入爆料内容", ShadowToast.getTextOfLatestToast());
        assertNull(received("/addBaoLiao"));
    }

    @Test
    public void liveBannerTintsTheWholeCountAndListsEveryNoticeOnTap() {
        LiveComingViewStyle banner = banner(12, "2030-01-02 20:00:00");
        Spanned notice = (Spanned) ((TextView) banner.findViewById(R.id.live_coming_notice)).getText();
        ForegroundColorSpan[] spans = notice.getSpans(0, notice.length(), ForegroundColorSpan.class);
        assertEquals("12 " + Color.parseColor("#E53935"), notice.subSequence(notice.getSpanStart(spans[0]), notice.getSpanEnd(spans[0])) + " " + spans[0].getForegroundColor());

        banner.findViewById(R.id.live_coming_bg).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(LiveNoticeActivity.class, started).setup().get();
        assertEquals(12, listed(list).split(";").length);
        assertTrue(listed(list).startsWith("直播0  2030-01-02 20:00:00;直播1  2030-01-02 20:00:00;"));
    }

    @Test
    public void liveBannerTimeIsTodayTomorrowOrTheFullDate() {
        long now = System.currentTimeMillis();
        String[][] cases = {
                {time(now, "yyyy-MM-dd 08:05:00"), "今日08:05"},
                {time(now + DAY, "yyyy-MM-dd 21:30:00"), time(now + DAY, "MM").equals(time(now, "MM")) ? "明日21:30" : time(now + DAY, "yyyy-MM-dd 21:30")},
                {"2031-07-04 10:00:00", "2031-07-04 10:00"},
        };
        for (String[] c : cases) {
            TextView time = banner(1, c[0]).findViewById(R.id.live_coming_time);
            assertEquals(c[1], time.getText().toString());
            Spanned tinted = (Spanned) time.getText();
            assertEquals(Color.parseColor("#E53935"), tinted.getSpans(0, tinted.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        }
    }

    @Test
    public void anEmptyNoticeListLeavesTheTextsUnset() {
        LiveComingViewStyle banner = new LiveComingViewStyle(RuntimeEnvironment.getApplication(), ReaderApplication.getInstance(), new ArrayList<LiveNotivceModel>());
        for (int id : new int[]{R.id.live_coming_notice, R.id.live_coming_title, R.id.live_coming_time}) {
            assertEquals("", ((TextView) banner.findViewById(id)).getText().toString());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void titleTakesColourAndBoldAtTheChangePoint() {
        ScaleColorTitleView title = new ScaleColorTitleView(RuntimeEnvironment.getApplication());
        title.a = Color.RED;
        title.b_3 = Color.GRAY;
        title.setChangePercent(0.5f);
        assertEquals(ReaderApplication.getInstance().getTypeface(), title.getTypeface());
        Object[][] steps = {{true, 0.4f, Color.GRAY, false}, {true, 0.5f, Color.RED, true}, {false, 0.4f, Color.RED, true}, {false, 0.5f, Color.GRAY, false}};
        for (Object[] step : steps) {
            if ((Boolean) step[0]) {
                title.a(0, 3, (Float) step[1], true);
            } else {
                title.b(0, 3, (Float) step[1], true);
            }
            assertEquals(step[2], title.getCurrentTextColor());
            assertEquals(step[3], title.getPaint().isFakeBoldText());
        }
    }
}
