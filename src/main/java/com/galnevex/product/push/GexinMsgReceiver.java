/*
 * Turns push broadcasts into one of two actions, chosen by the integer "action" extra. For 10001
 * it parses a JSON payload and downloads an optional picture. It then posts a notification with
 * small and expanded custom layouts; tapping it starts the ReceiveGeTuiData service with the news
 * id and the raw payload. For 10002 it builds a device id from a MAC address and reads the push
 * app id from manifest meta-data. It then sends a registration URL through ApiRequester, unless
 * the last successful send, stored in SharedPreferences, was under a day ago.
 */
package com.galnevex.product.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.galnevex.product.R;
import com.galnevex.product.ReaderApplication;
import com.galnevex.product.core.network.api.ApiRequester;
import com.galnevex.product.digital.callback.ResponseCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GexinMsgReceiver extends BroadcastReceiver {
    /**
     * Prefix of the registration URL; the endpoint name and query are appended directly, so with
     * the default empty value the URL starts with "addAndroidGeTui?".
     */
    public static String serverUrl = "";
    /**
     * Reassigned on every broadcast from the application context; the cast throws
     * ClassCastException if the app's Application class is not ReaderApplication.
     */
    private ReaderApplication readerApp;
    private String logTag = "GexinMsgReceiver";

    public ApplicationInfo appInfo;
    /**
     * Set only in the registration branch: the trimmed MAC from readMacAddress, or the Wi-Fi
     * connection's MAC when that is empty; it stays null if no WifiInfo is available.
     */
    public String deviceId;// 设备id
    /**
     * Remains null when the manifest has no PUSH_APPID meta-data or the package lookup fails, and
     * then the registration URL carries the text "null".
     */
    public String geTuiAppId = null;// 个推应用id
    private String appId;// 本APP应用id
    /**
     * Recomputed by the day-window check on each registration broadcast before it is read.
     */
    private boolean isSendDevice = false;// 是否发送本设备的信息(上传到新闻服务器)
    /**
     * 记录开关状态
     */
    private SharedPreferences checkStatePrefs;
    /**
     * 记录上次发送新闻的时间(当前新闻存到服务器的本设备要上传的信息)
     */
    private SharedPreferences sendTimePrefs;
    private boolean isDeviceRegistered = false;// 是否新添加本设备

    /**
     * Expanded layout; it is attached only above JELLY_BEAN, but the picture and texts are always
     * written into it.
     */
    private RemoteViews bigNotificationViews;
    /**
     * Set to true before any notification is built and passed to the service in the intent extras.
     */
    private boolean isFromGeTui = false;

    /**
     * Both SharedPreferences handles are reopened here on every call, before the action switch, so
     * the registration callback can write through sendTimePrefs.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        readerApp = (ReaderApplication) context.getApplicationContext();
        Bundle bundle = intent.getExtras();
        Log.d("GexinSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        // 保存开关状态
        checkStatePrefs = context.getSharedPreferences("checkStateMsg",
                Context.MODE_PRIVATE);
        // Defaults to true, so a user who never touched the switch still gets notifications; the
        // switch gates only the payload branch, never registration.
        boolean isPushOpen = checkStatePrefs.getBoolean("pushState", true);
        // 保存这用户的记录信息(判断是否上传用户的设备信息至服务器)
        sendTimePrefs = context.getSharedPreferences("save_device_send_time", Context.MODE_PRIVATE);

        // A broadcast without an "action" key reads as 0 and falls through to default, doing
        // nothing.
        switch (bundle.getInt("action")) {
            case 10001:
                Log.d(logTag, "收到透传数据");
                if (isPushOpen) {
                    // 获取透传数据
                    byte[] payload = bundle.getByteArray("payload");
                    if (payload != null) {
                        // Decoded with the platform default charset.
                        String data = new String(payload);
                        //接收到的推送消息
                        Log.i(logTag, "有消息推送===" + data);
                        Log.d("GexinSdkDemo", "Got Payload:" + data);
                        // 判断是否满足条件
                        if (data == null || data.equals("")) {
                            break;
                        } else {
                            isFromGeTui = true;
                            String title = null;
                            String content = null;
                            int newsId = -1;
                            String picUrl = null;// 图片的地址
                            // On malformed JSON the fields keep their initial values, so newsId
                            // stays -1 and no notification is posted. optString gives "" for a
                            // missing key, and optInt gives 0 for a missing "theNewsID".
                            try {
                                JSONObject newsDataJsonObject = new JSONObject(
                                        data);
                                title = newsDataJsonObject.optString("getui_title");
                                content = newsDataJsonObject.optString("content");
                                newsId = newsDataJsonObject.optInt("theNewsID");
                                picUrl = newsDataJsonObject.optString("picUlr");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A blank or missing title or content is replaced by the app_name_plus
                            // string, so the notification never shows empty text.
                            if (title == null || title.trim().equals("")) {
                                title = context.getResources().getString(R.string.app_name_plus);
                            }

                            if (content == null || content.trim().equals("")) {
                                content = context.getResources().getString(R.string.app_name_plus);
                            }
                            // Only -1 suppresses the notification. A payload that parses but lacks
                            // "theNewsID" gets id 0 and is still shown.
                            if (newsId != -1) {
                                //获取 NotificationManager实例
                                NotificationManager notificationManager =
                                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                Bundle mBundle = new Bundle();
                                mBundle.putBoolean("isFromGeTui", isFromGeTui);
                                mBundle.putInt("theNewsID", newsId);
                                mBundle.putString("getui_title", title);
                                mBundle.putString("getuiData", data);
                                Intent notificationIntent = new Intent(context, ReceiveGeTuiData.class);
                                notificationIntent.putExtras(mBundle);
                                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The news id is the request code, so each id gets its own
                                // PendingIntent; FLAG_CANCEL_CURRENT means a repeat push with the
                                // same id replaces the earlier extras.
                                PendingIntent pend = PendingIntent.getService(context, newsId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                                RemoteViews remoteView = new RemoteViews("com.galnevex.linan",
                                        R.layout.getui_notification_new);
                                bigNotificationViews = new RemoteViews("com.galnevex.linan",
                                        R.layout.getui_notification_new_big);

                                remoteView.setTextViewText(R.id.content_title, title);
                                remoteView.setTextViewText(R.id.content_tv, content);
                                // Formatted in the device's default time zone and locale; the same
                                // string goes to both layouts.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                                String str = formatter.format(curDate);
                                remoteView.setTextViewText(R.id.right_top_time, str);
                                remoteView.setTextColor(R.id.right_top_time, Color.BLACK);
                                remoteView.setTextColor(R.id.left_top_name, Color.BLACK);
                                remoteView.setTextColor(R.id.content_tv, Color.BLACK);
                                remoteView.setTextColor(R.id.content_title, Color.BLACK);
                                // Stays null unless the download below succeeds; a null bitmap
                                // clears the big layout's image view. Example: an empty picUrl
                                // makes new URL("") throw MalformedURLException, leaving null.
                                Bitmap bitmap = null;

                                // onReceive runs on the main thread; relaxing the policy lets the
                                // image download below run there without
                                // NetworkOnMainThreadException, and the thread's own policy is put
                                // back after it. The timeouts keep a slow picture server from
                                // holding the main thread past the broadcast's time limit.
                                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
                                    StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
                                     StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    URL pictureUrl = null;

                                    try {
                                        // A null picUrl (after a JSON failure) never reaches here,
                                        // since newsId is -1 then; an empty or invalid URL is
                                        // caught below.
                                        pictureUrl = new URL(picUrl);
                                        URLConnection conn = pictureUrl.openConnection();
                                        conn.setConnectTimeout(5000);
                                        conn.setReadTimeout(5000);
                                        conn.connect();
                                        BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                                        bitmap = BitmapFactory.decodeStream(bis);
                                        bis.close();
                                    } catch (MalformedURLException e1) {
                                        e1.printStackTrace();
                                    } catch (IOException e2) {
                                        e2.printStackTrace();
                                    }
                                    // Restored after success and after both caught exception types
                                    // alike, so the relaxed policy does not outlive this download.
                                    StrictMode.setThreadPolicy(oldPolicy);
                                    // Only the expanded layout shows the picture, and only on API
                                    // levels above GINGERBREAD; below that no download is tried.
                                    bigNotificationViews.setImageViewBitmap(R.id.right_bottom_icon, bitmap);
                                }

                              /*大图布局*/
                                bigNotificationViews.setTextViewText(R.id.content_title, title);
                                bigNotificationViews.setTextViewText(R.id.content_tv, content);
                                bigNotificationViews.setTextViewText(R.id.right_top_time, str);
                                bigNotificationViews.setTextColor(R.id.right_top_time, Color.BLACK);
                                bigNotificationViews.setTextColor(R.id.left_top_name, Color.BLACK);
                                bigNotificationViews.setTextColor(R.id.content_tv, Color.BLACK);
                                bigNotificationViews.setTextColor(R.id.content_title, Color.BLACK);

                                /*大图布局*/

                                NotificationCompat.Builder mBuilder =
                                        new NotificationCompat.Builder(context)
                                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                                        R.drawable.splash))
                                                .setContentTitle(context.getResources().getString(R.string.app_name_plus))
                                                .setContentText(title).setContent(remoteView);
                                // Above JELLY_BEAN only; on older levels the picture loaded into
                                // bigNotificationViews is never shown.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                    mBuilder.setCustomBigContentView(bigNotificationViews);
                                }
                                // Both branches set the same small icon; Lollipop and later also
                                // get the red accent color.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mBuilder.setSmallIcon(R.drawable.icon);
                                    mBuilder.setColor(context.getResources().getColor(R.color.red));
                                } else {
                                    mBuilder.setSmallIcon(R.drawable.icon);
                                }
                                mBuilder.setTicker(context.getResources().getString(R.string.app_name_plus));
                                mBuilder.setWhen(System.currentTimeMillis());
                                mBuilder.setAutoCancel(true);
                                mBuilder.setContentIntent(pend);

                                // 高版本需要显示的信息
                                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                                bigStyle.setBigContentTitle(context.getResources().getString(R.string.app_name_plus));
                                bigStyle.bigText(title);
                                mBuilder.setStyle(bigStyle);
                                bigStyle.setBuilder(mBuilder);

                                // Maximum priority exists from JELLY_BEAN on; earlier levels skip
                                // it along with the empty vibration pattern.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    mBuilder.setPriority(Notification.PRIORITY_MAX);
                                    mBuilder.setVibrate(new long[0]);
                                }
                                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
                                // Posted under the news id, so a second push with the same id
                                // replaces the visible notification instead of adding one.
                                notificationManager.notify(newsId, mBuilder.build());


                            }

                        }
                    }
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Log.i(logTag, "广播接收者中的cid====" + cid);
                // readMacAddress never returns null, so equals("") is a safe test here; "" means
                // both address files failed.
                deviceId = readMacAddress();// 获取MAC地址
                if (deviceId.equals("")) {
                    WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
                    String macAddress = null;
                    if (null != wifiInfo) {
                        macAddress = wifiInfo.getMacAddress();
                        deviceId = macAddress;
                    }
                    System.out.println("mac:" + macAddress);
                }
                // Own app id comes from a string resource, while the push app id below comes from
                // manifest meta-data.
                appId = context.getString(R.string.app_Id);// 本APP的Id
                try {
                    appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo.metaData != null) {
                        geTuiAppId = appInfo.metaData.getString("PUSH_APPID");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Log.i(logTag, "mac地址===" + deviceId);
                Log.i(logTag, "geTuiAppId===" + geTuiAppId);
                Log.i(logTag, "cid===" + cid);
                Log.i(logTag, "appID===" + appId);
                // 拼接向服务器传递的值
                String pushUrl = serverUrl + "addAndroidGeTui?appID="
                        + appId + "&GeTuiAppId=" + geTuiAppId
                        + "&deviceID=" + deviceId + "&geTuiClientId="
                        + cid + "&pushLogo=file:///android_asset/icon.png";
                // 判断是否能够提交信息
                Long sendTime = sendTimePrefs.getLong("sendtime", 0L);
                Long curTime = System.currentTimeMillis();
                // Both times are in milliseconds, so the window is DAY_IN_MILLIS; a zero stored time
                // always allows sending.
                if ((curTime - sendTime) < DateUtils.DAY_IN_MILLIS && sendTime != 0L) {
                    // Example: sendTime = 1,000 and curTime = 3,601,000 (one hour later) gives a
                    // difference of 3,600,000, below 86,400,000, so the send is skipped. A clock
                    // set back makes the difference negative, which also skips. The two branches
                    // cover every case, so isSendDevice is always assigned.
                    isSendDevice = false;

                } else if ((curTime - sendTime) >= DateUtils.DAY_IN_MILLIS || sendTime == 0L) {
                    isSendDevice = true;
                }
                Log.i("AAA", "AAA-isSendDevice:" + isSendDevice);
                if (isSendDevice) {
                    // Only success stamps the time; a failure leaves the old value, so the next
                    // registration broadcast tries again.
                    ApiRequester.getInstance().request(pushUrl, new ResponseCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String result) {
                            // apply() updates the in-memory value at once and writes to disk in
                            // the background.
                            sendTimePrefs.edit().putLong("sendtime", System.currentTimeMillis()).apply();
                        }

                        @Override
                        public void onFail(String msg) {
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
    /**
     * 获取mac地址
     */
    public String readMacAddress() {
        // Returned unchanged on any failure, so callers get "" rather than null.
        String result = "";
        String infCardLine = "";
        try {
            // Relative path, resolved against the process working directory; the wlan0 address
            // file is tried first.
            File file = new File("sys/class/net/wlan0/address");
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                // A single read of up to 8192 bytes is taken as the whole file; -1 at end of file
                // leaves infCardLine empty.
                int byteCount = fis.read(buffer);
                fis.close();
                if (byteCount > 0) {
                    infCardLine = new String(buffer, 0, byteCount, "utf-8");
                }
            }
            // The eth0 file is read when the wlan0 file is missing or empty; if it is also
            // missing, FileInputStream throws and the catch returns "".
            if (infCardLine == null || infCardLine.length() == 0) {
                FileInputStream fis = new FileInputStream("sys/class/net/eth0/address");
                byte[] buffer = new byte[8192];
                int byteCount = fis.read(buffer);
                fis.close();
                if (byteCount > 0) {
                    infCardLine = new String(buffer, 0, byteCount, "utf-8");
                }
            }
        } catch (Exception e) {
            return result;
        }
        // infCardLine is never null here, so only the length test matters.
        if (infCardLine.length() == 0 || infCardLine == null) {
            return result;
        } else {
            // trim drops the trailing newline that such address files end with.
            result = infCardLine.trim();
            return result;
        }
    }
}
