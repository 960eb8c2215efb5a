/*
 * Shows the installed version name through a formatted string resource and closes on the cancel
 * tap. ButterKnife binds both the view and the click handler.
 */
package com.norribex.dt_96_english;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * 关于: shows the app's version name; back finishes.
 */
public class AboutActivity extends BaseActivity {

    @BindView(R.id.about_version)
    TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_layout);
        // bind must come after setContentView, because it looks the views up in the layout just
        // set.
        ButterKnife.bind(this);
        // The version name fills the format argument of aboutActivity_version_name.
        version.setText(getString(R.string.aboutActivity_version_name, getVersionName()));
    }

    /**
     * If the package lookup throws NameNotFoundException, an empty name is shown instead of the
     * screen failing.
     */
    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @OnClick({R.id.about_cancel})
    public void onAboutClick(View view) {
        switch (view.getId()) {
            case R.id.about_cancel:
                finish();
                break;
        }
    }
}
