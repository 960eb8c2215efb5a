/*
 * Splash screen that tries an automatic sign-in from saved preferences before opening
 * MainActivity. With a network, a saved mobile login type, and a stored account and password, it
 * sends those credentials through AppClient.login. Without a network, or with no saved login type,
 * it marks the user signed out and opens MainActivity after 2000 ms; a mobile login type with a
 * missing account or password does the same. A good reply is parsed into a UserBean, kept in
 * GlobleUserInfo and the database, and MainActivity opens at once. A failed or empty reply clears
 * the signed-in flag and opens MainActivity after 500 ms.
 */
package com.norribex.dt_96_english;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norribex.bean.UserBean;
import com.norribex.database.CemDb;
import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.util.GsonUtils;
import com.norribex.util.LogUtil;
import com.norribex.util.NetWorkUtil;
import com.norribex.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity {
	private Context context;
	private DTPrefs mPrefs;

	/**
	 * Created with the activity, so the delayed runnables posted by startMain run on the main
	 * thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_layout);
		mPrefs = DTPrefs.getInstance();
		context = this;
		// A login type above zero means LoginActivity saved one after an earlier sign-in.
		if (NetWorkUtil.isNetworkAvailable(this) && mPrefs.getLoginType() > 0) {
			if (mPrefs.getLoginType() == ToolUtil.TYPE_MOBILE) {
				if (ToolUtil.checkString(mPrefs.getAccount()) && ToolUtil.checkString(mPrefs.getPassword())) {
					Map<String, String> map = new HashMap<>();
					map.put("login_name", mPrefs.getAccount());
					// The saved password is the MD5 hash that LoginActivity stored, so this sends
					// the same value a manual login sends.
					map.put("password", mPrefs.getPassword());
					networkLogin(map);
				} else {
					mPrefs.saveIsLogin(false);
					startMain(2000);
				}
			}
		} else {
			mPrefs.saveIsLogin(false);
			startMain(2000);
		}
	}

	private void startMain(int delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, MainActivity.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack, so back from MainActivity does
				// not return here.
				finish();
			}
		}, delay);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void networkLogin(Map<String, String> map) {
		ProgressSubscriber<String> subscriber = new ProgressSubscriber<String>(this, false, null) {
			@Override
			public void onError(Throwable e) {
				mPrefs.saveIsLogin(false);
				// The shorter delay than the offline path means a failed sign-in opens
				// MainActivity sooner.
				startMain(500);
			}

			@Override
			public void onNext(String t) {
				if (ToolUtil.checkString(t)) {
					LogUtil.e("自动登录成功", t);
					mPrefs.saveIsLogin(true);
					GlobleUserInfo.getInstance().setLoginType(mPrefs.getLoginType());
					try {
						JSONObject obj = new JSONObject(t);
						if (obj.has("user")) {
							UserBean bean = GsonUtils.gsonToBean(obj.getString("user"), UserBean.class);
							// user_id, status and data_timestamp are read from the top-level
							// object, not from "user"; a missing key throws JSONException, which
							// the catch turns into onError.
							bean.setUser_id(obj.getString("user_id"));
							bean.setStatus(obj.getInt("status"));
							bean.setData_timestamp(obj.getInt("data_timestamp"));
							bean.setFlag(1);
							GlobleUserInfo.getInstance().setBean(bean);
							CemDb.getDb().saveOrUpdateUserBean(bean);
						}
						// MainActivity opens even when the reply has no "user" key; only the user
						// record is skipped.
						Intent intent = new Intent(context, MainActivity.class);
						startActivity(intent);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
						onError(e);
					}
				} else {
					// An empty reply fails the sign-in as an error does.
					onError(null);
				}
			}
		};
		AppClient.getInstance().login(this, subscriber, map, mPrefs.getLoginType());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
