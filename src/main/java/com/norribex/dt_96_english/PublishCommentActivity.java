/*
 * Screen for writing a comment. It reads a note id, a type and an optional reply-to name from the
 * launching intent, and a user id from the global user info. When complete is tapped it either
 * sends the text through AppClient or shows a toast. A successful send returns result code 100
 * with a publish flag and closes the screen.
 */
package com.norribex.dt_96_english;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class PublishCommentActivity extends BaseActivity {
    @BindView(R.id.comment_top_cancel)
    TextView cancel;
    @BindView(R.id.comment_top_comment)
    TextView title;
    @BindView(R.id.comment_top_complete)
    TextView complete;
    @BindView(R.id.publish_comment_content)
    EditText content;

    private String noteId;
    private int type;
    private String userId;
    private String name;
    private ToastUtil mToastUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_comment_layout);
        ButterKnife.bind(this);
        // type falls back to 0 when the extra is missing; name is set only when its extra exists,
        // and then the title shows it through a format string.
        if (null != getIntent()) {
            noteId = getIntent().getStringExtra("id");
            type = getIntent().getIntExtra("type", 0);
            if (getIntent().hasExtra("name")) {
                name = getIntent().getStringExtra("name");
                title.setText(getResources().getString(R.string.PublishCommentActivity_return, name));
            }
        }
        // Without a user bean, userId stays null and goes into the request map as a null value.
        if (null != GlobleUserInfo.getInstance().getBean()) {
            userId = GlobleUserInfo.getInstance().getBean().getUser_id();
        }
        mToastUtil = new ToastUtil(this);
    }

    /**
     * Written by the complete click and read by publicComment, so it holds the text from the most
     * recent tap.
     */
    private String text;

    @OnClick({R.id.comment_top_cancel, R.id.comment_top_complete})
    public void onPublishCommentClick(View view) {
        switch (view.getId()) {
            case R.id.comment_top_cancel:
                onBackPressed();
                break;
            case R.id.comment_top_complete:
                text = content.getText().toString();
                // Sends only when checkString accepts the text; otherwise it shows the empty-text
                // message and sends nothing.
                if (ToolUtil.checkString(text)) {
                    publicComment();
                } else {
                    mToastUtil.showTextShort(getResources().getString(R.string.PublishCommentActivity_empty));
                }
                break;
        }
    }

    private void publicComment() {
        ProgressSubscriber subscriber = new ProgressSubscriber<String>(this, true, mToastUtil) {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                Intent success = new Intent(PublishCommentActivity.this, CommentActivity.class);
                success.putExtra("publish", true);
                // The CommentActivity component in the intent only carries the publish extra back
                // to whichever activity started this one; nothing is launched.
                PublishCommentActivity.this.setResult(100, success);
                PublishCommentActivity.this.finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        };

        Map<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("note_id", noteId);
        map.put("text", text);
        map.put("type", String.valueOf(type));
        // at is sent only when a reply name passed checkString, so a plain comment leaves it out.
        if (ToolUtil.checkString(name))
            map.put("at", name);
        AppClient.getInstance().publishComment(this, subscriber, map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mToastUtil is created in onCreate, and cancelling here removes a toast still showing
        // from this screen.
        mToastUtil.cancelToast();

    }
}
