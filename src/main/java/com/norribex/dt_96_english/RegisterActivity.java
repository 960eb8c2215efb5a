/*
 * Runs the sign-up screen: two tap-to-toggle switches pick a gender and show or hide the password,
 * then a submit tap validates the form and posts it to the server. The toggle state lives in
 * gendFlag and passwordFlag, which drive both the widget layout and the request body.
 * networkRegister builds the request and supplies an anonymous subscriber whose onNext parses the
 * reply, persists the user to the database, global state and preferences, then opens MainActivity.
 * Views must be bound in onCreate before any click handler runs, because every branch reads the
 * bound fields.
 */
package com.norribex.dt_96_english;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norribex.bean.UserBean;
import com.norribex.database.CemDb;
import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.dialog.LoadingDialog;
import com.norribex.util.GsonUtils;
import com.norribex.util.LogUtil;
import com.norribex.util.NetWorkUtil;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen whose views and click handlers are attached by ButterKnife.bind in onCreate.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);
        // Binding has to follow setContentView, since the views are looked up in the layout just
        // inflated; every @BindView field below stays null until this call.
        ButterKnife.bind(this);
        mLoadingDialog = new LoadingDialog(this);
        // mToast is shared by the validation messages and the request subscriber, and onDestroy
        // releases it.
        mToast = new ToastUtil(this);
    }

    @BindView(R.id.register_icon)
    ImageView icon;
    @BindView(R.id.register_account)
    EditText account;
    @BindView(R.id.register_nickname)
    EditText nickname;
    @BindView(R.id.register_gender_name)
    TextView gender;
    @BindView(R.id.register_gender_name_icon)
    ImageView genderIcon;
    @BindView(R.id.register_gender_circle)
    ImageView genderCircle;
    @BindView(R.id.register_password)
    EditText password;
    @BindView(R.id.register_password_name_icon)
    ImageView passwordIcon;
    @BindView(R.id.register_password_circle)
    ImageView passwordCircle;
    @BindView(R.id.register_complete)
    TextView registerComplete;

    /**
     * gendFlag 1 means male is shown and 2 means female; the same value is sent as "gender".
     * passwordFlag 1 means the password is masked and 2 means it is visible. Both start at 1, so
     * the layout's initial positions must match the male and masked states.
     */
    private int gendFlag = 1, passwordFlag = 1;

    private LoadingDialog mLoadingDialog;
    private ToastUtil mToast;

    @BindView(R.id.register_gender_rl)
    RelativeLayout genderRl;

    /**
     * One handler serves all four clickable views and branches on the clicked view's id.
     */
    @OnClick({R.id.register_gender_bt, R.id.register_password_bt, R.id.register_complete, R.id.login_cancel})
    public void onRegisterClick(View v) {
        RelativeLayout.LayoutParams layoutParams;
        switch (v.getId()) {
            case R.id.register_gender_bt:
                if (gendFlag == 1) {//the flag is who need to move;the value is gender ; 1:male ; 2;female
                    //the flag is who need to move;the value is gender ;
                    // 1:male need move circle to left and icon to right;
                    // 2:female need move circle to right and icon to left;
                    layoutParams = (RelativeLayout.LayoutParams) genderCircle.getLayoutParams();
                    // The opposite rule is removed before the new one is added, because a view
                    // aligned to both parent edges would stretch across the track instead of
                    // sitting at one end.
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    genderCircle.setLayoutParams(layoutParams);


                    layoutParams = (RelativeLayout.LayoutParams) genderIcon.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    // The margins are swapped with the alignment so the icon keeps its 10dp gap
                    // from whichever edge it now sits against.
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = ToolUtil.dpToPx(this, 10);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    genderIcon.setLayoutParams(layoutParams);

                    genderIcon.setImageResource(R.drawable.register_gender_girl);

                    // Flipping the flag after the layout change makes the next tap take the other
                    // branch. From the start, one tap gives 2 (female), a second tap gives 1, and
                    // a submit after one tap sends "gender"="2".
                    gendFlag = 2;

                    gender.setText(getResources().getString(R.string.registerActivity_female));

                } else if (gendFlag == 2) {
                    layoutParams = (RelativeLayout.LayoutParams) genderCircle.getLayoutParams();
                    // Mirror of the branch above: the circle returns to the right, the icon
                    // returns to the left with its 10dp gap, and the male state is restored.
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    genderCircle.setLayoutParams(layoutParams);

                    layoutParams = (RelativeLayout.LayoutParams) genderIcon.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.leftMargin = ToolUtil.dpToPx(this, 10);
                    layoutParams.rightMargin = 0;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    genderIcon.setLayoutParams(layoutParams);

                    genderIcon.setImageResource(R.drawable.register_gender_men);

                    gendFlag = 1;

                    gender.setText(getResources().getString(R.string.registerActivity_male));

                }

                break;
            case R.id.register_password_bt:
                if (passwordFlag == 1) {//the flag is who need to move;the value is visible ; 1:gone ; 2;visible
                    //the flag is who need to move;the value is visible ;
                    // 1:gone need move circle to left and icon to right;
                    // 2:visible need move circle to right and icon to left;
                    layoutParams = (RelativeLayout.LayoutParams) passwordCircle.getLayoutParams();
                    // Same circle-and-icon swap as the gender toggle, here driven by passwordFlag.
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    passwordCircle.setLayoutParams(layoutParams);


                    layoutParams = (RelativeLayout.LayoutParams) passwordIcon.getLayoutParams();
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = ToolUtil.dpToPx(this, 10);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    passwordIcon.setLayoutParams(layoutParams);


                    passwordIcon.setImageResource(R.drawable.register_password_visible);

                    passwordFlag = 2;

                    // Switching to a visible-password input type shows the typed characters as
                    // plain text.
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                } else if (passwordFlag == 2) {
                    layoutParams = (RelativeLayout.LayoutParams) passwordCircle.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    passwordCircle.setLayoutParams(layoutParams);

                    layoutParams = (RelativeLayout.LayoutParams) passwordIcon.getLayoutParams();
                    layoutParams.leftMargin = ToolUtil.dpToPx(this, 10);
                    layoutParams.rightMargin = 0;
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    passwordIcon.setLayoutParams(layoutParams);


                    passwordIcon.setImageResource(R.drawable.register_password_gone);

                    passwordFlag = 1;

                    // Restoring the plain password variation masks the characters again.
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }
                break;
            case R.id.register_complete:

                String accountInfo = account.getText().toString();
                String nicknameText = nickname.getText().toString();
                String passwordText = password.getText().toString();
                // Checks run in a fixed order, and only the first failure is reported. For
                // example, a valid email, a nickname and the password "abc12" (5 characters) pass
                // three checks and stop at the short-password message.
                if (ToolUtil.checkString(accountInfo) && ToolUtil.isEmail(accountInfo)){
                    if (ToolUtil.checkString(nicknameText)) {
                        if (ToolUtil.checkString(passwordText)) {
                            if (passwordText.length() >= 6) {
                                // The request is sent only when a network is available; otherwise
                                // a fixed no-network message is shown and nothing is sent.
                                if (NetWorkUtil.isNetworkAvailable(this)) {
                                    networkRegister(accountInfo, nicknameText, passwordText);
                                } else {
                                    mToast.showTextShort("当前没有网络！");
                                }

                            } else {
                                mToast.showTextShort(getResources().getString(R.string.registerActivity_short_password));
                            }

                        } else {
                            mToast.showTextShort(getResources().getString(R.string.registerActivity_input_password));
                        }

                    } else {
                        mToast.showTextShort(getResources().getString(R.string.registerActivity_input_nickname));
                    }

                }else{
                    mToast.showTextShort(getResources().getString(R.string.registerActivity_input_account));

                }
                break;
            case R.id.login_cancel:
                onBackPressed();
                break;
        }
    }


    /**
     * Builds the form map, logs it, and issues the register call; the result is handled
     * asynchronously in the subscriber's onNext.
     */
    private void networkRegister(String accountInfo, String nickname, String password) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("login_name", accountInfo);
        map.put("nickname", nickname);
        // Only the md5Encode hash leaves the device, and the same hash is stored in preferences on
        // success.
        map.put("password", ToolUtil.md5Encode(password));
        // Sends the current toggle value, 1 or 2, as text.
        map.put("gender", String.valueOf(gendFlag));
        // log the request without the password hash
        Map<String, String> logMap = new HashMap<String, String>(map);
        logMap.remove("password");
        LogUtil.e("register map",logMap.toString());
        ProgressSubscriber<String> subscriber = new ProgressSubscriber<String>(this, true, mToast, false) {
            @Override
            public void onError(Throwable e) {
                // Error handling is left entirely to ProgressSubscriber.
                super.onError(e);

            }
            @Override
            public void onNext(String s) {//接收参数
                LogUtil.e("注册成功","结果为："+s);
                try {
                    JSONObject jo=new JSONObject(s);
                    // The login type is set before the "user" check, so it is set even when the
                    // reply carries no user.
                    GlobleUserInfo.getInstance().setLoginType(ToolUtil.TYPE_MOBILE);
                    UserBean bean=null;
                    // Without a "user" key nothing is saved, but the app still moves on to
                    // MainActivity. If "user_id", "status" or "data_timestamp" is missing,
                    // getString or getInt throws JSONException, and the catch below skips the
                    // navigation.
                    if(jo.has("user")){
                        bean= GsonUtils.gsonToBean(jo.getString("user"),UserBean.class);
                        bean.setUser_id(jo.getString("user_id"));
                        bean.setStatus(jo.getInt("status"));
                        bean.setData_timestamp(jo.getInt("data_timestamp"));
                        // The bean is completed from the reply's top-level fields, then written in
                        // turn to the database, the global holder and the preferences.
                        bean.setFlag(1);
                        CemDb.getDb().saveOrUpdateUserBean(bean);
                        GlobleUserInfo.getInstance().setBean(bean);

                        DTPrefs.getInstance().saveUserId(bean.getUser_id());
                        DTPrefs.getInstance().saveAccount(accountInfo);
                        DTPrefs.getInstance().savePassword(ToolUtil.md5Encode(password));
                        DTPrefs.getInstance().saveLoginType(ToolUtil.TYPE_MOBILE);
                        DTPrefs.getInstance().saveIsLogin(true);

                    }
                    Intent intent=new Intent(RegisterActivity.this,MainActivity.class);
                    // The "login" extra tells MainActivity it was reached from a sign-in flow.
                    intent.putExtra("login",true);
                    startActivity(intent);
                    // Finishing removes this screen, so Back from MainActivity does not return to
                    // the registration form.
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        AppClient.getInstance().register(RegisterActivity.this, subscriber, map);
    }

    @Override
    protected void onDestroy() {
        // Any pending toast is cancelled and the reference cleared so the utility does not outlive
        // the activity.
        super.onDestroy();
        if(mToast!=null){
            mToast.cancelToast();
            mToast=null;
        }
    }
}
