/*
 * Inflates a four-entry layout into this LinearLayout and makes each entry open a different screen
 * when tapped. The first two entries each build a Column and open HomeColumnNewsListActivity with
 * it and matching ids in the extras. The third opens LinkWebViewActivity on a fixed page with
 * sharing turned on. The fourth starts BaoLiaoActivity. The constructor's context is the only
 * state the listeners share: they capture it and start every activity through it.
 */
package com.galnevex.product.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galnevex.product.R;
import com.galnevex.product.ReaderApplication;
import com.galnevex.product.activity.BaoLiaoActivity;
import com.galnevex.product.bean.Column;
import com.galnevex.product.home.ui.HomeColumnNewsListActivity;
import com.galnevex.product.newsdetail.LinkWebViewActivity;

public class HomeNewsViewStyle extends LinearLayout{

	private String styleTag = "HomeNewsViewStyle";
	private ReaderApplication app;
	private Context context;
	private View rootView = null;
	private HomeNewsViewStyle selfView = null;
	private LayoutInflater inflater;

	public HomeNewsViewStyle(Context context, ReaderApplication app) {
		super(context);
		this.context = context;
		this.app = app;
		selfView = this;
		this.inflater = LayoutInflater.from(this.context);
		setupView(context);
	}

	private void setupView(Context context) {
		// Because selfView is passed as the root, the layout's children are attached to this view
		// and inflate returns this view, so rootView and selfView are the same object.
		rootView = inflater.inflate(R.layout.adapter_home_news_style, selfView);
		// None of the lookups is checked for null, so the layout must define all four ids; a
		// missing one throws a NullPointerException when its listener is set.
		LinearLayout homeLayout1 = (LinearLayout) rootView.findViewById(R.id.llhome1);
		LinearLayout homeLayout2 = (LinearLayout) rootView.findViewById(R.id.llhome2);
		LinearLayout homeLayout3 = (LinearLayout) rootView.findViewById(R.id.llhome3);
		LinearLayout homeLayout4 = (LinearLayout) rootView.findViewById(R.id.llhome4);


		homeLayout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same id goes into the Column, into "thisAttID" as a string and into
				// "theParentColumnID" as an int, so changing it means changing all three together.
				Column column = new Column();
				column.setColumnId(73);
				column.setColumnName("临安TV");
				column.setColumnType("4001");
				column.setShowcolumn(false);
				column.setColumnVersion(0);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("thisAttID", "73");
				bundle.putSerializable("column", column);
				bundle.putInt("theParentColumnID", 73);
				bundle.putString("columnName", "临安TV");
				bundle.putBoolean("isFromSubscribe", false);
				intent.putExtras(bundle);
				// No FLAG_ACTIVITY_NEW_TASK is added, so the constructor's context needs to be an
				// Activity; with an application context, startActivity can throw.
				intent.setClass(context, HomeColumnNewsListActivity.class);
				context.startActivity(intent);
			}
		});

		homeLayout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This entry follows the same pattern as the first one, using id 74 in all three
				// places.
				Column column = new Column();
				column.setColumnId(74);
				column.setColumnName("FM964");
				column.setColumnType("4001");
				column.setShowcolumn(false);
				column.setColumnVersion(0);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("thisAttID", "74");
				bundle.putSerializable("column", column);
				bundle.putInt("theParentColumnID", 74);
				bundle.putString("columnName", "FM964");
				bundle.putBoolean("isFromSubscribe", false);
				intent.putExtras(bundle);
				intent.setClass(context, HomeColumnNewsListActivity.class);
				context.startActivity(intent);
			}
		});

		homeLayout3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// 链接
				bundle.putString("URL", "http://mobile.epaper.example/?appkey=YOUR_APP_KEY&from=singlemessage");
				bundle.putString("shareUrl", "http://mobile.epaper.example/?appkey=YOUR_APP_KEY&from=singlemessage");
				bundle.putString("title", "《今日临安》");
				bundle.putString("imageUrl", "");
				// The share flag is stored as the string "true", not as a boolean extra.
				bundle.putString("isHasShare", "true");
				intent.putExtras(bundle);
				intent.setClass(context, LinkWebViewActivity.class);
				context.startActivity(intent);
			}
		});
		homeLayout4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Column column = new Column();
				column.setColumnId(263);
				column.setColumnName("我要爆料");
				column.setColumnStyle(5003);
				column.setColumnType("4003");
				column.setShowcolumn(false);
				column.setColumnVersion(0);
				// This intent carries no extras, so the activity starts with nothing from this
				// view.
				Intent intent = new Intent();
				intent.setClass(context, BaoLiaoActivity.class);
				context.startActivity(intent);
			}
		});
	}
}
