/*
 * Builds its screen in code: a five-line text box above a submit button. Submitting rejects blank
 * text with a toast. Otherwise it posts the text as the "content" field to the server's addBaoLiao
 * path through postJsonWithMedia, with no images, no videos and no token. Success shows a toast
 * and closes the screen. Failure shows a toast and leaves the screen open with the text kept, so
 * the reader can try again.
 */
package com.galnevex.product.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnevex.product.core.network.api.ApiRequester;
import com.galnevex.product.digital.callback.ResponseCallback;
import com.galnevex.product.push.GexinMsgReceiver;
import com.galnevex.product.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我要爆料: the reader's tip goes to the news server.
 */
public class BaoLiaoActivity extends Activity {
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        contentEdit = new EditText(this);
        contentEdit.setHint("请输入爆料内容");
        contentEdit.setMinLines(5);
        layout.addView(contentEdit);
        Button submit = new Button(this);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(submit);
        setContentView(layout);
    }

    private void submit() {
        String content = contentEdit.getText().toString();
        // The trim is only for the check: "   " counts as empty, but non-blank text is sent
        // untrimmed, with any surrounding spaces.
        if (StringUtils.isEmpty(content.trim())) {
            Toast.makeText(this, "请输入爆料内容", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> fields = new HashMap<>();
        fields.put("content", content);
        // ApiRequesterTest expects postJsonWithMedia to send the two empty lists as empty imgUrl
        // and videoUrl arrays; the result string is ignored here.
        ApiRequester.getInstance().postJsonWithMedia(GexinMsgReceiver.serverUrl + "addBaoLiao", fields, new ArrayList<String>(), new ArrayList<String>(), null, new ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                Toast.makeText(BaoLiaoActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(BaoLiaoActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
