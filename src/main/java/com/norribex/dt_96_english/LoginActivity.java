/*
 * Signs the user in with an account and password, or sends them on to registration or password
 * recovery. Before calling AppClient.login, the login click requires both fields to be non-empty
 * and the password to have at least six characters, and it sends the MD5 of the password. A
 * non-empty reply with a user record is saved to the database and GlobleUserInfo. The same record,
 * the credentials and the login type go to DTPrefs, which LoadingActivity reads for the next
 * automatic sign-in. The next step depends on intentType from the launching intent: 0 opens
 * MainActivity, and 1 posts RxBus events.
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

import com.norribex.bean.UserBean;
import com.norribex.database.CemDb;
import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.dialog.LoadingDialog;
import com.norribex.util.GsonUtils;
import com.norribex.util.LogUtil;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;
import com.norribex.util.event.LeftBean;
import com.norribex.util.event.LoginBean;
import com.norribex.util.event.RxBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	@BindView(R.id.login_cancel)
	TextView loginCancel;
	@BindView(R.id.login_account)
	EditText loginAccount;
	@BindView(R.id.login_password)
	EditText loginPassword;
	@BindView(R.id.login_login)
	TextView login;
	@BindView(R.id.login_register)
	TextView loginRegister;
	@BindView(R.id.login_forget_password)
	TextView loginForget;
	/**
	 * Reused for both the register and forget-password navigation.
	 */
	Intent intent;
	private ToastUtil mToast;
	/**
	 * Set to TYPE_MOBILE by the login click before the request; read both by the login call and by
	 * the reply handler.
	 */
	private int type = 0;
	/**
	 * Kept as typed so the reply handler can save them after success; the password is hashed again
	 * when saved.
	 */
	private String account;
	private String password;
	private LoadingDialog mLoadingDialog;
	//从登陆界面跳转界面时候，结果返回类型，0指回主界面，1指返回菜单选择页面
	private int intentType=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		ButterKnife.bind(this);
		// Stays 0 when the extra is absent, so a plain launch returns to MainActivity.
		if(getIntent()!=null&&getIntent().hasExtra("intentType")){
			intentType=getIntent().getIntExtra("intentType", 0);
		}
		mToast = new ToastUtil(this);
		mLoadingDialog = new LoadingDialog(this);
	}

	@OnClick({ R.id.login_cancel, R.id.login_account, R.id.login_password, R.id.login_login, R.id.login_register,
			R.id.login_forget_password })
	public void onLoignClick(View view) {
		switch (view.getId()) {
		case R.id.login_cancel:
			onBackPressed();

			break;

		// Clicks on the two input fields do nothing; they are bound only because their ids appear
		// in @OnClick.
		case R.id.login_account:
			break;
		case R.id.login_password:
			break;
		case R.id.login_login:
			type = ToolUtil.TYPE_MOBILE;
			account = loginAccount.getText().toString();
			password = loginPassword.getText().toString();
			if (!ToolUtil.checkString(account)) {
				mToast.showTextShort(getResources().getString(R.string.loginActivity_account_hint));
				return;
			}
			if (!ToolUtil.checkString(password)) {
				mToast.showTextShort(getResources().getString(R.string.loginActivity_password_hint));
				return;
			}
			// Checked on the raw text before hashing; for example, "12345" has length 5 and is
			// rejected with the short-password hint.
			if (password.length() < 6) {
				mToast.showTextShort(getResources().getString(R.string.loginActivity_password_hint_short));
				return;
			}
			Map<String, String> map = new HashMap<>();
			map.put("login_name", account);
			map.put("password", ToolUtil.md5Encode(password));
			networkLogin(map);
			break;
		case R.id.login_register:// 注册
			intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("type", ToolUtil.REGISTER);
			startActivity(intent);
			break;
		case R.id.login_forget_password:// 忘记密码
			intent = new Intent(this, ForgetActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 联网登陆
	 */
	private void networkLogin(Map<String, String> map) {
		ProgressSubscriber<String> subscriber = new ProgressSubscriber<String>(this, true, mToast) {
			@Override
			public void onNext(String t) {
				// An empty reply neither navigates nor finishes; the screen stays as it was.
				if (ToolUtil.checkString(t)) {
					LogUtil.e("登录成功", t);
					try {
						JSONObject obj = new JSONObject(t);
						// Set before the "user" check, so it changes even when the reply carries
						// no user record.
						GlobleUserInfo.getInstance().setLoginType(type);
						if (obj.has("user")) {
							UserBean bean = GsonUtils.gsonToBean(obj.getString("user"), UserBean.class);
							bean.setUser_id(obj.getString("user_id"));
							bean.setStatus(obj.getInt("status"));
							bean.setData_timestamp(obj.getInt("data_timestamp"));
							bean.setFlag(1);
							//更新数据库信息
							CemDb.getDb().saveOrUpdateUserBean(bean);
							//缓存中状态
							GlobleUserInfo.getInstance().setBean(bean);
							//本地账号信息
							DTPrefs.getInstance().saveUserId(bean.getUser_id());
							if (type == ToolUtil.TYPE_MOBILE){
								DTPrefs.getInstance().saveAccount(account);
								DTPrefs.getInstance().savePassword(ToolUtil.md5Encode(password));
							}
							// The login type and signed-in flag are saved only inside the "user"
							// branch, so a reply without a user record leaves DTPrefs unchanged
							// but still closes the screen.
							DTPrefs.getInstance().saveLoginType(type);
							DTPrefs.getInstance().saveIsLogin(true);
						}
						// Any intentType other than 0 or 1 just finishes the screen.
						if(intentType==0){
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							intent.putExtra("login", true);
							startActivity(intent);
						}else if(intentType==1){//通知左侧菜单已经登陆
							RxBus.getDefault().post(new LeftBean(true,1));
							RxBus.getDefault().post(new LoginBean(true));
						}
						// Runs for every intentType after a parsed reply.
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply goes to the base subscriber's onError.
						onError(e);
					}
				}
			}
		};
		AppClient.getInstance().login(this, subscriber, map, type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any visible toast so it does not remain after the screen is gone.
		mToast.cancelToast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
