/*
 * Shows a web page named by the intent's "url" extra in an embedded WebView and closes on the
 * cancel tap.
 */
package com.norribex.dt_96_english;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * 项目详情: the project's web page (extra "url"); back finishes.
 */
public class ProjectDetailActivity extends BaseActivity {

    @BindView(R.id.id_project_detail_wv)
    WebView wv;
    /**
     * back is bound here, but the only thing that uses it is the click handler below.
     */
    @BindView(R.id.login_cancel)
    TextView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_detail_layout);
        // bind follows setContentView so that wv and back can be found in the inflated layout.
        ButterKnife.bind(this);
        // With a WebViewClient set, links open in this WebView instead of a browser.
        wv.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without the extra, the WebView stays blank instead of being asked to load null.
        if (url != null) {
            wv.loadUrl(url);
        }
    }

    @OnClick({R.id.login_cancel})
    public void onProjectClick(View view) {
        // Only one id is routed here, so any other view would do nothing.
        switch (view.getId()) {
            case R.id.login_cancel:
                finish();
                break;
        }
    }
}
