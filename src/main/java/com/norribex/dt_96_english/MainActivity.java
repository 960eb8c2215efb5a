/*
 * Hosts the app's main screen: three tab fragments (measure, scenes, project) under a bottom bar,
 * plus a sliding left menu whose views are built in code. After the views are bound, an RxBus
 * stream of LeftBean events toggles the menu, reruns the post-login setup, flags the user icon for
 * reload, or passes publish and scene results to the content fragment. Bluetooth and location
 * start only when every requested permission is granted, and both report into the measure
 * fragment. A delayed task pulls measurement data when the server holds newer data, then starts
 * the chart and uploads locally stored additions and deletions, writing the returned event ids
 * back into the local rows.
 */
package com.norribex.dt_96_english;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norribex.bean.NoteContentDetailBean;
import com.norribex.bean.UserBean;
import com.norribex.bluetooth.BleLibClass;
import com.norribex.bluetooth.BluetoothStateClass;
import com.norribex.bluetooth.obj.BaseLeyuDataObj;
import com.norribex.database.CemDb;
import com.norribex.fragment.ContentFragment;
import com.norribex.fragment.MeasureFragment;
import com.norribex.fragment.ProjectFragment;
import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.slidingmenu.LeftView;
import com.norribex.ui.slidingmenu.SlidingMenu;
import com.norribex.util.LogUtil;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;
import com.norribex.util.event.LeftBean;
import com.norribex.util.event.RxBus;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class MainActivity extends BaseActivity {

    private ToastUtil mToastUtil;

    @BindView(R.id.id_container)
    RelativeLayout rl;
    @BindView(R.id.id_bottom_first)
    RelativeLayout bottom_measure;
    @BindView(R.id.id_bottom_second)
    RelativeLayout bottom_content;
    @BindView(R.id.id_bottom_first_imv)
    ImageView firstImv;
    @BindView(R.id.id_bottom_first_tv)
    TextView firstTv;
    @BindView(R.id.id_bottom_second_imv)
    ImageView secondImv;
    @BindView(R.id.id_bottom_second_tv)
    TextView secondTv;
    @BindView(R.id.id_bottom_third_imv)
    ImageView thirdImv;
    @BindView(R.id.id_bottom_third_tv)
    TextView thirdTv;

    /**
     * Set to true one second after onCreate; onResume restarts a Bluetooth scan only once it is
     * true, so the onResume that directly follows creation never scans.
     */
    private boolean first = false;

    //侧滑菜单对象
    private SlidingMenu menu;
    //左侧菜单布局
    private LinearLayout leftContent;

    //测量和内容切换
    private int lastIndex = -1;
    /**
     * The three tab fragments are created on first selection and then only shown or hidden; after
     * recreation they are looked up again by tag in onCreate.
     */
    private MeasureFragment measureFragment;
    private ContentFragment contentFragment;
    private ProjectFragment projectFragment;
    /**
     * These tags are used both when a fragment is added and when it is found again after
     * recreation, so changing one breaks restoring that tab.
     */
    private String measureTag = "MeasureFragment";
    private String contentTag = "ContentFragment";
    private String projectTag = "ProjectFragment";
    private String curLocation = "未知";
    /**
     * Created in initLocation before any call to showLocation, which uses it from a worker thread.
     */
    private Geocoder geocoder;
    private LeftView leftView;
    /**
     * Stays null until every permission is granted, so onResume and onDestroy check it before use.
     */
    private BleLibClass mBleLibClass;

    /**
     * Built while the activity is constructed on the main thread, so posted runnables run there;
     * showLocation relies on this to return geocoder results to the UI.
     */
    private Handler mHandler = new Handler();

    /**
     * Set by an RxBus event with iconChange 1 and cleared in onResume after the menu icon is
     * reloaded, so one change causes one reload.
     */
    private boolean updateIcon = false;

    /**
     * Snapshot of the global user taken by syncMeasureData; the sync and upload callbacks read it
     * later, so it must be non-null whenever loadingChartView runs.
     */
    private UserBean gUserBean;

    /**
     * Kept so onDestroy can unsubscribe it if it is still active.
     */
    private Subscription rxSubscription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView so the bound views exist; the menu transformer and the tab
        // methods use them.
        ButterKnife.bind(this);

        initLeftMenu();

        ToolUtil.setScreen(this);
        mToastUtil = new ToastUtil(this);

        // The branches are tested in a fixed order: isOpen, then isLogin, then iconChange == 1,
        // then publishSuccess equal to "publish", then a non-empty note_id. Only the first match
        // is handled. For example, an event with both isOpen and isLogin true only toggles the
        // menu, and the post-login setup is skipped.
        rxSubscription = RxBus.getDefault().toObservable(LeftBean.class).compose(bindToLifecycle()).subscribe(new Action1<LeftBean>() {
            @Override
            public void call(LeftBean event) {

                LogUtil.e("rxbussss","11111111111111111111111111");

                if(event != null){


                    //左侧菜单开关
                    if(event.isOpen()){
                        menu.toggle();

                    }else{

                        //登录成功

                        if(event.isLogin()){

                            //初始化
                            initLoginData();

                        }else{

                            //登录成功个人信息返回
                            if(event.getIconChange() == 1){

                                //个人信息发生变化
                                updateIcon = true;

                            }else{

                                //发布成功
                                if(ToolUtil.checkString(event.getPublishSuccess()) && event.getPublishSuccess().equals("publish")){

                                    mToastUtil.showTextShort(getResources().getString(R.string.mainActivity_scene_success));

                                    if(contentFragment != null){
                                        // Makes the scene list reload so the newly published scene
                                        // shows up.
                                        contentFragment.autoRefresh();
                                    }

                                }else{

                                    //内容界面传回
                                    if(ToolUtil.checkString(event.getNote_id())){

                                        LogUtil.e("rxbussss","22222222222222222222222222222");

                                        contentFragment.handleReturnScene(event);
                                    }

                                }

                            }

                        }

                    }
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });

        // After recreation the FragmentManager has already restored the fragments. Linking the
        // fields to them by tag makes setTabSelection show them instead of adding a second copy of
        // each.
        if(savedInstanceState!= null){
            measureFragment = (MeasureFragment) getSupportFragmentManager().findFragmentByTag(measureTag);
            contentFragment = (ContentFragment) getSupportFragmentManager().findFragmentByTag(contentTag);
            projectFragment = (ProjectFragment) getSupportFragmentManager().findFragmentByTag(projectTag);
        }

        // lastIndex is still -1 here, so this call always runs and opens the measure tab.
        setTabSelection(0);

        // The tab transaction is committed asynchronously, so calls into the measure fragment and
        // the data sync are put off to a later main-thread message.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(measureFragment != null){
                    measureFragment.initBgAnimator();
                }

                //数据同步
                syncMeasureData();

            }
        },200);

        // Bluetooth and location setup happens only inside the permission callback, not directly
        // in onCreate.
        checkPermission();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                first = true;
            }
        },1000);

        hideSystemUi();

    }

    //隐藏系统虚拟键和状态栏(沉浸式)
    private void hideSystemUi() {
        // Hides both the navigation and status bars and lets the layout draw under them. With the
        // sticky immersive flag, a swipe shows the bars briefly and then they hide again by
        // themselves.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The two branches differ only in how image access is asked for: READ_MEDIA_IMAGES on API 31
     * and later, the storage group below that. Bluetooth, both location permissions and the camera
     * are requested in both.
     */
    private void checkPermission() {


        if(Build.VERSION.SDK_INT >= 31){
            //蓝牙
            XXPermissions.with(this)
                    .permission(Permission.Group.BLUETOOTH)
                    .permission(Permission.READ_MEDIA_IMAGES)
                    //定位
                    .permission(Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION)
                    .permission(Permission.CAMERA)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // all is true only when every requested permission was granted. On a
                            // partial grant neither Bluetooth nor location is started, and the
                            // empty onDenied leaves it that way until the activity is created
                            // again.
                            if (all) {

                                initBLE();

                                //初始化定位
                                initLocation();
                            }

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {

                        }
                    });
        }else{
            //蓝牙
            XXPermissions.with(this)
                    .permission(Permission.Group.BLUETOOTH)
                    .permission(Permission.Group.STORAGE)
                    //定位
                    .permission(Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION)
                    .permission(Permission.CAMERA)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {

                                initBLE();

                                //初始化定位
                                initLocation();
                            }

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {

                        }
                    });
        }



    }

    /**
     * Runs from the delayed task in onCreate, from onNewIntent after a login, and from the RxBus
     * login event. With no user it only starts the chart, so nothing is uploaded. With a user it
     * fetches first when needed, and every path then reaches loadingChartView.
     */
    private void syncMeasureData() {

        LogUtil.e("开始数据同步","1111111111111111111111");

        gUserBean = GlobleUserInfo.getInstance().getBean();
        if(gUserBean != null){

            LogUtil.e("开始数据同步","222222222222222222222222");

            //数据库获取记忆同步时间的
            UserBean ub = CemDb.getDb().getUserBean(gUserBean.getUser_id());
            // With no stored row, the bean keeps whatever last sync time it already carried.
            if(ub != null){
                gUserBean.setLastSyncTimeStamp(ub.getLastSyncTimeStamp());
            }

            //服务器数据最新的时间大于最后同步记录时间才能同步
            if(gUserBean.getData_timestamp() > gUserBean.getLastSyncTimeStamp()){

                LogUtil.e("开始数据同步","33333333333333333333333");

                //数据同步
                ProgressSubscriber<Boolean> progressSubscriber = new ProgressSubscriber<Boolean>(this,false,null){
                    @Override
                    public void onNext(Boolean response) {

                        // Only a true response moves the sync mark; the chart is started after
                        // either answer.
                        if(response){
                            //刷新界面以及更新userbean的同步时间
                            gUserBean.setLastSyncTimeStamp(gUserBean.getData_timestamp());
                            // Storing data_timestamp as the last sync time makes the next
                            // comparison equal, so the same data is not downloaded again. If the
                            // response is false, the old time is kept and the sync repeats next
                            // time. A user with no stored row gets one.
                            CemDb.getDb().saveOrUpdateUserBean(gUserBean);

                        }

                        //加载曲线
                        loadingChartView();

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The chart is started on failure too, so the measure screen does not
                        // depend on the sync succeeding.
                        super.onError(e);

                        //加载曲线
                        loadingChartView();
                    }
                };

                AppClient.getInstance().syncMeasureData(this, progressSubscriber, gUserBean.getUser_id(), gUserBean.getData_timestamp(), gUserBean.getLastSyncTimeStamp());

            }else{

                LogUtil.e("开始数据同步","44444444444444444444444");

                loadingChartView();
            }




        }else{

            LogUtil.e("未登录加载曲线","ssssssssssssssss");

            if(measureFragment != null){
                measureFragment.startChartView();
            }
        }
    }


    //加载曲线
    private void loadingChartView() {

        //打开绘制
        if(measureFragment != null){
            // Called only from the logged-in paths of syncMeasureData, so gUserBean is set. The
            // chart starts before the upload so drawing does not wait on the network.
            measureFragment.startChartView();
        }


        LogUtil.e("上传本地数据","111111111111111111111111");

        try {

            //准备好需要删除的
            List<NoteContentDetailBean> deleteBeans = CemDb.getDb().getTmpInfo(gUserBean.getUser_id(),2);
            //准备好还没上传的
            List<NoteContentDetailBean> unUploadBeans = CemDb.getDb().getUnloginTmpInfo(0);


            // No request is sent when both lists are empty. Otherwise the body holds "deleted",
            // "created" or both.
            if((deleteBeans != null && deleteBeans.size() > 0) || (unUploadBeans!= null && unUploadBeans.size() > 0)){

                LogUtil.e("上传本地数据","22222222222222222222222222222");

                final JSONObject jsonObject = new JSONObject();

                //删除
                if(deleteBeans != null && deleteBeans.size() > 0){

                    LogUtil.e("删除本地数据","3333333333333333333333333333");

                    JSONArray deleteArray = new JSONArray();

                    // Each deletion is sent as an object carrying only the record's event_id.
                    for(int i = 0;i < deleteBeans.size();i++){
                        JSONObject temp = new JSONObject();
                        temp.put("event_id",deleteBeans.get(i).getEvent_id());
                        deleteArray.put(temp);
                    }
                    jsonObject.put("deleted",deleteArray);

                    LogUtil.e("删除本地数据2222",jsonObject.toString());

                }

                //添加
                if(unUploadBeans != null && unUploadBeans.size() > 0){
                    LogUtil.e("上传本地数据","4444444444444444444444444444");

                    JSONObject addObject = new JSONObject();

                    // Records go into "created" under the keys "1", "2", "3" and so on, in list
                    // order. The reply is matched back to local rows by that position.
                    for(int i = 0; i < unUploadBeans.size();i++){
                        NoteContentDetailBean record = unUploadBeans.get(i);

                        JSONObject jo = new JSONObject();

                        jo.put("time_created",record.getTime_created());
                        // Every record is tagged with this same zone name, whatever the device's
                        // setting.
                        jo.put("tz","Asia/Shanghai");
                        jo.put("pm2.5",record.getPm2p5());
                        jo.put("pm10",record.getPm10());
                        jo.put("t_unit",record.getT_unit());
                        jo.put("humidity",record.getHumidity());
                        jo.put("temperature",record.getTemperature());
                        jo.put("aqi",record.getAqi());

                        // A record without an address is sent with an empty position rather than
                        // leaving the key out.
                        if(ToolUtil.checkString(record.getAddress())){
                            jo.put("position",record.getAddress());
                        }else{
                            jo.put("position","");
                        }

                        //序号从1开始
                        addObject.put(String.valueOf(i+1),jo);

                        LogUtil.e("上传本地数据1111",jo.toString());
                    }

                    jsonObject.put("created",addObject);

                    LogUtil.e("上传本地数据2222",jsonObject.toString());

                }


                ProgressSubscriber<String> progressSubscriber = new ProgressSubscriber<String>(this,false,null){
                    @Override
                    public void onNext(String response) {

                        // An empty response changes nothing locally, so the marked deletions and
                        // the unsent records stay as they are.
                        if(ToolUtil.checkString(response)){

                            LogUtil.e("本地客户端上传",response);

                            //上传成功后删除标记删除的
                            if(deleteBeans != null && deleteBeans.size() > 0){
                                for(int y = 0;y < deleteBeans.size();y++){
                                    // Local deletions happen only here, after the server answered,
                                    // so a failed request keeps the marked rows for a later
                                    // attempt.
                                    deleteBeans.get(y).delete();
                                }
                            }

                            //上传成功后刷新自己的event_id
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The event ids are expected two levels down, under
                                // created.created, as a map from the key that was sent to the new
                                // event id.
                                if(jsonObject.has("created") && ToolUtil.checkString(jsonObject.getString("created"))){
                                    JSONObject jo = jsonObject.getJSONObject("created");

                                    if(jo.has("created") && ToolUtil.checkString(jo.getString("created"))){

                                        JSONObject innerJo = jo.getJSONObject("created");

                                        Iterator<String> it = innerJo.keys();

                                        List<String> list = new ArrayList<>();

                                        while (it.hasNext()){
                                            list.add(it.next());
                                        }

                                        //数字大小排序(位数少的在前，位数相同按字符比较)
                                        Collections.sort(list, new Comparator<String>() {
                                            @Override
                                            public int compare(String a, String b) {
                                                // Sorting by length first puts the keys in numeric
                                                // order. For example, "1", "10", "2" becomes "1",
                                                // "2", "10", whereas plain string order would put
                                                // "10" before "2" and shift every later id onto the
                                                // wrong record.
                                                if(a.length() != b.length()){
                                                    return Integer.compare(a.length(), b.length());
                                                }
                                                return a.compareTo(b);
                                            }
                                        });

                                        LogUtil.e("当前list",list.toString());

                                        //添加数据和上传数据一致
                                        if(list.size() == unUploadBeans.size()){

                                            // Applied only when the reply has exactly one key per
                                            // sent record. Then the j-th sorted key belongs to
                                            // unUploadBeans[j], since key j+1 was built from index
                                            // j; otherwise no local row is changed.
                                            for(int j = 0;j < list.size();j++){

                                                // A row stored before login may have no user id, so
                                                // it is given the current user's id.
                                                if(!ToolUtil.checkString(unUploadBeans.get(j).getUser_id())){
                                                    unUploadBeans.get(j).setUser_id(gUserBean.getUser_id());
                                                }

                                                // Flag 1 marks the row as uploaded, and the new
                                                // event id lets a later deletion refer to it.
                                                unUploadBeans.get(j).setFlag(1);

                                                unUploadBeans.get(j).setEvent_id(innerJo.getString(list.get(j)));
                                                // Writes the changed row back by its local id.
                                                unUploadBeans.get(j).update(unUploadBeans.get(j).getId());
                                            }

                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                };

                // Sent without a progress dialog. The subscriber above does all the local cleanup,
                // and only after a non-empty reply.
                AppClient.getInstance().localUploadData(this,progressSubscriber,gUserBean.getUser_id(),1,jsonObject.toString());

            }


        }catch (Exception e){

        }


    }

    /**
     * Only logs the number of results; acting on the grants happens in the XXPermissions
     * callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogUtil.e("测试权限",grantResults.length+"");
    }

    /**
     * Uses the last known GPS fix first, then the last network fix. Without either, it asks for
     * one fresh fix. Runs only after the location permissions are granted.
     */
    private void initLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        geocoder = new Geocoder(this);
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last == null) {
            last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (last != null) {
            showLocation(last);
            return;
        }
        // No fix yet: one update from the provider that is on.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Network is picked when GPS is off. If that provider is off too, no request is made and
        // the location line stays unset.
        if (locationManager.isProviderEnabled(provider)) {
            // A null looper delivers the callback on the calling thread, here the main thread, and
            // only one update is delivered.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    showLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, null);
        }
    }

    //地址解析: the geocoder may ask the network, so it runs off the main thread; the short name
    // (locality) titles the measure screen, the address line goes to its location line and scenes.
    private void showLocation(final Location location) {
        // The geocoder lookup blocks, so it runs on a new thread; the result is posted back to the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most one address; an empty or null result leaves the screen
                    // unchanged.
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses == null || addresses.isEmpty()) {
                        return;
                    }
                    final Address address = addresses.get(0);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (measureFragment != null) {
                                // Falls back to the sub-locality when no locality is given. That
                                // can also be null, and it is passed on as it is.
                                String title = address.getLocality() != null ? address.getLocality() : address.getSubLocality();
                                measureFragment.setLocation(title, address.getAddressLine(0));
                                measureFragment.setCompleteLocation(address.getAddressLine(0));
                            }
                        }
                    });
                } catch (IOException e) {
                    // An IOException from the lookup is only logged, so the location text stays
                    // unset.
                    LogUtil.e("定位", String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Builds the left menu from LeftView and attaches it around the activity. The icon is loaded
     * last, once leftView exists.
     */
    private void initLeftMenu() {

        leftView = new LeftView(this);
        View leftMenu = leftView.getView();

        //菜单内容布局
        leftContent = leftView.getConentView();
        menu = new SlidingMenu(this);

        //设置透明度
        menu.setFadeDegree(0.4f);
        //设置触摸模式
        menu.setTouchModeAbove(0);
        //设置滑动宽度
        menu.setBehindOffsetRes(R.dimen.leftmenu_behind_width);

        menu.attachToActivity(this,0);

        //设置渐入渐出效果
        menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // For example, at percentOpen 0 the menu content is scaled 1.5 and the main
                // container 1.0. Fully open (1.0), the menu is at 1.0 and the container at 0.8
                // with alpha 0.8. Zero-length animators apply each value at once on every frame.
                float scale = 1.5f - (percentOpen*0.5f);
                ObjectAnimator.ofFloat(leftContent, "scaleX",scale).setDuration(0).start();
                ObjectAnimator.ofFloat(leftContent, "scaleY",scale).setDuration(0).start();

                float rl_scale = 1-(percentOpen*0.2f);

                //设置中心点
                ObjectAnimator.ofFloat(rl, "pivotX",0).setDuration(0).start();
                // The pivot is the left edge, halfway down, so the container shrinks toward its
                // left side.
                ObjectAnimator.ofFloat(rl, "pivotY",rl.getMeasuredHeight()/2).setDuration(0).start();


                //缩放
                ObjectAnimator.ofFloat(rl, "scaleX",rl_scale).setDuration(0).start();
                ObjectAnimator.ofFloat(rl, "scaleY",rl_scale).setDuration(0).start();

                //透明
                ObjectAnimator.ofFloat(rl, "alpha",rl_scale).setDuration(0).start();


            }

        });

        menu.setMenu(leftMenu);

        loadUserIcon();
    }

    /**
     * Takes the small icon when it is non-empty and the full icon otherwise. A logged-in user with
     * neither keeps the current image; with no user the default icon is set.
     */
    private void loadUserIcon() {
        //获取当前数据库的person
        UserBean person = GlobleUserInfo.getInstance().getBean();

        if(person != null){

            if(ToolUtil.checkString(person.getIcon_small())){
                leftView.setIcon(person.getIcon_small());
            }else{

                if(ToolUtil.checkString(person.getIcon())){
                    leftView.setIcon(person.getIcon());
                }

            }

        }else{
            leftView.setIcon();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases Bluetooth only if it was started, then closes the database. The subscription
        // was created in onCreate, so it is never null here.
        super.onDestroy();
        if(mBleLibClass != null){
            mBleLibClass.destroy();
        }

        CemDb.getDb().closeDb();

        if(!rxSubscription.isUnsubscribed()){
            rxSubscription.unsubscribe();
        }

        if(mToastUtil != null){
            mToastUtil.cancelToast();
        }


    }

    /**
     * The callback is set before initBLE so the init result reaches it. A successful init starts
     * scanning and shows the connecting state.
     */
    private void initBLE() {
        //蓝牙初始化
        mBleLibClass = BleLibClass.getInstance();

        //设置日志开关
        mBleLibClass.setEnableLog(false);

        mBleLibClass.setBlueCallback(new BleLibClass.BluetoothLeCallback() {
            @Override
            public void onInitState(boolean isInit) {

                if (isInit) { //初始化成功
                    LogUtil.e("测试扫描","11111111111111111111111111111111");
                    //开启扫描
                    mBleLibClass.startScanBleDevice();

                    if(measureFragment != null){
                        measureFragment.setBlueToothState(getResources().getString(R.string.mainActivity_bluetooth_connecting));
                    }

                }
            }

            @Override
            public void onConnectState(BluetoothStateClass bluetoothStateClass, String s) {
                // Open and Connecting show the same connecting text. Service only logs and leaves
                // the displayed state as it was.
                switch (bluetoothStateClass) {
                    case Connecting: //正在连接设备
                        LogUtil.e("蓝牙", "蓝牙正在连接。。。。。。。。。。。。。。。。");
                        if (measureFragment != null) {
                            measureFragment.setBlueToothState(getResources().getString(R.string.mainActivity_bluetooth_connecting));
                        }
                        break;

                    case Connected: //已经连接设备
                        LogUtil.e("蓝牙", "看空气已经连接设备。。。。。。。。。。。。。。。。");

                        if (measureFragment != null) {
                            measureFragment.setBlueToothState(getResources().getString(R.string.mainActivity_bluetooth_connected));
                        }
                        break;

                    case Disconnect: //蓝牙断开连接。
                        LogUtil.e("蓝牙", "蓝牙断开连接。。。。。。。。。。。。。。。。");
                        if (measureFragment != null) {
                            measureFragment.setBlueToothState(getResources().getString(R.string.mainActivity_bluetooth_disconnect));
                        }

                        break;

                    case Open: //蓝牙已经打开
                        LogUtil.e("蓝牙", "蓝牙正在连接设备。。。。。。。。。。。。。。。。");
                        if (measureFragment != null) {
                            measureFragment.setBlueToothState(getResources().getString(R.string.mainActivity_bluetooth_connecting));
                        }

                        break;

                    case Close: //蓝牙关闭
                        LogUtil.e("蓝牙", "蓝牙已经关闭。。。。。。。。。。。。。。。。");
                        if (measureFragment != null) {
                            measureFragment.setBlueToothState(getResources().getString(R.string.mainActivity_bluetooth_close));
                        }
                        break;

                    case Service: //获取到服务
                        LogUtil.e("蓝牙", "蓝牙获取到服务。。。。。。。。。。。。。。。。");
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onDataObject(BaseLeyuDataObj baseLeyuDataObj) {
                if (baseLeyuDataObj == null) {
                    return;
                }

                // Low-power objects are only logged. Data-mode objects are cast to
                // NoteContentDetailBean and passed to the measure screen as one reading.
                switch (baseLeyuDataObj.getDataObjMode()) {
                    case LowPowerObjMode:
                        LogUtil.e("电量数据wwww","1111111111111111111111111");
                        break;
                    case DataMode:

                        NoteContentDetailBean bean = (NoteContentDetailBean) baseLeyuDataObj;

                        LogUtil.e("测量数据qqqqq","2222222222222222222"+bean.toString());

                        measureFragment.setMeasureData(bean);
                        break;

                }
            }
        });

        //初始化
        mBleLibClass.initBLE(getApplicationContext());

    }

    @Override
    protected void onResume() {
        // Each resume can reload the menu icon once and restart scanning when Bluetooth is
        // initialized but not connected.
        super.onResume();

        LogUtil.e("onResume","tttttttttttttttttttttttttttttttttttt");

        if(updateIcon){
            LogUtil.e("修改图片","1111111111111111111111");
            loadUserIcon();
            updateIcon = false;
        }

        // Needs first, so this runs only on resumes more than a second after creation, and only
        // after permissions let initBLE run.
        if(first && mBleLibClass != null && mBleLibClass.isInit() && !mBleLibClass.isConnect()){

            LogUtil.e("测试扫描","22222222222222222222222222222222");

            mBleLibClass.startScanBleDevice();
        }


    }

    @OnClick({R.id.id_bottom_first, R.id.id_bottom_second, R.id.id_bottom_third})
    public void onMainClick(View v) {
        // The three bottom buttons map to tab indexes 0, 1 and 2.
        switch (v.getId()) {
            case R.id.id_bottom_first:
                setTabSelection(0);
                break;

            case R.id.id_bottom_second:
                setTabSelection(1);
                break;

            case R.id.id_bottom_third:

                setTabSelection(2);

                break;

        }
    }




    /**
     * 根据传入的index参数来设置选中的tab页。
     */
    private void setTabSelection(int index) {
        // Tapping the tab that is already selected does nothing. Otherwise every tab is reset to
        // grey and hidden, then the chosen one is highlighted and either added with its tag on
        // first use or shown again.
        if(lastIndex != index){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // 每次选中之前先清楚掉上次的选中状态和隐藏所有Fragment
            hideFragment(transaction);

            switch (index){
                case 0:
                    firstImv.setBackgroundResource(R.drawable.measure_icon_press);
                    firstTv.setTextColor(Color.parseColor("#09adf7"));
                    if(measureFragment ==null){
                        measureFragment = MeasureFragment.newInstance();
                        transaction.add(R.id.id_content,measureFragment,measureTag);
                    }else{
                        transaction.show(measureFragment);
                    }

                    break;
                case 1:
                    secondImv.setBackgroundResource(R.drawable.scene_icon_press);
                    secondTv.setTextColor(Color.parseColor("#09adf7"));
                    if(contentFragment ==null){
                        contentFragment = ContentFragment.newInstance();
                        transaction.add(R.id.id_content,contentFragment,contentTag);
                    }else{
                        transaction.show(contentFragment);
                    }
                    break;
                case 2:
                    thirdImv.setBackgroundResource(R.drawable.project_icon_press);
                    thirdTv.setTextColor(Color.parseColor("#09adf7"));
                    if(projectFragment ==null){
                        projectFragment = ProjectFragment.newInstance();
                        transaction.add(R.id.id_content,projectFragment,projectTag);
                    }else{
                        transaction.show(projectFragment);
                    }
                    break;
            }
            // Committed asynchronously. lastIndex is updated right away, so a second tap on the
            // same tab is ignored before the commit runs.
            transaction.commit();

            lastIndex = index;
        }
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Resets all three icons and labels to the unselected look, and hides every fragment that
        // exists, within the caller's transaction.
        firstImv.setBackgroundResource(R.drawable.measure_icon);
        firstTv.setTextColor(Color.parseColor("#666666"));
        secondImv.setBackgroundResource(R.drawable.scene_icon);
        secondTv.setTextColor(Color.parseColor("#666666"));
        thirdImv.setBackgroundResource(R.drawable.project_icon);
        thirdTv.setTextColor(Color.parseColor("#666666"));

        if (contentFragment != null) {
            transaction.hide(contentFragment);
        }

        if (measureFragment != null) {
            transaction.hide(measureFragment);
        }

        if(projectFragment != null){
            transaction.hide(projectFragment);
        }

    }

    //返回标准(判断左侧是否弹出)
    long startBackTime = 0;
    /**
     * The menu is closed first, then the measure fragment may use the press for its own screen,
     * and only then does the exit rule apply. Exit needs two presses under 3000 ms apart: a press
     * at 10000 sets the mark, one at 12500 exits, and one at 14000 instead shows the hint again
     * and restarts the window.
     */
    @Override
    public void onBackPressed() {


        //关闭侧滑
        if(menu != null && menu.isMenuShowing()){
            menu.toggle();
            return;
        }

        //判断是否需要返回界面
        if(measureFragment != null && measureFragment.isHandle()){
            //处理返回事件
            measureFragment.handleOnBack();
            return;
        }

        //先判断时差
        if(startBackTime == 0){
            mToastUtil.showTextShort(getResources().getString(R.string.mainActivity_exit));
            startBackTime = System.currentTimeMillis();

        }else{

            if(System.currentTimeMillis() - startBackTime < 3000){
                super.onBackPressed();
            }else{
                mToastUtil.showTextShort(getResources().getString(R.string.mainActivity_exit));
                startBackTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a true login extra opens the account or user-info screen and reruns the sync. The
        // login check and icon update below run for every new intent.
        if(intent != null && intent.hasExtra("login") && intent.getBooleanExtra("login",false)){

            if(GlobleUserInfo.getInstance().getType() > 0){
                Intent i = null;
                // Type 1 opens the account screen. Type 2 opens the user-info screen with the
                // current user bean in the extras; any other positive type opens nothing.
                if(GlobleUserInfo.getInstance().getType() == 1){
                    i = new Intent(this,AccountActivity.class);
                }else if(GlobleUserInfo.getInstance().getType() == 2){
                    //传送的是bean类
                    i = new Intent(this,UserInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", GlobleUserInfo.getInstance().getBean());
                    i.putExtras(bundle);
                }

                if(i != null){
                    this.startActivity(i);
                }

                // Cleared after one use so a later login intent opens nothing unless the type is
                // set again.
                GlobleUserInfo.getInstance().setType(0);
            }

            //初始化
            syncMeasureData();
        }

        if(measureFragment != null){
            measureFragment.checkIsLogin();
        }

        // Same icon choice as loadUserIcon, but decided by the stored login flag rather than by
        // whether a user bean exists.
        if(DTPrefs.getInstance().getIsLogin()){

            //获取当前数据库的person
            UserBean person = GlobleUserInfo.getInstance().getBean();
            if(ToolUtil.checkString(person.getIcon_small())){
                leftView.setIcon(person.getIcon_small());
            }else{

                if(ToolUtil.checkString(person.getIcon())){
                    leftView.setIcon(person.getIcon());
                }

            }

        }else{   //没有登录过
            leftView.setIcon();
        }
    }

    /**
     * Run for the RxBus login event: syncs data, refreshes the measure screen's login state and
     * updates the menu icon, without the screen routing done in onNewIntent.
     */
    private void initLoginData() {
        //初始化
        syncMeasureData();

        if(measureFragment != null){
            measureFragment.checkIsLogin();
        }

        if(DTPrefs.getInstance().getIsLogin()){

            //获取当前数据库的person
            UserBean person = GlobleUserInfo.getInstance().getBean();
            if(ToolUtil.checkString(person.getIcon_small())){
                leftView.setIcon(person.getIcon_small());
            }else{

                if(ToolUtil.checkString(person.getIcon())){
                    leftView.setIcon(person.getIcon());
                }

            }

        }else{  //没有登录过
            leftView.setIcon();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The project tab saves its state each time the activity stops, but only if that tab has
        // been created.
        if(projectFragment != null){
            projectFragment.saveInfo();
        }
    }

}
