/*
 * Builds a banner that announces upcoming live broadcasts from a list handed in by the caller. The
 * count of notices is shown with its digits in the theme colour. Below it come the title and start
 * time of the first notice, with the time replaced by a "today" or "tomorrow" label when the date
 * qualifies. Tapping the banner opens LiveNoticeActivity and passes it the same list.
 */
package com.galnevex.product.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevex.product.R;
import com.galnevex.product.ReaderApplication;
import com.galnevex.product.home.bean.LiveNotivceModel;
import com.galnevex.product.home.ui.LiveNoticeActivity;
import com.galnevex.product.util.DateFormatUtil;
import com.galnevex.product.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class LiveComingViewStyle extends LinearLayout {

    private String styleTag = "LiveComingViewStyle";
    private ReaderApplication app;
    private Context context;
    private View rootView = null;
    private LiveComingViewStyle selfView = null;
    private LayoutInflater inflater;
    /**
     * The constructor overwrites this empty list with its argument, which may be null; setupView
     * then skips all the text setup, and a tap sends null under "liveComingData".
     */
    private ArrayList<LiveNotivceModel> liveNotices = new ArrayList<>();

    public LiveComingViewStyle(Context context, ReaderApplication app, ArrayList<LiveNotivceModel> notices) {
        super(context);
        this.context = context;
        this.app = app;
        selfView = this;
        this.inflater = LayoutInflater.from(this.context);
        // The list is kept by reference, not copied, so the texts reflect its contents at
        // construction while a tap sends whatever it holds by then.
        this.liveNotices = notices;
        setupView(context);
    }

    private void setupView(Context context) {
        rootView = inflater.inflate(R.layout.adapter_live_notice_view, selfView);
        TextView notice = (TextView) rootView.findViewById(R.id.live_coming_notice);
        TextView liveTitle = (TextView) rootView.findViewById(R.id.live_coming_title);
        TextView time = (TextView) rootView.findViewById(R.id.live_coming_time);
        if (liveNotices != null && liveNotices.size() > 0) {
            // With 3 notices the text reads "3场直播即将开始" and the colour span covers index 0 to 1;
            // with 12 notices it covers 0 to 2.
            String s = liveNotices.size() + "场直播即将开始";
            SpannableString ss = new SpannableString(s);
            // The span covers the whole count, every digit of it. The theme colour must be a
            // string Color.parseColor accepts, or it throws.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor(app.themeConfig.getThemeColor())), 0, String.valueOf(liveNotices.size()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            notice.setText(ss);
            // Only the first element is shown, so the caller's ordering decides which broadcast
            // appears.
            LiveNotivceModel model = liveNotices.get(0);
            if (model != null) {
                liveTitle.setText(model.getTitle());
                // The full "yyyy-MM-dd HH:mm" form is the fallback that stays unless the checks
                // below replace it; getStartTime() must not return null, or the toString call
                // throws.
                String dateValue = DateFormatUtil.formatDate(model.getStartTime().toString(), "yyyy-MM-dd HH:mm");
                Calendar c = Calendar.getInstance();
                if (c != null) {
                    String nyear = c.get(Calendar.YEAR) + "";// 获取当前年份
                    // Calendar.MONTH counts from zero, hence the +1 to compare with the "MM"
                    // field.
                    String nmonth = c.get(Calendar.MONTH) + 1 + "";// 获取当前月份
                    String nday = c.get(Calendar.DAY_OF_MONTH) + "";// 获取当前月份的日期号码
                    // A part that formats to empty stays 0, so the year check fails and the full
                    // date is kept.
                    int cYear = 0, cMonth = 0, cDay = 0;
                    String year = DateFormatUtil.formatDate(model.getStartTime().toString(), "yyyy");
                    if (!StringUtils.isEmpty(year))
                        cYear = Integer.parseInt(year);
                    String month = DateFormatUtil.formatDate(model.getStartTime().toString(), "MM");
                    if (!StringUtils.isEmpty(month))
                        cMonth = Integer.parseInt(month);
                    String day = DateFormatUtil.formatDate(model.getStartTime().toString(), "dd");
                    if (!StringUtils.isEmpty(day))
                        cDay = Integer.parseInt(day);
                    // Labels are only chosen inside the same year and month: if today is day 14, a
                    // start on day 15 gives "明日HH:mm", a start on day 14 gives "今日HH:mm", and any
                    // other difference, including a past day or a start in the next month, keeps
                    // the full date.
                    if (cYear == Integer.parseInt(nyear) && cMonth == Integer.parseInt(nmonth)) {
                        if (cDay - Integer.parseInt(nday) == 1) {
                            dateValue = "明日" + DateFormatUtil.formatDate(model.getStartTime().toString(), "HH:mm");
                        } else if (cDay - Integer.parseInt(nday) == 0) {
                            dateValue = "今日" + DateFormatUtil.formatDate(model.getStartTime().toString(), "HH:mm");
                        }
                    }
                }
                SpannableString dateValueSs = new SpannableString(dateValue);
                // Unlike the count, the whole time string is coloured.
                dateValueSs.setSpan(new ForegroundColorSpan(Color.parseColor(app.themeConfig.getThemeColor())), 0, dateValueSs.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                time.setText(dateValueSs);
            }
        }
        // The click listener is attached even when the list is null or empty.
        LinearLayout llclick = (LinearLayout) rootView.findViewById(R.id.live_coming_bg);
        llclick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LiveNoticeActivity.class);
                Bundle bundle = new Bundle();
                // The ArrayList goes in as a Serializable, so every LiveNotivceModel in it must be
                // serializable for the intent to be delivered.
                bundle.putSerializable("liveComingData", liveNotices);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }
}
