/*
 * Shows the signed-in user's avatar and nickname and handles the account actions: changing the
 * avatar from the camera or gallery, editing nickname or password in RegisterOrForgetActivity, and
 * logging out. Taps go through onAccountClick. Camera, gallery and nickname results return to
 * onActivityResult under request codes 100, 200 and 1. bmpSourcePath carries the chosen image path
 * into updateIcon. updateIcon uploads it through AppClient and, on success, updates uBean, reloads
 * the avatar and posts a LeftBean event on RxBus.
 */
package com.norribex.dt_96_english;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norribex.bean.UserBean;
import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.dialog.ActionSheetDialog;
import com.norribex.ui.dialog.LoadingDialog;
import com.norribex.util.BitmapUtil;
import com.norribex.util.LogUtil;
import com.norribex.util.NetWorkUtil;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;
import com.norribex.util.event.LeftBean;
import com.norribex.util.event.RxBus;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户及用户信息管理
 */
public class AccountActivity extends BaseActivity {


    @BindView(R.id.account_unlogin)
    TextView unlogin;
    @BindView(R.id.account_icon_ll)
    RelativeLayout iconRl;
    @BindView(R.id.account_icon_imv)
    ImageView icon;
    @BindView(R.id.account_nickname_ll)
    RelativeLayout nicknameRl;
    @BindView(R.id.account_nickname_tv)
    TextView nickname;
    @BindView(R.id.account_password_ll)
    RelativeLayout passwordRl;
    Intent intent;
    private Context context;
    /**
     * Current user, read once in onCreate; updateIcon writes the new icon URLs into it.
     */
    private UserBean uBean ;
    private int type;
    private LoadingDialog mLoadingDialog;
    private boolean isSinaBind = false ;
    private boolean isWxBind = false ;
    private ActionSheetDialog mSheetDialog ;
    /**
     * Path of the image to upload, set by takePhotos before the camera starts or by the gallery
     * result.
     */
    private String bmpSourcePath ;
    private ToastUtil mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acount_layout);
        ButterKnife.bind(this);
        context = this ;
        mLoadingDialog = new LoadingDialog(this);
        mToast = new ToastUtil(this);

        // The lines below call uBean directly, so this screen expects GlobleUserInfo to hold a
        // user.
        uBean = GlobleUserInfo.getInstance().getBean();


        // The small icon URL is preferred and the full icon is the fallback. With neither, the
        // avatar view stays hidden until an upload succeeds.
        if (ToolUtil.checkString(uBean.getIcon_small()) || ToolUtil.checkString(uBean.getIcon())){
            String url = uBean.getIcon();
            if(ToolUtil.checkString(uBean.getIcon_small()))
                url = uBean.getIcon_small();
            Glide.with(this).//
                    load(url).
                    placeholder(R.drawable.account_icon).
                    error(R.drawable.account_icon).
                    bitmapTransform(new CropCircleTransformation(this)).
                    into(icon);
        }else{
            icon.setVisibility(View.GONE);
        }
        nickname.setText(uBean.getNickname());
    }

    @OnClick({R.id.account_icon_ll, R.id.account_nickname_ll, R.id.account_password_ll, R.id.account_unlogin,R.id.login_cancel})
    public void onAccountClick(View view) {
        switch (view.getId()) {
            case R.id.account_icon_ll:
                showPhotoChooseDialog();
                break;
            case R.id.account_nickname_ll:
                intent = new Intent(this,RegisterOrForgetActivity.class);
                intent.putExtra("type",ToolUtil.NICKNAME);
                // Request code 1 brings the edited nickname back through the info extra in
                // onActivityResult.
                startActivityForResult(intent,1);
                break;
            case R.id.account_password_ll:
                intent = new Intent(this,RegisterOrForgetActivity.class);
                intent.putExtra("type",ToolUtil.PASSWORD);
                // Started without a result, so nothing on this screen refreshes when the password
                // screen returns.
                startActivity(intent);
                break;
            case R.id.account_unlogin:
                // The server logout is attempted only when a network is available. Local prefs and
                // user info are cleared in every case before returning to MainActivity.
                if (NetWorkUtil.isNetworkAvailable(this)){
                    AppClient.getInstance().unLogin(uBean.getUser_id());
                }
                DTPrefs.getInstance().reset();
                GlobleUserInfo.getInstance().reset();
                startActivity(new Intent(this,MainActivity.class));
                finish();
                break;
            case R.id.login_cancel:
                onBackPressed();
                break;
        }
    }

    /**
     * 底部选择弹窗
     */
    private void showPhotoChooseDialog() {
        // The sheet is built once with camera and gallery items and reused on later taps.
        if(mSheetDialog == null    )
        {
            mSheetDialog = new ActionSheetDialog(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(getResources().getString(R.string.accountActivity_dialog_camera), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    takePhotos();
                                }
                            })
                    .addSheetItem(getResources().getString(R.string.accountActivity_dialog_gallry), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    openPhotos();
                                }
                            });
            mSheetDialog.showComment(1);
        }else
            mSheetDialog.showComment(0);
    }

    /**
     * 拍照
     */
    protected void takePhotos() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The same file name is used for every capture, and any earlier capture is deleted first
        // so the path holds only the new image.
        bmpSourcePath = BitmapUtil.getRealFilePath(this,"DT_96/userIcon","userIcon.jpg");

        File file = new File(bmpSourcePath);

        if(file.exists()){
            file.delete();
        }

        file = new File(bmpSourcePath);

        // The camera app writes to this content URI; the authority must match a FileProvider
        // declared by the app.
        Uri uri = FileProvider.getUriForFile(context, "com.norribex.dt_96.fileprovider",file);
        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        i.putExtra(ToolUtil.Camera, "Camrea");
        startActivityForResult(i, 100);

    }

    /**
     * 打开相册
     */
    protected void openPhotos() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*"); // 查看类型
        // Request 200: the returned content URI is resolved to a file path in onActivityResult.
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, leaving the avatar and nickname as they were.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 200 :
                    Uri uri = data.getData();
                    bmpSourcePath = BitmapUtil.getRealPathFromURI(this,uri);
                    // A URI that cannot be resolved to a path yields null and skips the upload.
                    if(bmpSourcePath!=null){
                        LogUtil.e("相册地址",bmpSourcePath);
                        updateIcon();
                    }
                    break;
                case 100 :
                    // Relies on the bmpSourcePath set in takePhotos before the camera started.
                    if(ToolUtil.checkString(bmpSourcePath)){
                        LogUtil.e("拍照地址",bmpSourcePath);
                        updateIcon();
                    }
                    break;
                case 1 ://修改昵称
                    nickname.setText(data.getStringExtra("info"));
                    break;
            }
        }
    }

    /**
     * 修改图标头像接口
     */
    private void updateIcon(){

        ProgressSubscriber<String> subscriber = new ProgressSubscriber<String>(this,true,mToast){
            @Override
            public void onNext(String s) {
                if(ToolUtil.checkString(s)){
                    LogUtil.e("修改图片11",s);
                    try {
                        JSONObject object = new JSONObject(s);
                        // Both keys must be in the response. A missing key throws JSONException,
                        // which is only printed; if icon_small is the one missing, the icon field
                        // has already been changed.
                        uBean.setIcon(object.getString("icon"));
                        uBean.setIcon_small(object.getString("icon_small"));
                        // Shows the view that onCreate hid for users who had no avatar.
                        if(icon.getVisibility() == View.GONE ){
                            icon.setVisibility(View.VISIBLE);
                        }
                        Glide.with(context).
                                load(uBean.getIcon_small()).
                                diskCacheStrategy(DiskCacheStrategy.ALL).
                                placeholder(R.drawable.user_icon).
                                error(R.drawable.user_icon).
                                bitmapTransform(new CropCircleTransformation(context)).
                                into(icon);
                        // Posts LeftBean(1) so that RxBus subscribers can react to the new avatar.
                        RxBus.getDefault().post(new LeftBean(1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


        };
        // Uploads the file at bmpSourcePath for the current user; the subscriber above receives
        // the server's JSON string.
        AppClient.getInstance().updateUserIcon(this,subscriber,uBean.getUser_id(),bmpSourcePath);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any toast still showing so that it does not outlive the screen.
        if(mToast != null){
            mToast.cancelToast();
        }
    }
}
