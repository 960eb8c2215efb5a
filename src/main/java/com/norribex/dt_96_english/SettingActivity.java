/*
 * Settings screen that routes each tapped row to a destination: closing the screen, the about or
 * feedback screen, or the store page for this app.
 */
package com.norribex.dt_96_english;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class SettingActivity extends BaseActivity {
    @BindView(R.id.setting_comment_ll)
    RelativeLayout commentkRl;
    @BindView(R.id.setting_sample_ll)
    RelativeLayout sampleRl;
    @BindView(R.id.setting_faceback_ll)
    RelativeLayout facebackRl;
    @BindView(R.id.setting_about_ll)
    RelativeLayout aboutRl;


    /**
     * Reused by every branch, each of which assigns a new Intent before starting it.
     */
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        ButterKnife.bind(this);
    }


    @OnClick({R.id.setting_login_cancel, R.id.setting_comment_ll, R.id.setting_faceback_ll, R.id.setting_sample_ll, R.id.setting_about_ll})
    public void onSettingClick(View view) {
        switch (view.getId()) {
            case R.id.setting_login_cancel:
                finish();
                break;
            case R.id.setting_about_ll:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_comment_ll:
                // startActivity throws when no installed app handles the market: URI; the
                // exception is caught, so the tap then has no effect.
                try
                {
                    //to switch to google play
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK opens the store page in its own task, apart from this app's back
                    // stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {

                }

                break;
            case R.id.setting_faceback_ll:
                {
                intent = new Intent(this, FacebackActivity.class);
            startActivity(intent);
            }
            break;
        }
    }


}
