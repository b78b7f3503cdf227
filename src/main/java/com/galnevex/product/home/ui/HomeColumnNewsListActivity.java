/*
 * Needs intent extras holding "columnName" for the title and a Column under "column". It shows an
 * empty list at once, asks the server for that column's articles, and adds each item's title as a
 * row. A failure shows a toast and leaves any rows already added.
 */
package com.galnevex.product.home.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.galnevex.product.bean.Column;
import com.galnevex.product.core.network.api.ApiRequester;
import com.galnevex.product.digital.callback.ResponseCallback;
import com.galnevex.product.push.GexinMsgReceiver;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The titles of one column's articles, as the news server gives them.
 */
public class HomeColumnNewsListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The title comes from its own extra because Column exposes no name getter.
        setTitle(extras.getString("columnName"));
        Column column = (Column) extras.getSerializable("column");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);

        // For example, a column with id 12 requests serverUrl + "getColumnArticles?columnID=12".
        ApiRequester.getInstance().request(GexinMsgReceiver.serverUrl + "getColumnArticles?columnID=" + column.getColumnId(), new ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        // Rows follow the server's order; an item without a title becomes an empty
                        // row.
                        adapter.add(array.getJSONObject(i).optString("title"));
                    }
                } catch (JSONException e) {
                    onFail(e.toString());
                }
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(HomeColumnNewsListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
