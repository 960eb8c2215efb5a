/*
 * Drives the measuring screen for a Bluetooth air-quality device: it shows the latest temperature,
 * humidity, AQI, PM2.5 and PM10 readings, starts and stops single, monitor and camera-based scene
 * runs, and charts recorded readings by day, week or month. Button clicks in onMeasureClick toggle
 * the device through BleLibClass.startOrStopDevice and set the shared flags isStart, first and
 * type. The host pushes each device reading into setMeasureData, which updates the views according
 * to type. A reading with status 207 ends the run, and its values are then either appended through
 * handleMeasureData (saved to CemDb, charted and uploaded when logged in) or written over the last
 * stored entry. getDateInfo derives the three date-range labels that measureDataTime shows for the
 * selected chart span.
 */
package com.norribex.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norribex.bean.NoteContentDetailBean;
import com.norribex.bluetooth.BleLibClass;
import com.norribex.database.CemDb;
import com.norribex.dt_96_english.LoginActivity;
import com.norribex.dt_96_english.R;
import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.cemcamera.CameraDialog;
import com.norribex.ui.myview.AqiView;
import com.norribex.ui.myview.BaselineView;
import com.norribex.ui.myview.ChartTimeTool;
import com.norribex.ui.myview.ChartViewPager;
import com.norribex.ui.myview.EnumTimeType;
import com.norribex.util.LogUtil;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;
import com.norribex.util.event.LeftBean;
import com.norribex.util.event.RxBus;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasureFragment extends RxFragment {
    @BindView(R.id.measure_time_tv)
    TextView time;
    @BindView(R.id.measure_normal_bt)
    TextView measureNormal;
    @BindView(R.id.measure_scene_bt)
    TextView measureScene;
    @BindView(R.id.measure__temperature_tv)
    TextView temprature;
    @BindView(R.id.measure__humidity_tv)
    TextView humidity;
    @BindView(R.id.measure__pm2_tv)
    BaselineView pm2_5;
    @BindView(R.id.measure__pm1_tv)
    BaselineView pm10;
    @BindView(R.id.measure_aqi_tv)
    TextView aqi;
    @BindView(R.id.measure_location_tv)
    TextView location;
    @BindView(R.id.id_measure_day)
    TextView measureDay;
    @BindView(R.id.id_measure_week)
    TextView measureWeek;
    @BindView(R.id.id_measure_month)
    TextView measureMonth;
    @BindView(R.id.measure_data_time)
    TextView measureDataTime;
    @BindView(R.id.measure_data_list)
    TextView measureDataList;
    @BindView(R.id.measure_main_content)
    RelativeLayout main_content;
    @BindView(R.id.measure_cloud1)
    ImageView cloud;
    @BindView(R.id.measure_bird)
    ImageView bird;
    @BindView(R.id.measure_unlogin)
    RelativeLayout unlogin;
    @BindView(R.id.id_title_bt)
    ImageView toggle;
    /**
     * Supplies the readings for both the date-label listener and the data-list screen, through
     * getChartViewData.
     */
    @BindView(R.id.measure_chart_viewpager)
    ChartViewPager mViewPager;//自定义图标控件
    @BindView(R.id.measure_aqi_imv_icon)
    AqiView aqiImv;
    @BindView(R.id.measure_bluetooth_state)
    TextView bluetoothState;
    @BindView(R.id.measure_control)
    TextView control;
    @BindView(R.id.measure_normal)
    TextView normal;
    @BindView(R.id.id_title_location)
    TextView location_tv;
    /**
     * These three animators stay null until initBgAnimator runs; onResume, onPause and
     * onDestroyView test animatorSet for null for that reason.
     */
    ObjectAnimator birdAnimator;
    ObjectAnimator cloudAnimator;
    AnimatorSet animatorSet;
    /**
     * Set by setCompleteLocation; passed to the camera dialog when a scene run starts and attached
     * to readings saved while logged in.
     */
    private String completeAddress;
    private BleLibClass mBleLibClass;  //蓝牙操作类
    /**
     * True while a device run is believed active. Clicks, sceneMeasure and every incoming reading
     * set it; a status-207 reading or dismissing the camera dialog clears it.
     */
    private boolean isStart = false;  //是否开始测量
    /**
     * Cleared when the camera dialog is dismissed mid-run, so the final scene reading is not
     * handed to the dialog; reset to true after each scene status-207 reading.
     */
    private boolean isSave = true;  //是否保存数据
    private AnimationDrawable birdDrawable;
    private Context context;
    /**
     * Readings recorded during this fragment's life, in arrival order. The last element's
     * time_created decides between appending and overwriting, and the whole list is re-sent to the
     * chart after each change.
     */
    private List<NoteContentDetailBean> measureDatas;
    private View view;
    /**
     * 0 for day, 1 for week, 2 for month; it picks which of dayInfo, weekInfo and monthInfo the
     * time label shows.
     */
    private int chartPositon=0;
    private CameraDialog mCameraDialog;
    /**
     * Records whether the in-run button labels have already been applied. setMeasureData applies
     * them once, even when the run was started from the device itself rather than from the button.
     */
    private boolean first=false;
    private String user_id;
    private CemDb cemDb;
    /**
     * Mirrors the result of checkIsLogin; gates scene measurement and the upload in
     * handleMeasureData.
     */
    private boolean currentLogin=false;
    private ToastUtil mToast;
    private String dayInfo;//当天时间信息
    private String weekInfo;   //周时间信息
    private String monthInfo;  //月时间信息
    private DataFragment dataFragment;  //获取数据fragment
    private int type=1;  //测量类型  0 正在单次测量  1 正在监控测量  2 是场景测量
    private int currentMeasureType=1;  //场景测量前的测量类型

    /**
     * Attaches an empty argument bundle; no arguments are read back.
     */
    public static MeasureFragment newInstance() {
        MeasureFragment fragment = new MeasureFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mToast = new ToastUtil(getActivity());
        if (GlobleUserInfo.getInstance().getBean()!=null){
            user_id=GlobleUserInfo.getInstance().getBean().getUser_id();
            LogUtil.e("measureFragment","user_id="+user_id);
        }
        cemDb= CemDb.getDb();
         view = inflater.inflate(R.layout.fragment_measure_layout, container, false);
        ButterKnife.bind(this, view);
        context = getActivity();
        mBleLibClass= BleLibClass.getInstance();
        // Must follow ButterKnife.bind, because it changes the unlogin view and the measureScene
        // view.
        checkIsLogin();
        pm2_5.setInfo(95, 90, "0", 1);
        pm10.setInfo(95, 24, "0", 2);
        //动态设置主内容高度
        this.main_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)main_content.getLayoutParams(); //取控件main_content当前的布局参数
                // Main content fills the screen minus 80dp and the status bar; e.g. on a 1920px
                // screen where dpToPx gives 240 and the status bar is 72, the height is
                // 1920-240-72 = 1608.
                linearParams.height = ToolUtil.SCREENHEIGHT-ToolUtil.dpToPx(context,80)-ToolUtil.getStatusBarHeight(context);
                main_content.setLayoutParams(linearParams);  //使设置好的布局参数应用到控件main_content
                // Removing the listener makes this run once. Without it, setLayoutParams would
                // trigger another layout pass and the listener would fire again each time.
                main_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        time.setText(ToolUtil.getCurrentTime(System.currentTimeMillis()));
        measureDatas=new ArrayList<>();
        // Fills dayInfo, weekInfo and monthInfo from the current time in milliseconds before the
        // day label is shown.
        getDateInfo(System.currentTimeMillis());
        measureDataTime.setText(dayInfo);
        mViewPager.setOnChartViewTimeListener(new ChartViewPager.OnChartViewTimeListener() {
            @Override
            public void onChartTime(int type) {
                // The labels follow the first reading the chart currently holds; its time_created
                // is in seconds, hence the multiplication by 1000. The parameter type shadows the
                // type field.
                NoteContentDetailBean bean=mViewPager.getChartViewData().get(0);
                getDateInfo(bean.getTime_created()*1000);
                if (type==0){
                    measureDataTime.setText(dayInfo);
                }else  if (type==1){
                    measureDataTime.setText(weekInfo);
                }else  if (type==2){
                    measureDataTime.setText(monthInfo);
                }
            }
        });
        return view;
    }

    /**
     * Takes milliseconds. The day label is built from seconds (time/1000), while the week and
     * month labels join the first and last Date of ChartTimeTool's range with "～". Both ranges
     * must be non-empty for get(0) to work.
     */
    private void getDateInfo(long time){
         dayInfo=ToolUtil.getShowTime(time/1000);
            List<Date> weeks=  ChartTimeTool.getInstance().getCurrentTime(EnumTimeType.Week,new Date(time));
            weekInfo=ToolUtil.getShowTime(weeks.get(0))+"～"+ToolUtil.getShowTime(weeks.get(weeks.size()-1));
            List<Date> months=  ChartTimeTool.getInstance().getCurrentTime(EnumTimeType.Mouth,new Date(time));
            monthInfo=ToolUtil.getShowTime(months.get(0))+"～"+ToolUtil.getShowTime(months.get(months.size()-1));
    }
    /**
     * Casts the bird's drawable to AnimationDrawable, so the bird view must hold a frame
     * animation. Both animators loop forever and play together until onPause or onDestroyView
     * cancels them.
     */
    public void initBgAnimator() {
        //初始化动画
        birdDrawable = (AnimationDrawable) bird.getDrawable();
        birdDrawable.start();
        // The bird drifts from its place to 30dp past the right screen edge while rising 120dp,
        // over 20 s with easing.
        PropertyValuesHolder translationX =  PropertyValuesHolder.ofFloat("translationX", 0f,ToolUtil.dpToPx(context,30)+ToolUtil.SCREENWIDTH);
        PropertyValuesHolder translationY =  PropertyValuesHolder.ofFloat("translationY", 0f,ToolUtil.dpToPx(context,-120));
        birdAnimator=ObjectAnimator.ofPropertyValuesHolder(bird,translationX,translationY);
        birdAnimator.setDuration(20000);
        birdAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        birdAnimator.setRepeatCount(ValueAnimator.INFINITE);
        birdAnimator.setRepeatMode(ValueAnimator.RESTART);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)cloud.getLayoutParams(); //取控件cloud当前的布局参数
        // The cloud is made twice the screen width and slid left by one screen width. For example,
        // on a 1080px screen a 2160px image moves from 0 to -1080 over 70 s, and the loop restarts
        // from 0.
        linearParams.width = ToolUtil.SCREENWIDTH*2;
        cloud.setLayoutParams(linearParams);  //使设置好的布局参数应用到控件cloud
        cloudAnimator=ObjectAnimator.ofFloat(cloud, "translationX", 0f, -ToolUtil.SCREENWIDTH);
        cloudAnimator.setDuration(70000);
        cloudAnimator.setInterpolator(new LinearInterpolator());
        cloudAnimator.setRepeatCount(ValueAnimator.INFINITE);
        cloudAnimator.setRepeatMode(ValueAnimator.RESTART);
        animatorSet=new AnimatorSet();
        animatorSet.playTogether(birdAnimator,cloudAnimator);
        animatorSet.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the background animation that onPause cancelled; the animators begin again from
        // their start values.
        if (animatorSet!=null&&!animatorSet.isStarted()){
            animatorSet.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animatorSet!=null&&animatorSet.isStarted()){
            animatorSet.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the set means onResume after a new view is created does not restart animators
        // that still target the old views.
        if (animatorSet!=null){
            animatorSet.cancel();
            animatorSet=null;
        }
    }

    /**
     * 判断用户是否登录 未登录 置灰场景测量
     */
    public  void checkIsLogin(){
        if (DTPrefs.getInstance().getIsLogin()&&GlobleUserInfo.getInstance().getBean()!=null){
            currentLogin=true;
            unlogin.setVisibility(View.GONE);
            user_id=GlobleUserInfo.getInstance().getBean().getUser_id();
            measureScene.setTextColor(Color.WHITE);
        }else {
            currentLogin=false;
            unlogin.setVisibility(View.VISIBLE);
            user_id=null;
            measureScene.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * 注册点击
     * @param view
     */
    @OnClick({R.id.id_measure_day,R.id.id_measure_week,R.id.id_measure_month,R.id.measure_normal_bt,R.id.measure_data_list,
            R.id.measure_normal,R.id.measure_control,R.id.measure_scene_bt,R.id.measure_unlogin,R.id.id_title_bt})
    public void onMeasureClick(View view){
        switch (view.getId()){
            case R.id.id_measure_day: //切换到天测量
                if (chartPositon!=0){
                    chartPositon=0;
                    resetBackground();
                    measureDataTime.setText(dayInfo);  //修改时间信息
                    measureDay.setBackgroundResource(R.color.chartButton);
                    mViewPager.setType(EnumTimeType.Day,0);
                }
                break;
            case R.id.id_measure_week: //切换到周测量
                if (chartPositon!=1){
                    chartPositon=1;
                    resetBackground();
                    measureDataTime.setText(weekInfo);
                    measureWeek.setBackgroundResource(R.color.chartButton);
                    mViewPager.setType(EnumTimeType.Week,1);
                }
                break;
            case R.id.id_measure_month: //切换到月测量
                if (chartPositon!=2){
                    chartPositon=2;
                    resetBackground();
                    measureDataTime.setText(monthInfo);
                    measureMonth.setBackgroundResource(R.color.chartButton);
                    mViewPager.setType(EnumTimeType.Mouth,2);
                }
                break;
            // Needs a connected device. While a run is active and type is not 1, the click is
            // ignored, so only a monitor run can be stopped here. For example, with type 1 and
            // isStart false, a first click sets isStart and first, shows the stop label and
            // toggles the device; a second click clears both flags and toggles it again.
            case R.id.measure_normal_bt:
                if (mBleLibClass.isConnect()) {
                    if (isStart&&type!=1){
                        return;
                    }
                    if (isStart){
                        isStart=false;
                        first=false;
                        if (type==0){
                            measureNormal.setText(context.getResources().getString(R.string.measureFragment_normal_measure));
                        }else {
                            measureNormal.setText(context.getResources().getString(R.string.measureFragment_monitor_start));
                            measureScene.setBackgroundResource(R.drawable.measure_shape);
                        }
                    }else {
                        isStart=true;
                        first=true;
                        if (type==0){
                            measureNormal.setText(context.getResources().getString(R.string.measureFragment_measuring));
                            measureNormal.setBackgroundResource(R.drawable.measure_shape_unpress);
                        }else {
                            measureNormal.setText(context.getResources().getString(R.string.measureFragment_monitor_stop));
                        }
                        measureScene.setBackgroundResource(R.drawable.measure_shape_unpress);
                    }
                     // One toggle per accepted click, sent after the flags and labels change, so
                     // the UI and the device flip together.
                     mBleLibClass.startOrStopDevice();
                }else {
                    Toast.makeText(context,context.getResources().getString(R.string.measureFragment_measure_tip),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.measure_data_list:
                // Opens the data list over the chart with the readings the chart currently holds.
                // The back-stack entry lets back pop it, and isHandle reports whether it is
                // showing.
                dataFragment = DataFragment.newInstance(mViewPager.getChartViewData());
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.measure_container,dataFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.measure_unlogin: //用户登录页面
                Intent intent=new Intent(context,LoginActivity.class);
                context.startActivity(intent);
                break;
            case R.id.measure_scene_bt: //场景测量
                // A scene run needs login, no active run, a connected device and camera
                // permission. Without permission a request is made, and onRequestPermissionsResult
                // starts the run once it is granted.
                if (currentLogin){
                    if (!isStart){
                        if (mBleLibClass.isConnect()){
                            if (isPermissionGranted(Manifest.permission.CAMERA,3)){
                                //调起相机
                                sceneMeasure();
                            }
                        }else {
                            mToast.showTextShort(context.getResources().getString(R.string.measureFragment_measure_tip));
                        }
                    }
                }else {
                    mToast.showTextShort(context.getResources().getString(R.string.measureFragment_measure_scene_tip));
                }
                break;
            case R.id.id_title_bt:
                // Publishes a LeftBean on the shared RxBus; the subscribers decide what happens.
                RxBus.getDefault().post(new LeftBean(true));
                break;
            case R.id.measure_control:
                // Switching between single and monitor mode is allowed only while idle, and only
                // when the mode actually changes.
                if (!isStart&&type!=1){
                    type=1;
                    measureNormal.setText(context.getResources().getString(R.string.measureFragment_monitor_start));
                    normal.setBackgroundResource(R.drawable.measure_left_shape_normal);
                    control.setBackgroundResource(R.drawable.measure_right_shape_press);
                }
                break;
            case R.id.measure_normal:   //设置单次测量
                if (!isStart&&type!=0){
                    type=0;
                    measureNormal.setText(context.getResources().getString(R.string.measureFragment_normal_measure));
                    normal.setBackgroundResource(R.drawable.measure_left_shape);
                    control.setBackgroundResource(R.drawable.measure_right_shape);
                }
                break;
        }
    }


    /**
     * The camera dialog is created once and reused; later calls run checkCamera on it instead. Its
     * dismiss listener stops a run that is still active and sets isSave to false, so the final
     * reading is not saved. The previous type is kept in currentMeasureType, and setMeasureData
     * restores it on status 207.
     */
    private void sceneMeasure(){
        if (mCameraDialog==null){
            mCameraDialog=new CameraDialog(context,this);
            mCameraDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isStart){
                        isStart=false;
                        isSave=false;
                        mBleLibClass.startOrStopDevice();
                    }
                    mCameraDialog.setEmptyData();
                }
            });
        }else {
            mCameraDialog.checkCamera();
        }
         currentMeasureType=type;  //保存当前测量状态
        type=2;
        // startOrStopDevice toggles the device, so this starts a run. Callers reach this only
        // while isStart is false. The run counts as started at once, so closing the dialog before
        // its first frame stops it too.
        if (mBleLibClass.isConnect()){
            isStart=true;
            mBleLibClass.startOrStopDevice();
        }
        // Passes the address only when ToolUtil.checkString accepts it; otherwise the dialog keeps
        // whatever location it already had.
        if (ToolUtil.checkString(completeAddress)){
            mCameraDialog.setlocation(completeAddress);
        }
        mCameraDialog.show();
    }

    /**
     * 查看是否得到权限
     * @param permission
     * @param requestCode　请求码
     * @return
     */
    protected boolean isPermissionGranted(String permission, int requestCode){
        int result = getActivity().checkSelfPermission(permission);
        if (result != PackageManager.PERMISSION_GRANTED){//如果没有权限则申请
            requestPermissions(new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3){  //相机权限
            // An interrupted request answers with no results, which counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Checks again that no run is active and the device is connected, because either
                // may have changed while the system permission dialog was open.
                if (!isStart&&mBleLibClass.isConnect()){
                    sceneMeasure();
                }
            }else {
                mToast.showTextShort(context.getResources().getString(R.string.permission_camera));
            }
        }
    }

    /**
     * Clears all three span buttons so that only the one highlighted next is marked.
     */
    private void resetBackground(){
        measureDay.setBackground(null);
        measureWeek.setBackground(null);
        measureMonth.setBackground(null);
    }

    /**
     * 设置完整地址
     */
    public void setCompleteLocation(String string){
            completeAddress=string;
    }
    /**
     * An argument rejected by checkString leaves that view's previous text in place.
     */
    public void setLocation(String address_title,String address){
        if (ToolUtil.checkString(address_title)){
            location_tv.setText(address_title);
        }
        if (ToolUtil.checkString(address))
            location.setText(address);  //具体地址显示
    }

    /**
     * 设置蓝牙设备的测量数据
     * @param bean
     */
    public void setMeasureData(NoteContentDetailBean bean){
        //判断获取到的时间
        if ((bean.getTime_created() !=0)&&!ToolUtil.getShowTime(bean.getTime_created()).equals(dayInfo)){
            LogUtil.e("测试时间","dayinfo="+dayInfo+"  ;current="+bean.getTime_created());
            getDateInfo(bean.getTime_created()*1000);
            if (chartPositon==0){
                measureDataTime.setText(dayInfo);  //修改时间信息
            }else  if (chartPositon==1){
                measureDataTime.setText(weekInfo);
            }else  if (chartPositon==2){
                measureDataTime.setText(monthInfo);
            }
        }
         // Any incoming reading means the device is running, so isStart is set even when the run
         // began on the device rather than from a button.
         isStart=true;
         if (type==0){  //单次测量
             if (!first){
                 first=true;
                 measureNormal.setText(context.getResources().getString(R.string.measureFragment_measuring));
                 measureNormal.setBackgroundResource(R.drawable.measure_shape_unpress);
                 measureScene.setBackgroundResource(R.drawable.measure_shape_unpress);
             }
             // Status 207 marks the end of a single run. The display and the record change only
             // when both PM values are non-zero, since zero is treated as no reading.
             if (bean.getStatusCode() == 207) {  //测量结束
                 if (bean.getPm2p5()!=0&&bean.getPm10()!=0){
                     time.setText(bean.getDate());
                     humidity.setText(context.getResources().getString(R.string.measureFragment_humity, String.valueOf(bean.getHumidity())) + "%");
                     temprature.setText(context.getResources().getString(R.string.measureFragment_temp, String.valueOf(bean.getTemperature())));
                     aqi.setText(String.valueOf(bean.getAqi()));
                     aqiImv.setAqi(bean.getAqi());
                     pm2_5.setContent(String.valueOf(bean.getPm2p5()));
                     pm10.setContent(String.valueOf(bean.getPm10()));
                 }
                 isStart=false;
                 first=false;
                 measureNormal.setText(context.getResources().getString(R.string.measureFragment_normal_measure));
                 measureNormal.setBackgroundResource(R.drawable.measure_shape);
                 measureScene.setBackgroundResource(R.drawable.measure_shape);
                 if (bean.getPm2p5()!=0&&bean.getPm10()!=0){
                     // A later time_created appends a new entry; an equal or earlier one
                     // overwrites the last entry's values, refreshes the chart and persists the
                     // change with update. For example, with the last entry at 500, a reading at
                     // 500 overwrites it and one at 560 is appended.
                     if (measureDatas.size()>0){
                         if (bean.getTime_created()>measureDatas.get(measureDatas.size()-1).getTime_created()){
                             LogUtil.e("测试","1111111111111111111111111");
                             handleMeasureData(bean);
                         }else {
                             NoteContentDetailBean lastBean=measureDatas.get(measureDatas.size()-1);
                             lastBean.setPm2p5(bean.getPm2p5());
                             lastBean.setPm10(bean.getPm10());
                             lastBean.setHumidity(bean.getHumidity());
                             lastBean.setTemperature(bean.getTemperature());
                             lastBean.setAqi(bean.getAqi());
                             mViewPager.addDatas(measureDatas);
                             lastBean.update(lastBean.getId());
                         }
                     }else {
                         LogUtil.e("测试","222222222222222222222222");
                         handleMeasureData(bean);
                     }
                 }
             }
         }else if (type==1) { //监控测量
             if (!first){
                 first=true;
                 measureNormal.setText(context.getResources().getString(R.string.measureFragment_monitor_stop));
                 measureScene.setBackgroundResource(R.drawable.measure_shape_unpress);
             }
             LogUtil.e("监控测试数据","11111111111111111111111");
             if (bean.getPm2p5()!=0&&bean.getPm10()!=0){
                 time.setText(bean.getDate());
                 humidity.setText(context.getResources().getString(R.string.measureFragment_humity, String.valueOf(bean.getHumidity())) + "%");
                 temprature.setText(context.getResources().getString(R.string.measureFragment_temp, String.valueOf(bean.getTemperature())));
                 aqi.setText(String.valueOf(bean.getAqi()));
                 aqiImv.setAqi(bean.getAqi());
                 pm2_5.setContent(String.valueOf(bean.getPm2p5()));
                 pm10.setContent(String.valueOf(bean.getPm10()));
             }
             if (bean.getStatusCode() == 207){
                 isStart=false;
                 first=false;
                 measureNormal.setText(context.getResources().getString(R.string.measureFragment_monitor_start));
                 measureScene.setBackgroundResource(R.drawable.measure_shape);
                 if (bean.getPm2p5()!=0&&bean.getPm10()!=0){
                     if (measureDatas.size()>0){
                         if (bean.getTime_created()>measureDatas.get(measureDatas.size()-1).getTime_created()){
                             handleMeasureData(bean);
                         }else {
                             LogUtil.e("测试","更新数据了!");
                             NoteContentDetailBean lastBean=measureDatas.get(measureDatas.size()-1);
                             lastBean.setPm2p5(bean.getPm2p5());
                             lastBean.setPm10(bean.getPm10());
                             lastBean.setHumidity(bean.getHumidity());
                             lastBean.setTemperature(bean.getTemperature());
                             lastBean.setAqi(bean.getAqi());
                             mViewPager.addDatas(measureDatas);
                             lastBean.update(lastBean.getId());
                         }
                     }else {
                         handleMeasureData(bean);
                     }
                 }
             }
         }else if (type==2){  //场景测量
             //数据解析 相机页面刷新数据
             if (bean.getPm2p5()!=0&&bean.getPm10()!=0){
                 time.setText(bean.getDate());
                 humidity.setText(context.getResources().getString(R.string.measureFragment_humity, String.valueOf(bean.getHumidity())) + "%");
                 temprature.setText(context.getResources().getString(R.string.measureFragment_temp, String.valueOf(bean.getTemperature())));
                 aqi.setText(String.valueOf(bean.getAqi()));
                 aqiImv.setAqi(bean.getAqi());
                 pm2_5.setContent(String.valueOf(bean.getPm2p5()));
                 pm10.setContent(String.valueOf(bean.getPm10()));
             }
             if (bean.getStatusCode()==207){
                 type=currentMeasureType;
                 isStart=false;
                 mCameraDialog.setStop(true);
                 if (isSave){  //表示当前测量需要保存数据
                     LogUtil.e("scene测量","1111111111111111111111111111");
                     bean.setUser_id(user_id);
                     bean.setAddress(completeAddress);
                     mCameraDialog.setMeasureData(bean);
                 }
                 isSave=true;
             }else {
                 LogUtil.e("scene测量","222222222222222222222222");
                 bean.setUser_id(user_id);
                 bean.setAddress(completeAddress);
                 mCameraDialog.setMeasureData(bean);
             }
         }
    }

    /**
     * 处理测量数据
     * @param bean
     */
    private void handleMeasureData(NoteContentDetailBean bean){
        if (currentLogin){ //登录
            LogUtil.e("测试","3333333333333333333333333");
            bean.setSure(true);
            bean.setCacheFlag(1);
            bean.setFlag(0);
            bean.setUser_id(user_id);
            bean.setAddress(completeAddress);
            CemDb.getDb().saveTmp(bean);  //本地保存缓存数据
            measureDatas.add(bean);
            mViewPager.addDatas(measureDatas);
            testUploadData(bean);
        }else {
            LogUtil.e("测试","444444444444444444444444444444");
            bean.setSure(true);
            bean.setCacheFlag(1);
            bean.setFlag(0);
            bean.setAddress(" ");
            CemDb.getDb().saveTmp(bean);  //本地保存缓存数据
            measureDatas.add(bean);
            mViewPager.addDatas(measureDatas);
        }
    }

    /**
     * 上传测量数据
     */
    private void testUploadData(final NoteContentDetailBean data){
        JSONObject object = new JSONObject();
        try {
            object.put("user_id",data.getUser_id());
            object.put("time_created", (int) data.getTime_created());
            LogUtil.e("测试上传","上传时间"+(int)data.getTime_created());
            object.put("tz","Asia/Shanghai");
            object.put("pm2.5",data.getPm2p5());
            object.put("pm10",data.getPm10());
            object.put("temperature",data.getTemperature());
            object.put("t_unit",data.getT_unit());
            object.put("humidity",data.getHumidity());
            object.put("aqi",data.getAqi());

            object.put("position",  " ");
            String temp = object.toString();
            LogUtil.e("测试",temp);
            ProgressSubscriber subscriber=new ProgressSubscriber<String>(getActivity(),false,mToast) {
                    @Override
                    public void onNext(String s) {
                        if (ToolUtil.checkString(s)){
                            LogUtil.e("上传数据成功",s);
                            try {
                                JSONObject object = new JSONObject(s);
                                String event_id=object.getString("event_id");
                                data.setEvent_id(event_id);
                                data.setFlag(1);
                                CemDb.getDb().updateTmp(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                };
            AppClient.getInstance().uploadMeasureData(this,subscriber,temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * dataFragment stays null until the data list is first opened, so call this only after
     * isHandle() returns true.
     */
    public void handleOnBack() {
        dataFragment.handleOnBack();
    }


    /**
     * True only when the data list exists and is still attached; once it is popped from the back
     * stack, isAdded becomes false.
     */
    public boolean isHandle() {
        if (dataFragment!=null&&dataFragment.isAdded()){
            return true;
        }
        return false;
    }


    /**
     * Forwards to the chart pager's startChart.
     */
    public void startChartView(){
        mViewPager.startChart();
    }

    /**
     * Shows the given connection text as is.
     */
    public void setBlueToothState(String state){
        bluetoothState.setText(state);
    }
}
