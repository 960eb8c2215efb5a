/*
 * Asks the server to recover the password for an account typed into a single field. The complete
 * button sends the request only when the text passes both ToolUtil.checkString and
 * ToolUtil.isEmail; otherwise it shows a tip string. The account goes in a one-entry map to
 * AppClient.findPassword with a ProgressSubscriber. The cancel button just finishes the activity.
 */
package com.norribex.dt_96_english;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.util.LogUtil;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgetActivity extends BaseActivity {
	@BindView(R.id.forget_account)
	EditText accountEt;
	ToastUtil mToastUtil;
	/**
	 * Read from the field at click time and consumed by getPasswordFromNet.
	 */
	String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_layout);
		ButterKnife.bind(this);
		mToastUtil = new ToastUtil(this);
	}

	@OnClick({ R.id.foregent_complete, R.id.register_cancel })
	public void onForgetClick(View view) {
		switch (view.getId()) {
		case R.id.foregent_complete:
			account = accountEt.getText().toString();
			if (ToolUtil.checkString(account) && ToolUtil.isEmail(account)) {
				getPasswordFromNet();
			} else {
				mToastUtil.showTextShort(getResources().getString(R.string.forgetActivity_account_tip));
			}
			break;
		case R.id.register_cancel:
			finish();
			break;

		}
	}

	private void getPasswordFromNet() {
		ProgressSubscriber<String> subscriber = new ProgressSubscriber<String>(this, true, mToastUtil, false) {
			@Override
			public void onNext(String t) {
				// The base class's onNext runs before the log and toast.
				super.onNext(t);
				LogUtil.e("findpassword", t);
				// Unlike the feedback screen, success leaves this screen open; the user leaves
				// with cancel or back.
				mToastUtil.showTextLong(getResources().getString(R.string.forgetActivity_success));
			}
		};
		Map<String, String> map = new HashMap<>();
		map.put("mobile", account);
		AppClient.getInstance().findPassword(this, subscriber, map);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still showing, so it does not outlive the screen.
		if (mToastUtil != null)
			mToastUtil.cancelToast();
	}
}
