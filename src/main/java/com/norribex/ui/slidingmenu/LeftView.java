/*
 * Builds the left slide-out menu. The constructor inflates leftmenu_layout and has ButterKnife
 * bind the annotated fields and the shared click handler to views inside that inflated tree, not
 * to this View itself. Callers take the inflated tree from getView and the content container from
 * getConentView. Taps on the account, phone, setting and avatar items all go to onLeftClick, which
 * reads the login flag at tap time and starts the matching activity. The avatar is loaded from a
 * URL through Glide or reset to the default drawable.
 */
package com.norribex.ui.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.norribex.dt_96_english.AccountActivity;
import com.norribex.dt_96_english.LoginActivity;
import com.norribex.dt_96_english.R;
import com.norribex.dt_96_english.SettingActivity;
import com.norribex.dt_96_english.UserInfoActivity;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.util.LogUtil;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class LeftView extends View {

    private Context context;
    @BindView(R.id.id_leftcontent)
    LinearLayout leftContent;
    @BindView(R.id.id_left_icon)
    ImageView icon;
    @BindView(R.id.id_left_account_imv)
    ImageView accountImv;
    @BindView(R.id.id_left_account_tv)
    TextView accountTv;
    @BindView(R.id.id_left_setting_imv)
    ImageView settingImv;
    @BindView(R.id.id_left_setting_tv)
    TextView settingTv;
    @BindView(R.id.id_left_phone_imv)
    ImageView phoneImv;
    @BindView(R.id.id_left_phone_tv)
    TextView phoneTv;
    View leftView;

    public LeftView(Context context) {
        super(context);
        this.context = context;
        // Inflated with a null parent, so the tree is detached and its root layout params are
        // ignored until a caller adds it to a container.
        leftView = LayoutInflater.from(context).inflate(R.layout.leftmenu_layout, null);
        // Must run after inflation. Each bound id must exist in leftmenu_layout with a matching
        // type, or binding throws; until this returns the fields are null.
        ButterKnife.bind(this, leftView);
    }

    public LinearLayout getConentView() {
        return leftContent;
    }

    public View getView() {
        return leftView;
    }

    @OnClick({R.id.id_left_icon, R.id.id_left_account_imv, R.id.id_left_account_tv,
            R.id.id_left_phone_imv, R.id.id_left_phone_tv,
            R.id.id_left_setting_imv, R.id.id_left_setting_tv,})
    public void onLeftClick(View view) {
        // Read on every tap rather than cached, so a login finished elsewhere changes the result
        // of the next tap.
        boolean isLogin = DTPrefs.getInstance().getIsLogin();
        switch (view.getId()) {
            case R.id.id_left_account_imv:
            case R.id.id_left_account_tv:
                if (isLogin) {
                    Intent intent = new Intent(context, AccountActivity.class);
                    context.startActivity(intent);
                } else {
                    // The account item sets type 1 and the avatar sets 2 before opening
                    // LoginActivity, so code reading GlobleUserInfo can tell the two entry points
                    // apart.
                    GlobleUserInfo.getInstance().setType(1);
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.id_left_phone_imv:
            case R.id.id_left_phone_tv:
                // ACTION_DIAL only opens the dialer with the number filled in; it places no call
                // and needs no call permission.
                Intent intentPhone = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + "12369"));
                // NEW_TASK allows starting the dialer even when context is not an Activity.
                intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentPhone);
                break;
            case R.id.id_left_setting_imv:
            case R.id.id_left_setting_tv:
                Intent intentSetting = new Intent(context, SettingActivity.class);
                context.startActivity(intentSetting);
                break;
            case R.id.id_left_icon:
                if (isLogin) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The bean travels as a Serializable extra under the key "user", so its class
                    // must stay Serializable and the receiver must read that key.
                    bundle.putSerializable("user", GlobleUserInfo.getInstance().getBean());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    GlobleUserInfo.getInstance().setType(2);
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    public void setIcon(String url) {
        LogUtil.e("leftview图像加载","mmmmmmmmmmmmmmmmmmmmmmmmmmmm");
        // The application context ties the load to the app rather than to one screen. user_icon
        // shows while loading and on failure, and the result is cropped to a circle.
        Glide.with(context.getApplicationContext()).load(url).placeholder(R.drawable.user_icon)
                .error(R.drawable.user_icon).bitmapTransform(new CropCircleTransformation(context)).into(icon);
    }

    public void setIcon() {
        icon.setImageResource(R.drawable.user_icon);
    }

}
