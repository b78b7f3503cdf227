/*
 * Lists the notices passed under "liveComingData", one row each, with no network call.
 */
package com.galnevex.product.home.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnevex.product.home.bean.LiveNotivceModel;

import java.util.ArrayList;

/**
 * Every live notice: its title and start time.
 */
public class LiveNoticeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<LiveNotivceModel> notices = (ArrayList<LiveNotivceModel>) getIntent().getSerializableExtra("liveComingData");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // A missing extra leaves the list empty rather than failing.
        if (notices != null) {
            for (LiveNotivceModel notice : notices) {
                // The row text is the title, two spaces, then the start time as received,
                // unformatted.
                adapter.add(notice.getTitle() + "  " + notice.getStartTime());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
    }
}
