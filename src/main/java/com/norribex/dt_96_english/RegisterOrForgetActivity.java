/*
 * Drives several account screens from one layout, chosen by the integer "type" extra: registration
 * by phone, forgotten password, nickname change, password change and phone-number change. onCreate
 * adapts the views to the mode, and onRegisterClick reads the inputs for the current mode and
 * starts the matching AppClient request. Each request reports back through an rx Subscriber that
 * hides the LoadingDialog and shows ApiException messages as toasts. The type field is also
 * rewritten during multi-step flows, so the same commit button does different work at each step.
 * The Handler timer gates re-sending the SMS code and is cleared in onDestroy.
 */
package com.norribex.dt_96_english;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norribex.network.ApiException;
import com.norribex.network.AppClient;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.dialog.LoadingDialog;
import com.norribex.util.LogUtil;
import com.norribex.util.NetWorkUtil;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;

import org.json.JSONObject;

import rx.Subscriber;

public class RegisterOrForgetActivity extends BaseActivity {
    @BindView(R.id.register_cancel)
    TextView back;
    @BindView(R.id.register_title)
    TextView title;
    @BindView(R.id.register_tv)
    TextView tv;
    @BindView(R.id.register_account)
    EditText mEditText;
    @BindView(R.id.register_commit)
    Button commit;
    @BindView(R.id.register_check_ll)
    LinearLayout checkLl;
    @BindView(R.id.register_check_code)
    EditText mCheckeEdit;
    @BindView(R.id.register_check_tv)
    TextView mCheckTv;

    /**
     * Current mode; it starts from the intent extra but getMessageCode and checkMessageCode move
     * it to 3, ToolUtil.MOBILE or 8, which changes what the next commit click does.
     */
    private int type;
    /**
     * Country prefix and phone number shown in the SMS notice, rebuilt on every getMessageCode
     * call.
     */
    String codeContent;
    /**
     * mobile holds the phone number sent to the server, and in nickname mode it holds the new
     * nickname instead; text holds the SMS code typed by the user and is reused by changeMobile
     * after verification.
     */
    private String mobile, text;
    private Handler handler = new Handler();
    /**
     * Becomes true only when the countdown ends; until then taps on the resend view are ignored.
     */
    private boolean isReget = false;
    /**
     * Seconds left before a new code may be requested, taken from the server's "expired_seconds"
     * and decremented once per second by countDown.
     */
    private int expiredSecond;
    private ToastUtil mToast;
    private LoadingDialog mLoadingDialog;
    private GlobleUserInfo userInfo;

    @BindView(R.id.register_original_password) EditText orginPassword;
    @BindView(R.id.register_current_password) EditText currentPassword;
    @BindView(R.id.register_changepassword) LinearLayout passwordLl;

    private String mCurrentPs;
    private String mOrginalPs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_forget_layout);
        ButterKnife.bind(this);
        userInfo = GlobleUserInfo.getInstance();
        mToast = new ToastUtil(this);
        mLoadingDialog = new LoadingDialog(this);
        // With no "type" extra the screen opens in forgot-password mode.
        type = getIntent().getIntExtra("type", ToolUtil.FORGET);
        if(type == ToolUtil.REGISTER){
            tv.setVisibility(View.GONE);
        }else if(type == ToolUtil.FORGET){
            // Forget-password mode keeps the default layout
        }else if(type == ToolUtil.NICKNAME){
            back.setText("  ");
            title.setText(getResources().getString(R.string.accountActivity_user_nickname));
            commit.setText(getResources().getString(R.string.forgetActivity_complete));
            tv.setVisibility(View.GONE);
            mEditText.setCompoundDrawables(null,null,null,null);
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            mEditText.setText(userInfo.getBean().getNickname());
            // Puts the cursor after the last character of the current nickname.
            mEditText.setSelection(userInfo.getBean().getNickname().length());
        }else if(type == ToolUtil.PASSWORD ){
            back.setText("  ");
            title.setText(getResources().getString(R.string.accountActivity_change_password));
            tv.setVisibility(View.GONE);
            mEditText.setVisibility(View.INVISIBLE);
            passwordLl.setVisibility(View.VISIBLE);
            // Pushes the commit button 90dp down so it sits below the password fields shown in
            // this mode.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) commit.getLayoutParams();
            layoutParams.topMargin = ToolUtil.dpToPx(this,90);
            commit.setLayoutParams(layoutParams);
        }else if(type == ToolUtil.MOBILE){
            mEditText.setVisibility(View.INVISIBLE);
            checkLl.setVisibility(View.VISIBLE);
            mobile = userInfo.getBean().getMobile();
            // Phone-change mode requests a code for the current number right away, with codeType
            // 3, so the user first proves they own the old number.
            if(NetWorkUtil.isNetworkAvailable(this)) {
                mLoadingDialog.show();
                getMessageCode(3);
            }else {
                mToast.showTextShort(getResources().getString(R.string.registerActivity_network_error));
            }
        }
    }
    /**
     * Single click handler for the back view, the commit button and the resend view; the commit
     * branch depends on the current type, including the values 3 and 8 that only the code flow
     * sets.
     */
    @OnClick({R.id.register_cancel, R.id.register_commit, R.id.register_check_tv})
    public void onRegisterClick(View view) {
        switch (view.getId()) {
            case R.id.register_cancel:
                onBackPressed();
                break;
            case R.id.register_commit:
                if(type == ToolUtil.REGISTER){
                      mobile = mEditText.getText().toString();
                      if(!ToolUtil.checkString(mobile)){
                          return;
                      }
                      if(NetWorkUtil.isNetworkAvailable(this)) {
                          checkMessage();
                      }else {
                          mToast.showTextShort(getResources().getString(R.string.registerActivity_network_error));
                      }

                }else if(type == ToolUtil.FORGET){
                    mobile = mEditText.getText().toString();
                    if(!ToolUtil.checkString(mobile)){
                        return;
                    }
                    forgetPassword();
                }else if(type == 3){
                    text = mCheckeEdit.getText().toString();
                    if(!ToolUtil.checkString(text)){
                        return;
                    }
                    checkMessageCode(1);
                }else if(type == ToolUtil.NICKNAME){
                    mobile = mEditText.getText().toString();
                    if(!ToolUtil.checkString(mobile)){
                        mToast.showTextShort(getResources().getString(R.string.registerActivity_input_nickname));
                        return;
                    }
                    changeNickname();
                }else if(type == ToolUtil.MOBILE){
                    text = mCheckeEdit.getText().toString();
                    if(!ToolUtil.checkString(text)){
                        return;
                    }
                    checkMessageCode(3);
                }else if(type == ToolUtil.PASSWORD){
                    mOrginalPs = orginPassword.getText().toString();
                    mCurrentPs = currentPassword.getText().toString();
                    // The typed original password is compared, as an MD5 hash, with the hash
                    // stored in DTPrefs; a mismatch only makes the field focusable and does not
                    // stop the request.
                    if(ToolUtil.checkString(mOrginalPs)){
                        if(!ToolUtil.md5Encode(mOrginalPs).equals(DTPrefs.getInstance().getPassword())){
                            orginPassword.setFocusable(true);
                        }
                    }else {
                        mToast.showTextShort(getResources().getString(R.string.forgetPasswordActivity_orginal_password_empty));
                        orginPassword.setFocusable(true);
                        return;
                    }

                    if(ToolUtil.checkString(mCurrentPs)){
                        // A new password needs at least 6 characters, so "abc12" (5) is rejected
                        // with a toast.
                        if(mCurrentPs.length()<6){
                            mToast.showTextShort(getResources().getString(R.string.forgetPasswordActivity_new_password_short));
                            return;
                        }
                    }else {
                        mToast.showTextShort(getResources().getString(R.string.forgetPasswordActivity_orginal_password_empty));
                        currentPassword.setFocusable(true);
                        return;
                    }
                    changePassword();
                }else if(type == 8 ){
                    mobile = mEditText.getText().toString();
                    if(!ToolUtil.checkString(mobile)){
                        return;
                    }
                    // Only an 11-character number is accepted; any other length returns with no
                    // message.
                    if(mobile.length()!=11){
                        return;
                    }
                    changeMobile();
                }
                break;
            case R.id.register_check_tv:
                // Clearing the flag before the request means a second tap does nothing until the
                // next countdown ends.
                if(isReget) {
                    isReget = false;
                    if(NetWorkUtil.isNetworkAvailable(this)) {
                        mLoadingDialog.show();
                        // The resend uses codeType 3 for the phone-change flow and 1 otherwise,
                        // which also resets type through getMessageCode.
                        getMessageCode(type == ToolUtil.MOBILE ? 3 : 1);
                    }else {
                        mToast.showTextShort(getResources().getString(R.string.registerActivity_network_error));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the new number together with the code verified earlier (text); on success it stores
     * the number in DTPrefs and the user bean and returns it to the caller under "info".
     */
    private void changeMobile() {
        if(NetWorkUtil.isNetworkAvailable(this)) {
            mLoadingDialog.show();
            Subscriber<String> subscriber = new Subscriber<String>() {
                @Override
                public void onCompleted() {
                }
                @Override
                public void onError(Throwable throwable) {
                    mLoadingDialog.dismiss();
                    if (throwable instanceof ApiException) {
                        ApiException error = (ApiException) throwable;
                        LogUtil.e("changeMobile 异常","code="+error.getCode()+ "  ;message="+error.getMessage());
                        mToast.showTextShort(error.getMessage());
                    }else {
                        LogUtil.e("changeMobile 异常",String.valueOf(throwable.getMessage()));
                    }
                }
                @Override
                public void onNext(String s) {
                    mLoadingDialog.dismiss();
                    DTPrefs.getInstance().saveAccount(mobile);
                    userInfo.getBean().setMobile(mobile);
                    Intent intent = new Intent();
                    intent.putExtra("info", mobile);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            };
            AppClient.getInstance().changeMobile(RegisterOrForgetActivity.this, subscriber, userInfo.getBean().getUser_id(), mobile, text);
        }else {
            mToast.showTextShort(getResources().getString(R.string.registerActivity_network_error));
        }
    }

    /**
     * Sends MD5 hashes of the original and new passwords; on success it stores the new hash in
     * DTPrefs so later local checks in this screen compare against it.
     */
    private void changePassword() {
        if(NetWorkUtil.isNetworkAvailable(this)) {
            mLoadingDialog.show();
            Subscriber<String> subscriber = new Subscriber<String>() {
                @Override
                public void onCompleted() {
                }
                @Override
                public void onError(Throwable throwable) {
                    mLoadingDialog.dismiss();
                    if (throwable instanceof ApiException) {
                        ApiException error = (ApiException) throwable;
                        LogUtil.e("changePassword 异常","code="+error.getCode()+ "  ;message="+error.getMessage());
                        mToast.showTextShort(error.getMessage());
                    }else {
                        LogUtil.e("changePassword 异常",String.valueOf(throwable.getMessage()));
                    }
                }
                @Override
                public void onNext(String s) {
                    mLoadingDialog.dismiss();
                    DTPrefs.getInstance().savePassword(ToolUtil.md5Encode(mCurrentPs));
                    finish();
                }
            };
            AppClient.getInstance().changePassword(RegisterOrForgetActivity.this, subscriber, userInfo.getBean().getUser_id(), ToolUtil.md5Encode(mOrginalPs), ToolUtil.md5Encode(mCurrentPs));
        }else {
            mToast.showTextShort(getResources().getString(R.string.registerActivity_network_error));
        }

    }
    /**
     * Sends the text in the account field, held in mobile, as the new nickname.
     */
    private void changeNickname(){
        if(NetWorkUtil.isNetworkAvailable(this)) {
            mLoadingDialog.show();
            Subscriber<String> subscriber = new Subscriber<String>() {
                @Override
                public void onCompleted() {
                }
                @Override
                public void onError(Throwable throwable) {
                    mLoadingDialog.dismiss();
                    if (throwable instanceof ApiException) {
                        ApiException error = (ApiException) throwable;
                        LogUtil.e("changeNickname 异常", "code=" + error.getCode() + "  ;message=" + error.getMessage());
                        mToast.showTextShort(error.getMessage());
                    } else {
                        LogUtil.e("changeNickname 异常", String.valueOf(throwable.getMessage()));
                    }
                }

                @Override
                public void onNext(String s) {
                    mLoadingDialog.dismiss();
                    // mobile holds the nickname here, so the bean and the "info" result get the
                    // typed nickname.
                    userInfo.getBean().setNickname(mobile);
                    Intent intent = new Intent();
                    intent.putExtra("info", mobile);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            };
            AppClient.getInstance().changeNickname(RegisterOrForgetActivity.this, subscriber, userInfo.getBean().getUser_id(), mobile);

        }else {
            mToast.showTextShort(getResources().getString(R.string.registerActivity_network_error));
        }
    }

    /**
     * Sends the number for password recovery; the screen closes on success and stays open on error
     * with a toast.
     */
    private void forgetPassword() {
        if(NetWorkUtil.isNetworkAvailable(this)) {
            mLoadingDialog.show();
            Subscriber<String> subscriber = new Subscriber<String>() {
                @Override
                public void onCompleted() {
                }
                @Override
                public void onError(Throwable throwable) {
                    mLoadingDialog.dismiss();
                    if (throwable instanceof ApiException) {
                        ApiException error = (ApiException) throwable;
                        LogUtil.e("forgetPassword 异常","code="+error.getCode()+ "  ;message="+error.getMessage());
                        mToast.showTextShort(error.getMessage());
                    }else {
                        LogUtil.e("forgetPassword 异常",String.valueOf(throwable.getMessage()));
                    }
                }
                @Override
                public void onNext(String s) {
                    mLoadingDialog.dismiss();
                    finish();
                }
            };
            AppClient.getInstance().forgetPassword(RegisterOrForgetActivity.this, subscriber,mobile,"0086");
        }else {
            mToast.showTextShort(getResources().getString(R.string.registerActivity_network_error));
        }
    }

    /**
     * Checks the typed code (text) against mobile on the server with the given codeType, then
     * moves to the next step for the current type.
     */
    private void checkMessageCode(int codeType) {
        mLoadingDialog.show();
        Subscriber<String> subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable throwable) {
                mLoadingDialog.dismiss();
                if (throwable instanceof ApiException) {
                    ApiException error = (ApiException) throwable;
                    LogUtil.e("checkMessageCode 异常","code="+error.getCode()+ "  ;message="+error.getMessage());
                    mToast.showTextShort(error.getMessage());
                }else {
                    LogUtil.e("checkMessageCode 异常",String.valueOf(throwable.getMessage()));
                }
            }
            @Override
            public void onNext(String s) {
                mLoadingDialog.dismiss();
                // Registration step: the verified number and code are passed on to
                // RegisterActivity, and this screen stays on the back stack.
                if(type==3) {
                    Intent intent = new Intent(RegisterOrForgetActivity.this, RegisterActivity.class);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("code", text);
                    startActivity(intent);
                }else if(type == ToolUtil.MOBILE){
                    // Old-number verification succeeded: the screen turns into new-number entry
                    // with type 8, so the next commit calls changeMobile.
                    type = 8 ;
                    commit.setText("Complete");
                    checkLl.setVisibility(View.GONE);
                    tv.setVisibility(View.GONE);
                    mEditText.setVisibility(View.VISIBLE);
                    mEditText.setCompoundDrawables(null,null,null,null);

                }
            }
        };
        AppClient.getInstance().checkMessageCode(RegisterOrForgetActivity.this, subscriber, mobile, text,codeType);
    }

    /**
     * First registration step: asks the server about the number through checkMobiel, and only on
     * success switches to code entry and requests a code.
     */
    private void checkMessage() {
        mLoadingDialog.show();
        Subscriber<String> subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable throwable) {
                mLoadingDialog.dismiss();
                if (throwable instanceof ApiException) {
                    ApiException error = (ApiException) throwable;
                    LogUtil.e("checkMessage 异常","code="+error.getCode()+ "  ;message="+error.getMessage());
                    mToast.showTextShort(error.getMessage());
                }else {
                    LogUtil.e("checkMessage 异常",String.valueOf(throwable.getMessage()));
                }
            }

            @Override
            public void onNext(String s) {
                // The loading dialog is not dismissed here; it stays up until getMessageCode's
                // callback dismisses it.
                mEditText.setVisibility(View.INVISIBLE);
                checkLl.setVisibility(View.VISIBLE);
                getMessageCode(1);
            }
        };
        AppClient.getInstance().checkMobiel(RegisterOrForgetActivity.this, subscriber,mobile,"0086");

    }

    /**
     * Shows which number the code goes to, switches type to the waiting-for-code mode for
     * codeType, requests the code, and starts the resend countdown from the server's reply.
     */
    private void getMessageCode(int codeType) {
        tv.setVisibility(View.VISIBLE);
        codeContent = "+86" + "-" + mobile;

        String start = "我们已经给你的手机";
        String end = "发送了一条短信验证码";
        SpannableString spanStr = new SpannableString(start + codeContent + end);
        // Only the number is coloured blue; with the 9-character prefix and an 11-digit mobile,
        // codeContent is 15 characters and the span covers indices 9 to 24.
        spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), start.length(), start.length() + codeContent.length(), Spannable
                .SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(spanStr);
        // codeType 1 (registration) sets type 3 and codeType 3 (phone change) sets
        // ToolUtil.MOBILE; the commit handler relies on this mapping.
        if(codeType == 1){
            type = 3;
        }else if(codeType == 3){
            type =  ToolUtil.MOBILE;
            mLoadingDialog.show();
        }
        Subscriber<String> subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                mLoadingDialog.dismiss();
                if (throwable instanceof ApiException) {
                    ApiException error = (ApiException) throwable;
                    LogUtil.e("getMessageCode 异常", "code=" + error.getCode() + "  ;message=" + error.getMessage());
                    mToast.showTextShort(error.getMessage());
                } else {
                    LogUtil.e("getMessageCode 异常", String.valueOf(throwable.getMessage()));
                }
            }

            @Override
            public void onNext(String s) {
                mLoadingDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(s);
                    // A reply without this integer, or one that is not JSON, skips the countdown,
                    // and the exception is swallowed.
                    expiredSecond = object.getInt("expired_seconds");
                    countDown();
                } catch (Exception e) {
                }
            }
        };
        AppClient.getInstance().getMessageCode(RegisterOrForgetActivity.this, subscriber, mobile, "0086");
    }

    /**
     * Runs one tick per second on the main-thread Handler, rescheduling itself while seconds
     * remain; e.g. 60 gives 60 ticks before isReget is set, and 0 gives one tick (to -1) before it
     * is set.
     */
    private void countDown(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                expiredSecond--;
                if(expiredSecond>0){
                    countDown();
                }else {
                    isReget = true;
                }
            }
        },1000);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown tick so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        mToast.cancelToast();
    }
}
