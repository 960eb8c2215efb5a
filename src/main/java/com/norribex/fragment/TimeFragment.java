/*
 * Lets the user choose a start and an end date-time with one shared wheel picker, then returns
 * them over RxBus. timeType records which of the two the picker is editing (1 start, 2 end). The
 * picker's callback applies a chosen date to that value only when start ≤ end and end ≤ now still
 * hold. Both values begin at the time the view is created. The OK button posts both in a TimeBean
 * and goes back; back first closes the picker if it is open, otherwise it removes the fragment.
 */
package com.norribex.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePickerView;
import com.norribex.dt_96_english.R;
import com.norribex.util.LogUtil;
import com.norribex.util.ToolUtil;
import com.norribex.util.event.RxBus;
import com.norribex.util.event.TimeBean;

import java.util.Calendar;
import java.util.Date;

public class TimeFragment extends Fragment {


    private Context context;
    @BindView(R.id.time_start_tv)
    TextView startTime;
    @BindView(R.id.time_end_tv)
    TextView endTime;
    private TimePickerView pickerView;
    private Date end;
    private Date start;
    /**
     * 1 while the picker edits start and 2 while it edits end. It starts at 1 to match the
     * picker's initial date.
     */
    private int timeType=1;
    /**
     * Reused to hand start or end to the picker whenever the edited field changes.
     */
    private Calendar currentCalender;
    @BindView(R.id.time_ok)
    TextView complete;


    public static TimeFragment newInstance() {
        TimeFragment fragment = new TimeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_time_layout, container, false);
        context = this.getActivity();
        ButterKnife.bind(this, rootView);
        // Must be set before any tap reaches onTimeClick, which reuses it.
        currentCalender= Calendar.getInstance();
        initTimePicker();
        return rootView;
    }

    private void initTimePicker() {
        Date endDate= new Date(System.currentTimeMillis());
        // Both begin equal to now, so the first valid start pick must be no later than now and the
        // first end pick no earlier than now.
        start = end = endDate;
        startTime.setText(ToolUtil.getCurrentTime(start.getTime()));
        endTime.setText(ToolUtil.getCurrentTime(end.getTime()));
        //控制时间范围
        //因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(2013,0,23);
        //时间选择器
        Calendar currCalendar = Calendar.getInstance();
        // The wheels show year, month, day, hour and minute, with seconds hidden. The selectable
        // range runs from startCalendar to the moment this method runs, and the picker opens on
        // that moment.
        pickerView  = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                LogUtil.e("选择时间","date="+date.getTime());
               if (timeType==1){
                   // A rejected pick is ignored silently: with end at 10:00, choosing 11:00 as
                   // start leaves start and its text unchanged.
                   if (date.getTime()<=end.getTime()) {
                       start=date;
                       startTime.setText(ToolUtil.getCurrentTime(start.getTime()));
                   }
               }else {
                   // The end bound uses the clock at selection time, not the picker's upper range.
                   if (date.getTime()>=start.getTime()&&date.getTime()<=System.currentTimeMillis()) {
                       end=date;
                       endTime.setText(ToolUtil.getCurrentTime(end.getTime()));
                   }
               }
            }
        }).setType(new boolean[]{true, true,true, true,true, false})
                .setLabel("Y", "M", "D", "h", "m", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.parseColor("#cccccc"))
                .setTitleBgColor(Color.parseColor("#fdfdfd"))
                .setCancelColor(Color.parseColor("#FF2FC6F4"))
                .setSubmitColor(Color.parseColor("#FF2FC6F4"))
                .setContentSize(21)
                .setDate(currCalendar)
                .setRangDate(startCalendar, currCalendar)//起始终止年月日设定
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setSubmitText("Complete")
                .setCancelText("Cancel")
                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                .setDecorView(null)
                .build();
    }

    /**
     * time_root has no case below, so a tap on it does nothing here.
     */
    @OnClick({R.id.id_title_bt, R.id.id_title_bt_tv, R.id.time_root, R.id.time_end_tv, R.id.time_ok, R.id.time_start_tv})
    public void onTimeClick(View view){
        switch (view.getId()){
            case R.id.id_title_bt_tv:
            case R.id.id_title_bt:
                handleOnBack();
                break;
            case R.id.time_ok:
                RxBus.getDefault().post(new TimeBean(start,end));
                handleOnBack();
                break;
            case  R.id.time_end_tv://结束时间
                // The picker date is reset only when switching fields. Reopening the same field
                // keeps the wheel where the user left it, even after a rejected pick.
                if (timeType!=2){
                    timeType=2;
                    currentCalender.setTime(end);
                    pickerView.setDate(currentCalender);
                }
                pickerView.show();
                break;
            case R.id.time_start_tv:
                if (timeType!=1){
                    timeType=1;
                    currentCalender.setTime(start);
                    pickerView.setDate(currentCalender);
                }
                pickerView.show();
                break;
        }

    }

    /**
     * Back closes an open picker first, so one press dismisses the picker and the next removes
     * this fragment.
     */
    public void handleOnBack(){
        if (pickerView.isShowing()){
            pickerView.dismiss();
        }else {
            // Removal uses a plain commit with no back stack entry.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

}
