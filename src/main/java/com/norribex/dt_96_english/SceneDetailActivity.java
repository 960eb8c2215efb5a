/*
 * Shows one scene note passed in the "info" intent extra: the author's avatar, a background photo,
 * air-quality and weather readings, the location, the time, and the like and comment counts.
 * onCreate reads the NoteBean, initData splits it into content, detail and user beans and fills
 * the views, and only then subscribes to RxBus for LoginBean events, whose handler reads
 * contentBean. Clicks go through onSceneDetailClick, which opens another screen or, when no user
 * is logged in, sends the user to LoginActivity. Liking and deleting call AppClient with
 * ProgressSubscriber callbacks that update the shared bean and post LeftBean events, and onDestroy
 * ends the subscription.
 */
package com.norribex.dt_96_english;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.norribex.bean.NoteBean;
import com.norribex.bean.NoteContentBean;
import com.norribex.bean.NoteContentDetailBean;
import com.norribex.bean.UserBean;
import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.dialog.ActionSheetDialog;
import com.norribex.ui.dialog.ShareDialog;
import com.norribex.ui.myview.AqiView;
import com.norribex.util.LogUtil;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;
import com.norribex.util.event.LeftBean;
import com.norribex.util.event.LoginBean;
import com.norribex.util.event.RxBus;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import rx.Subscription;
import rx.functions.Action1;

public class SceneDetailActivity extends BaseActivity {
    @BindView(R.id.scene_detail_top_back)
    TextView topBack;
    @BindView(R.id.scene_detail_top_icon)
    ImageView topIcon;
    @BindView(R.id.scene_detail_top_share)
    ImageView shareIcon;
    @BindView(R.id.scene_detail_imv)
    ImageView sceneDetailBg;
    //PM2.5
    @BindView(R.id.scene_detail_pm2_tv)
    TextView sceneDetailPM25;
    //PM10
    @BindView(R.id.scene_detail_pm10_tv)
    TextView sceneDetailPM10;

    @BindView(R.id.scene_detail_aqi_tv)
    TextView sceneDetailAqi;
    @BindView(R.id.scene_detail_aqi_imv_icon)
    AqiView sceneDetailAqiIcon;
    @BindView(R.id.scene_detail__humidity_tv)
    TextView sceneDetailHumidity;
    @BindView(R.id.scene_detail_location_tv)
    TextView sceneDetailLocation;
    @BindView(R.id.scene_detail_temperature_tv)
    TextView sceneDetailTemperatrue;
    @BindView(R.id.scene_detail_time_tv)
    TextView sceneDetailTime;
    @BindView(R.id.scene_detail_comment_ll)
    LinearLayout commentLl;
    @BindView(R.id.scene_detail_comment_icon)
    ImageView commentIcon;
    @BindView(R.id.scene_detail_comment_tv)
    TextView commentNum;
    @BindView(R.id.scene_detail_praise_ll)
    LinearLayout praiseLl;
    @BindView(R.id.scene_detail_praise_icon)
    ImageView praiseIcon;
    @BindView(R.id.scene_detail_praise_icon_tv)
    TextView praiseNum;
    @BindView(R.id.scene_content_bg)
    RelativeLayout contentBackground;

    /**
     * The note received in the intent. initData takes contentBean, detailBean and uBean from it
     * once, so contentBean is the same object as bean.getNote_content(), and a change made through
     * either one is seen by both.
     */
    private NoteBean bean;
    private NoteContentBean contentBean;
    private NoteContentDetailBean detailBean;
    private UserBean uBean;
    private ToastUtil mToastUtil;
    private boolean loggedIn = false;
    /**
     * Held so onDestroy can unsubscribe from the LoginBean stream.
     */
    private Subscription rxSubscription;
    private Bitmap bmp, smallBmp;
    /**
     * Built on first use in showShareDialog and reused after that; setLoginSuccess also updates it
     * when it already exists.
     */
    private ShareDialog mShareDialog;
    private ActionSheetDialog mSheetDialog;
    private int type = 1;
    /**
     * Id of the logged-in user from GlobleUserInfo, or null when it holds no user bean; it is
     * compared with the note author's id to decide whether the share dialog, which leads to
     * deletion, is offered.
     */
    private String loginUserId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_detail_layout);
        ButterKnife.bind(this);



        if (getIntent() != null) {
            // The typed getSerializableExtra overload exists only from API level 33; older
            // versions use the untyped call with a cast.
            if (Build.VERSION.SDK_INT >= 33) {
                bean = getIntent().getSerializableExtra("info", NoteBean.class);
            } else {
                bean = ((NoteBean) getIntent().getSerializableExtra("info"));
            }
            LogUtil.e("sceneDetailActivity传递的bean",bean.toString());
        }
        // initData must run before the subscription below, because the handler reads contentBean,
        // which initData assigns.
        initData();
        //注册rxbus,监听登录状态和评论数的变化
        rxSubscription = RxBus.getDefault()
                .toObservable(LoginBean.class)
                .subscribe(new Action1<LoginBean>() {
                    @Override
                    public void call(LoginBean loginBean) {
                        // One LoginBean can carry a login flag, a note id with a comment count, or
                        // both; each part is handled on its own.
                        if (loginBean != null) {
                            if (loginBean.isLogin()) {
                                setLoginSuccess();
                            }
                            if (ToolUtil.checkString(loginBean.getNode_id())) {
                                // Only events for this note change the count. For example, an
                                // event with this note's id and comment size 5 sets comments_count
                                // to 5, shows "5" and reposts the count as a LeftBean for other
                                // screens.
                                if (loginBean.getNode_id().equals(contentBean.getNote_id())) {
                                    // 评论数有变化，需要更新当前界面显示
                                    contentBean.setComments_count(loginBean.getCommentSize());
                                    commentNum.setText(String.valueOf(contentBean.getComments_count()));
                                    RxBus.getDefault().post(new LeftBean(contentBean.getNote_id(), 1, false, contentBean.getComments_count(), 0));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fills every view from the beans; when bean is null it only creates the toast helper and
     * reads the login flag, so the views keep their layout values.
     */
    private void initData() {
        mToastUtil = new ToastUtil(this);
        // loggedIn records the login state when the screen opens. setLoginSuccess can later set
        // it to true; this class never sets it back to false.
        if (DTPrefs.getInstance().getIsLogin()) {
            loggedIn = true;
        }

        if (bean != null) {
            contentBean = bean.getNote_content();
            detailBean = contentBean.getContent_detail();
            uBean = bean.getUser();
            if (GlobleUserInfo.getInstance().getBean() != null) {
                loginUserId = GlobleUserInfo.getInstance().getBean().getUser_id();
            }

            String icon = null;
            // The avatar prefers the small icon and falls back to the full one. With neither, icon
            // stays null and Glide shows user_icon, which is both the placeholder and the error
            // image.
            if (ToolUtil.checkString(uBean.getIcon_small())) {
                icon = uBean.getIcon_small();
            } else if (ToolUtil.checkString(uBean.getIcon())) {
                icon = uBean.getIcon();
            }
            Glide.with(this)
                    .load(icon)
                    .placeholder(R.drawable.user_icon)
                    .error(R.drawable.user_icon)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .into(topIcon);
            //顶部背景图片
            String imgUrl = null;
            // Unlike the avatar, the background prefers the full image over the small one;
            // empty_photo shows when neither is set or loading fails.
            if (ToolUtil.checkString(detailBean.getImage())) {
                imgUrl = detailBean.getImage();
            } else if (ToolUtil.checkString(detailBean.getImage_small())) {
                imgUrl = detailBean.getImage_small();
            }
            Glide.with(this)
                    .load(imgUrl)
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .centerCrop()
                    .into(sceneDetailBg);
            sceneDetailPM25.setText(String.valueOf(detailBean.getPm2p5()));
            sceneDetailPM10.setText(String.valueOf(detailBean.getPm10()));
            sceneDetailAqi.setText(String.valueOf(detailBean.getAqi()));
            // The AQI appears twice, as a number and in the AqiView, which gets the raw value.
            sceneDetailAqiIcon.setAqi(detailBean.getAqi());
            // A percent sign is appended after the formatted resource text, so a humidity of 45
            // shows as that text built around "45", followed by "%".
            sceneDetailHumidity.setText(this.getResources().getString(R.string.measureFragment_humity, String.valueOf(detailBean.getHumidity())) + "%");
            sceneDetailTemperatrue.setText(this.getResources().getString(R.string.measureFragment_temp, String.valueOf(detailBean.getTemperature())));
            // The location keeps its layout text when the position fails checkString.
            if (ToolUtil.checkString(detailBean.getPosition())) {
                sceneDetailLocation.setText(detailBean.getPosition());
            }

            // Multiplying by 1000L makes the product a long, so a value such as 1,500,000,000
            // becomes 1,500,000,000,000 without int overflow.
            sceneDetailTime.setText(ToolUtil.getCurrentTime(detailBean.getTime_created() * 1000L));


            //显示点赞的图片和数字
            if (contentBean.isLiked()) {
                praiseIcon.setBackgroundResource(R.drawable.praise);
            }
            praiseNum.setText(String.valueOf(contentBean.getLike_count()));
            commentNum.setText(String.valueOf(contentBean.getComments_count()));
        }
    }


    /**
     * Bound to eight views. The three comment views share one branch, while the praise row and the
     * praise icon react differently.
     */
    @OnClick({R.id.scene_detail_top_back, R.id.scene_detail_top_icon, R.id.scene_detail_top_share,
            R.id.scene_detail_comment_ll, R.id.scene_detail_comment_tv, R.id.scene_detail_comment_icon,
            R.id.scene_detail_praise_ll, R.id.scene_detail_praise_icon})
    public void onSceneDetailClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.scene_detail_top_back:
                finish();
                break;
            //用户的头像
            case R.id.scene_detail_top_icon:
                Intent userIntent = new Intent(SceneDetailActivity.this, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", bean.getUser());
                userIntent.putExtras(bundle);
                startActivity(userIntent);
                break;
            //分享
            case R.id.scene_detail_top_share:
                showShareDialog();
                break;
            case R.id.scene_detail_comment_icon:
            case R.id.scene_detail_comment_ll:
            case R.id.scene_detail_comment_tv:
                // When logged in, opens CommentActivity with the whole note and type 0. Otherwise
                // it sets the GlobleUserInfo type to 3 and opens LoginActivity with intentType 1,
                // the same redirect used by both praise branches.
                if (loggedIn) {
                    Intent intent = new Intent(SceneDetailActivity.this, CommentActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("info", bean);
                    intent.putExtras(b);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                } else {
                    GlobleUserInfo.getInstance().setType(3);
                    Intent i = new Intent(SceneDetailActivity.this, LoginActivity.class);
                    i.putExtra("intentType", 1);
                    startActivity(i);
                }
                break;
            case R.id.scene_detail_praise_ll:
                if (loggedIn) {
                    // The row opens the like list only when there is at least one like; with a
                    // count of 0 the tap does nothing.
                    if (bean.getNote_content().getLike_count() > 0) {
                        praiseIntent();
                    }
                } else {
                    GlobleUserInfo.getInstance().setType(3);
                    Intent i = new Intent(SceneDetailActivity.this, LoginActivity.class);
                    i.putExtra("intentType", 1);
                    startActivity(i);
                }
                break;
            case R.id.scene_detail_praise_icon:
                if (loggedIn) {
                    // The icon likes the note when it is not yet liked. Once the note is liked,
                    // the icon acts like the row and opens the like list when the count is above
                    // 0.
                    if (!bean.getNote_content().isLiked()) {
                        publishPraise();
                    } else {
                        if (bean.getNote_content().getLike_count() > 0) {
                            praiseIntent();
                        }
                    }
                } else {
                    GlobleUserInfo.getInstance().setType(3);
                    Intent i = new Intent(SceneDetailActivity.this, LoginActivity.class);
                    i.putExtra("intentType", 1);
                    startActivity(i);
                }
                break;
        }
    }

    private void showShareDialog() {
        // The dialog appears only for a logged-in user who wrote this note. When loginUserId is
        // null, equals returns false and the tap does nothing.
        if (loggedIn) {
            if (bean.getUser().getUser_id().equals(loginUserId)) {
                if (mShareDialog == null) {
                    mShareDialog = new ShareDialog(SceneDetailActivity.this).builder();
                    mShareDialog.setOnButtonClickListener(new ShareDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, int position) {
                            mShareDialog.dismiss();
                            // Every button dismisses the dialog; only position 4 goes on to the
                            // delete sheet.
                            if (position == 4) {
                                showDeleteDialog();
                            }
                        }
                    });
                }
                mShareDialog.show();
            }
        }
    }

    private void showDeleteDialog() {
        // The sheet is built once with two items, the red one running deleteScene. The first
        // display passes 1 to showComment and later displays pass 0.
        if (mSheetDialog == null) {
            mSheetDialog = new ActionSheetDialog(SceneDetailActivity.this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(this.getResources().getString(R.string.sceneDetailActivity_deleteDialog_title),
                            ActionSheetDialog.SheetItemColor.GRAY, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                }
                            })
                    .addSheetItem(this.getResources().getString(R.string.sceneDetailActivity_deleteDialog_content),
                            ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    deleteScene();
                                }
                            });
            mSheetDialog.showComment(1);
        } else {
            mSheetDialog.showComment(0);
        }
    }

    /**
     * Sends a delete request for this note as loginUserId. On success it posts a LeftBean with the
     * note id and true, then closes the screen; errors are left to ProgressSubscriber's own
     * handling.
     */
    private void deleteScene() {
        ProgressSubscriber subscriber = new ProgressSubscriber<String>(this, true, mToastUtil, false) {
            public void onNext(String s) {
                super.onNext(s);
                RxBus.getDefault().post(new LeftBean(contentBean.getNote_id(), 0, true, 0, 0));
                finish();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };
        LogUtil.e("user_id", loginUserId + "  ;note_id" + contentBean.getNote_id());
        AppClient.getInstance().deleteScene(this, subscriber, loginUserId, contentBean.getNote_id());
    }

    //打开点赞列表页面(type为1)
    private void praiseIntent() {
        Intent intent = new Intent(SceneDetailActivity.this, CommentActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("info", bean);
        intent.putExtras(b);
        intent.putExtra("type", 1);
        startActivity(intent);

    }

    /**
     * Sends a like for this note with the user id, the note id and the note's type. This
     * subscriber gets null where deleteScene passes the toast helper.
     */
    private void publishPraise() {
        ProgressSubscriber subscriber = new ProgressSubscriber<String>(this, true, null) {
            public void onNext(String s) {
                super.onNext(s);
                //修改点赞状态和点赞数量
                bean.getNote_content().setLiked(true);
                // Marks the shared note liked and raises its count by one, e.g. 3 becomes 4.
                // Because this object is contentBean, the RxBus handler sees the same state.
                bean.getNote_content().setLike_count(bean.getNote_content().getLike_count() + 1);
                praiseNum.setText("" + bean.getNote_content().getLike_count());
                praiseIcon.setBackgroundResource(R.drawable.praise);
                //通知其他界面点赞数有变化
                LogUtil.e("rxbus", "ssssssssssssssssssssssssssssssssss");
                // Tells other screens about the like with the note id, 2 and a change of 1.
                RxBus.getDefault().post(new LeftBean(contentBean.getNote_id(), 2, false, 0, 1));
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        };

        AppClient.getInstance().praise(this, subscriber, loginUserId, contentBean.getNote_id(), contentBean.getType());


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mToastUtil != null) {
            mToastUtil.cancelToast();
        }
        //反注册RxBus
        if (rxSubscription != null) {
            rxSubscription.unsubscribe();
        }
    }

    /**
     * Called by the RxBus handler when a LoginBean reports a login. It refreshes loginUserId and,
     * if the share dialog already exists and this user wrote the note, calls setViewVisible on it.
     */
    public void setLoginSuccess() {
        loggedIn = true;
        if (GlobleUserInfo.getInstance().getBean() != null) {
            loginUserId = GlobleUserInfo.getInstance().getBean().getUser_id();
        }
        if (mShareDialog != null) {
            if (bean.getUser().getUser_id().equals(loginUserId)) {
                mShareDialog.setViewVisible();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
