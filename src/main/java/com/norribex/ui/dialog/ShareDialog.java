/*
 * Builds and shows a share sheet anchored to the bottom of the screen, with one share button and a
 * cancel button, and reports share clicks to a registered listener. builder() inflates the layout,
 * creates the Dialog and wires the clicks. It must therefore run before show, dismiss or
 * isShowing, which all use the dialog it creates.
 */
package com.norribex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.dt_96_english.R;
import com.norribex.util.ToolUtil;

public class ShareDialog {
	private Context context;
	private Dialog dialog;
	private Display display;
	private ImageView btn4;
	private TextView tv;
	private RelativeLayout deleteRl;
	private Button cancleButton;
	private boolean showDialog = false;
	private OnButtonClickListener onButtonClickListener;
	public ShareDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Returns this so construction can be chained, as in new ShareDialog(ctx).builder().show().
	 */
	public ShareDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.dia_share_layout, null);
	
		// 获取自定义Dialog布局中的控件
		btn4 = (ImageView) view.findViewById(R.id.share_btn4);
		tv = (TextView) view.findViewById(R.id.share_tv4);
		cancleButton = (Button) view.findViewById(R.id.cancel_btn);
		deleteRl = (RelativeLayout) view.findViewById(R.id.share_btn4_rl);
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The sheet's width comes from the app-wide ToolUtil.SCREENWIDTH pixel value, and the
		// gravity below pins the sheet to the bottom-left edge.
		lp.width = ToolUtil.SCREENWIDTH;// 设置宽度
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		// 设置各个控件的点击响应
		btn4.setOnClickListener(btnListener);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	
		return this;
	}

	/**
	 * Turns the clicked view into a number for the listener: share_btn4 gives 4 and any other id
	 * gives 1. Clicks are ignored while no listener is set.
	 */
	View.OnClickListener btnListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (onButtonClickListener != null) {
				int i = 0;
				switch (v.getId()) {
				case R.id.share_btn4:
					i = 4;
					break;

				default:
					i = 1;
					break;
				}
				onButtonClickListener.onButtonClick(v,i);
			}
		}
	};
	
	public interface OnButtonClickListener{
		public void onButtonClick(View v,int i);
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}
	

	/**
	 * showDialog only mirrors calls made through this class; isShowing asks the dialog itself
	 * instead.
	 */
	public void dismiss() {
		dialog.dismiss();
		showDialog = false;
	}

	public void show() {
		dialog.show();
		showDialog = true;
	}
	
	public boolean isShowing(){
	    return dialog.isShowing();
	}
	
	/**
	 * The null check makes this a no-op before builder() has found the views.
	 */
	public void setText(String str){
        if (tv!=null) {
            tv.setText(str);
        }
    }
	
	/**
	 * Uses INVISIBLE, so the row is hidden but still takes up its space in the layout.
	 */
	public void setViewGone(){
	    if (deleteRl!=null) {
	        deleteRl.setVisibility(View.INVISIBLE);
        }
	}
	public void setViewVisible(){
        if (deleteRl!=null) {
            deleteRl.setVisibility(View.VISIBLE);
        }
    }
	
}
