/*
 * Lets the user type feedback and send it to the server, then closes the screen on success. A text
 * watcher enables the commit button only while the field has content. A click on commit copies the
 * field into text, checks it with ToolUtil.checkString, and calls facebackRequest. That call
 * checks the network, shows the loading dialog, and hands the text with the current user id to
 * AppClient.faceback. The subscriber dismisses the dialog on both success and error, so each
 * request shows it exactly once.
 */
package com.norribex.dt_96_english;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norribex.bean.UserBean;
import com.norribex.network.ApiException;
import com.norribex.network.AppClient;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.dialog.LoadingDialog;
import com.norribex.util.LogUtil;
import com.norribex.util.NetWorkUtil;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;

import rx.Subscriber;

/**
 * 意见反馈
 */
public class FacebackActivity extends BaseActivity {
	/**
	 * Held so the anonymous TextWatcher can reach resources for the button colours; set in
	 * onCreate before the watcher is attached.
	 */
	private Context context;
	@BindView(R.id.faceback_cancel)
	TextView cancel;
	@BindView(R.id.faceback_commit)
	TextView commit;
	@BindView(R.id.faceback_et)
	EditText et;
	/**
	 * Captured at click time and read later by facebackRequest, so the request sends what the
	 * field held when commit was pressed.
	 */
	private String text;
	private ToastUtil mToast;
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faceback_layout);
		context = this;
		mLoadingDialog = new LoadingDialog(this);
		mToast = new ToastUtil(this);
		ButterKnife.bind(this);
		// Starts unclickable because the field starts empty; the watcher below is the only code
		// that enables it again.
		commit.setClickable(false);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any content, even only spaces, enables commit; ToolUtil.checkString at click
				// time is the second check.
				if(s!=null&&s.length()>0){
					commit.setTextColor(context.getResources().getColor(R.color.login_top_color));
					commit.setClickable(true);
				}else{
					commit.setTextColor(context.getResources().getColor(R.color.faceback_top_color_un));
					commit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@OnClick({ R.id.faceback_cancel, R.id.faceback_commit })
	public void onFacebackClick(View view) {
		switch (view.getId()) {
		case R.id.faceback_cancel:
			onBackPressed();
			break;
		case R.id.faceback_commit:
			text = et.getText().toString();
			if(ToolUtil.checkString(text)){
				facebackRequest();
			}else{
				mToast.showTextShort("反馈内容不能为空！");
			}
			break;
		}
	}

	private void facebackRequest() {
		// The network check comes before the dialog is shown, so an offline click never leaves the
		// dialog up.
		if(NetWorkUtil.isNetworkAvailable(this)){
			mLoadingDialog.show();
			Subscriber<String> subscriber = new Subscriber<String>() {
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					mLoadingDialog.dismiss();
					// An ApiException has its code logged with its message; any other throwable
					// has only its message logged and shown.
					if (e instanceof ApiException) {
						ApiException ex = (ApiException) e;
						LogUtil.e("updateicon 异常","code=" + ex.getCode() + "  ;message=" + ex.getMessage());
						mToast.showTextShort(ex.getMessage());
					} else {
						LogUtil.e("updateicon 异常",String.valueOf(e.getMessage()));
						mToast.showTextShort(e.getMessage());
					}
				}

				@Override
				public void onNext(String t) {
					// The reply body is not read; any onNext counts as success and closes the
					// screen.
					mLoadingDialog.dismiss();
					mToast.showTextShort("反馈成功！");
					finish();
				}
			};
			// Signed out, the feedback goes without a user id.
			UserBean user = GlobleUserInfo.getInstance().getBean();
			AppClient.getInstance().faceback(this, subscriber, user == null ? null : user.getUser_id(), text);
		}else{
			mToast.showTextShort("当前没有网络！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mToast.cancelToast();
		mToast = null;
	}
}
