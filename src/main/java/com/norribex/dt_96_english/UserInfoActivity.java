/*
 * Shows the user passed in the "user" extra: the nickname as text and the icon loaded by Glide,
 * cropped to a circle. Views are found directly, and the back row only finishes. With no user, the
 * nickname keeps the layout's text and the default icon is shown.
 */
package com.norribex.dt_96_english;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norribex.bean.UserBean;
import com.norribex.util.ToolUtil;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 用户资料: the icon and nickname of the user in extra "user"; back finishes.
 */
public class UserInfoActivity extends BaseActivity {

    private ImageView icon;
    private TextView nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_layout);
        icon = (ImageView) findViewById(R.id.user_info_icon);
        nickname = (TextView) findViewById(R.id.user_info_nickname);
        findViewById(R.id.login_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getSerializableExtra gives null when no user was passed, and showUser handles that case.
        showUser((UserBean) getIntent().getSerializableExtra("user"));
    }

    private void showUser(UserBean user) {
        String url = null;
        if (user != null) {
            nickname.setText(user.getNickname());
            // The small icon is preferred, the full one used when it is missing.
            url = ToolUtil.checkString(user.getIcon_small()) ? user.getIcon_small() : user.getIcon();
        }
        // A null or failing url shows the default user_icon, both while loading and on error.
        Glide.with(this).load(url).placeholder(R.drawable.user_icon)
                .error(R.drawable.user_icon).bitmapTransform(new CropCircleTransformation(this)).into(icon);
    }
}
