/*
 * Measurement panel for a Bluetooth device with two modes: type 0 is a single measurement and type
 * 1 is continuous monitoring. The layout is inflated and bound by ButterKnife, and main_content's
 * height is fixed once after the first layout. onMeasureClick switches mode while idle and starts
 * or stops the device through BleLibClass, while setMeasureData shows incoming readings. isStart
 * marks a run in progress and first marks that the running-state texts and backgrounds are already
 * applied; a reading with status code 207 resets both.
 */
package com.norribex.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norribex.bluetooth.BleLibClass;
import com.norribex.bluetooth.obj.DataObj;
import com.norribex.dt_96_english.R;
import com.norribex.util.ToolUtil;

public class MeasureView extends RelativeLayout {
    private Context context;
    private View view;
    @BindView(R.id.measure_location_tv) TextView location;
    @BindView(R.id.measure_time_tv) TextView time;
    @BindView(R.id.measure__humidity_tv) TextView humidity;
    @BindView(R.id.measure__temperature_tv) TextView temprature;
    @BindView(R.id.measure_aqi_tv) TextView aqi;
    @BindView(R.id.measure_aqi_imv_icon) ImageView aqiImv;
    @BindView(R.id.measure__pm2_tv) TextView pm2_5;
    @BindView(R.id.measure__pm1_tv) TextView pm10;
    @BindView(R.id.measure_normal) TextView normal;
    @BindView(R.id.measure_control) TextView control;
    @BindView(R.id.measure_normal_bt) TextView measureNormal;
    @BindView(R.id.measure_scene_bt) TextView measureScene;
    @BindView(R.id.measure_main_content)RelativeLayout main_content;

    private BleLibClass mBleLibClass;

    /**
     * Starts in monitoring mode.
     */
    private int type = 1;//0 normal 1 control
    private boolean isStart = false;
    /**
     * Keeps setMeasureData from restyling the buttons on every reading; cleared whenever a run
     * ends.
     */
    private boolean first = false;


    public MeasureView(Context context) {
        this(context, null);
    }

    public MeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with a null root drops the layout's own root params, so addView below gives it
        // explicit MATCH_PARENT (-1) width and height.
        this.view = LayoutInflater.from(context).inflate(R.layout.view_measure_layout, null);
        // Binding before addView lets the fields be used right away, as time is below.
        ButterKnife.bind(this,view);
        mBleLibClass = BleLibClass.getInstance();
        main_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The cast requires main_content's parent in view_measure_layout to be a
                // LinearLayout, or it throws ClassCastException.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) main_content.getLayoutParams();

                // Screen height minus 180dp: a 1920px screen at density 3 gets 1920 - 540 =
                // 1380px.
                linearParams.height = ToolUtil.SCREENHEIGHT - ToolUtil.dpToPx(context, 180);

                main_content.setLayoutParams(linearParams);
                // Unregistered after the first pass so the height is set once rather than on every
                // layout.
                MeasureView.this
                        .getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
        });
        time.setText(ToolUtil.getCurrentTime(System.currentTimeMillis()));

        addView(view, -1, -1);
    }

    @OnClick({R.id.measure_normal, R.id.measure_normal_bt, R.id.measure_scene_bt, R.id.measure_control})
    public void onMeasureClick(View v) {
        switch (v.getId()) {
            case R.id.measure_normal:
                // Mode changes only while idle and only from the other mode, so repeated taps
                // change nothing.
                if (!isStart&&type==1) {
                    type = 0;
                    measureNormal.setText("常规测量");
                    normal.setBackgroundResource(R.drawable.measure_left_shape);
                    control.setBackgroundResource(R.drawable.measure_right_shape);
                }
                break;
            case R.id.measure_control:
                if (!isStart&&type==0) {
                    type = 1;
                    measureNormal.setText("开始监控");
                    normal.setBackgroundResource(R.drawable.measure_left_shape_normal);
                    control.setBackgroundResource(R.drawable.measure_right_shape_press);
                }
                break;
            case R.id.measure_normal_bt:
                // Nothing happens while the device is disconnected.
                if (mBleLibClass.isConnect()) {
                    if (isStart) {
                        //常规测量进行中不可手动停止
                        if (type != 1) {
                            // A single measurement cannot be stopped by hand; breaking here also
                            // skips the device call below.
                            break;
                        }
                        isStart = false;
                        first = false;
                        measureNormal.setText("开始监控");
                        measureScene.setBackgroundResource(R.drawable.measure_shape);
                    } else {
                        isStart = true;
                        first = true;
                        if (type == 0) {
                            measureNormal.setText("正在测量");
                            measureNormal.setBackgroundResource(R.drawable.measure_shape_unpress);
                        } else {
                            measureNormal.setText("停止监控");
                        }
                        measureScene.setBackgroundResource(R.drawable.measure_shape_unpress);
                    }
                    // One call toggles the device both to start and to stop; the UI state above
                    // has already been flipped to match.
                    mBleLibClass.startOrStopDevice();
                }
                break;
        }
    }



    public void setLocation(String address) {
        // Addresses that ToolUtil.checkString rejects leave the current text unchanged.
        if (ToolUtil.checkString(address)) {
            location.setText(address);
        }
    }

    public void setMeasureData(DataObj data) {
        // Marks a run in progress on each reading, so a run started from the device side still
        // blocks mode changes.
        isStart = true;
        if (type == 0) {
            if (!first) {
                first = true;
                measureNormal.setText("正在测量");
                measureNormal.setBackgroundResource(R.drawable.measure_shape_unpress);
                measureScene.setBackgroundResource(R.drawable.measure_shape_unpress);
            }

            // In single mode, readings appear only with status code 207, which also returns the
            // panel to idle; earlier readings change only the button state.
            if (data.getStatusCode()==207) {
                time.setText(data.getDate());
                humidity.setText("湿度"+String.valueOf(data.getHumidity())+"%");
                temprature.setText("温度"+String.valueOf(data.getTemperature())+"℃");
                aqi.setText(String.valueOf(data.getSolid()));
                pm2_5.setText(String.valueOf(data.getPm2p5()));
                pm10.setText(String.valueOf(data.getPm10()));
                isStart = false;
                first = false;
                measureNormal.setText("常规测量");
                measureNormal.setBackgroundResource(R.drawable.measure_shape);
                measureScene.setBackgroundResource(R.drawable.measure_shape);
            }
        } else if (type == 1) {
            if (!first) {
                first = true;
                measureNormal.setText("停止监控");
                measureScene.setBackgroundResource(R.drawable.measure_shape_unpress);
            }
            // In monitoring mode every reading is shown; status code 207 also stops the run and
            // resets the buttons.
            time.setText(data.getDate());
            humidity.setText("湿度"+String.valueOf(data.getHumidity())+"%");
            temprature.setText("温度"+String.valueOf(data.getTemperature())+"℃");
            aqi.setText(String.valueOf(data.getSolid()));
            pm2_5.setText(String.valueOf(data.getPm2p5()));
            pm10.setText(String.valueOf(data.getPm10()));
            if (data.getStatusCode()==207) {
                isStart = false;
                first = false;
                measureNormal.setText("开始监控");
                measureScene.setBackgroundResource(R.drawable.measure_shape);
            }
        }

    }
}
