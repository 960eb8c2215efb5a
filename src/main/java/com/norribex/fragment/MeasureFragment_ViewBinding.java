/*
 * Binds the views of the measurement screen into a MeasureFragment's fields and sends clicks from
 * ten of them to the fragment's onMeasureClick, then undoes this in unbind. The constructor looks
 * up each view by resource id under the source view, casts it to the field's type, and keeps the
 * ten clickable views in its own fields. unbind needs those copies because it nulls the fragment's
 * fields first and still has to clear the listeners afterwards. The binding is single use: a
 * second unbind throws.
 */
package com.norribex.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norribex.dt_96_english.R;
import com.norribex.ui.myview.AqiView;
import com.norribex.ui.myview.BaselineView;
import com.norribex.ui.myview.ChartViewPager;

/**
 * Unbinder lets the owner release every binding made here through one unbind call.
 */
public class MeasureFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private MeasureFragment target;

  /**
   * Each of these holds one view that got a click listener, so unbind can remove it even though
   * the fragment's own field is already null by then.
   */
  private View toggleView;
  private View unloginView;
  private View normalView;
  private View controlView;
  private View measureNormalView;
  private View measureSceneView;
  private View measureDataListView;
  private View measureDayView;
  private View measureWeekView;
  private View measureMonthView;

  /**
   * Every lookup is required: when an id is missing under source, or the view is not of the
   * requested class, ButterKnife raises an error whose message names the field or method in the
   * quoted description. The layout holding these ids must already be inflated into source.
   */
  public MeasureFragment_ViewBinding(final MeasureFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it is looked up once as a plain View, cast into the
    // fragment's field, stored in the matching field here, and then given its listener.
    View view;
    target.bluetoothState = Utils.findRequiredViewAsType(source, R.id.measure_bluetooth_state, "field 'bluetoothState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.id_title_bt, "field 'toggle' and method 'onMeasureClick'");
    target.toggle = Utils.castView(view, R.id.id_title_bt, "field 'toggle'", ImageView.class);
    toggleView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap reaches onMeasureClick once. All ten clickable views share that one
    // handler, which tells them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeasureClick(p0);
      }
    });
    target.location_tv = Utils.findRequiredViewAsType(source, R.id.id_title_location, "field 'location_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.measure_unlogin, "field 'unlogin' and method 'onMeasureClick'");
    target.unlogin = Utils.castView(view, R.id.measure_unlogin, "field 'unlogin'", RelativeLayout.class);
    unloginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeasureClick(p0);
      }
    });
    target.main_content = Utils.findRequiredViewAsType(source, R.id.measure_main_content, "field 'main_content'", RelativeLayout.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.measure_location_tv, "field 'location'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.measure_time_tv, "field 'time'", TextView.class);
    target.humidity = Utils.findRequiredViewAsType(source, R.id.measure__humidity_tv, "field 'humidity'", TextView.class);
    target.temprature = Utils.findRequiredViewAsType(source, R.id.measure__temperature_tv, "field 'temprature'", TextView.class);
    target.aqi = Utils.findRequiredViewAsType(source, R.id.measure_aqi_tv, "field 'aqi'", TextView.class);
    // Custom view classes are requested by class, so the layout must declare these types, or
    // subclasses of them, for the cast to pass.
    target.aqiImv = Utils.findRequiredViewAsType(source, R.id.measure_aqi_imv_icon, "field 'aqiImv'", AqiView.class);
    target.pm2_5 = Utils.findRequiredViewAsType(source, R.id.measure__pm2_tv, "field 'pm2_5'", BaselineView.class);
    target.pm10 = Utils.findRequiredViewAsType(source, R.id.measure__pm1_tv, "field 'pm10'", BaselineView.class);
    view = Utils.findRequiredView(source, R.id.measure_normal, "field 'normal' and method 'onMeasureClick'");
    target.normal = Utils.castView(view, R.id.measure_normal, "field 'normal'", TextView.class);
    normalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeasureClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_control, "field 'control' and method 'onMeasureClick'");
    target.control = Utils.castView(view, R.id.measure_control, "field 'control'", TextView.class);
    controlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeasureClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_normal_bt, "field 'measureNormal' and method 'onMeasureClick'");
    target.measureNormal = Utils.castView(view, R.id.measure_normal_bt, "field 'measureNormal'", TextView.class);
    measureNormalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeasureClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_scene_bt, "field 'measureScene' and method 'onMeasureClick'");
    target.measureScene = Utils.castView(view, R.id.measure_scene_bt, "field 'measureScene'", TextView.class);
    measureSceneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeasureClick(p0);
      }
    });
    target.measureDataTime = Utils.findRequiredViewAsType(source, R.id.measure_data_time, "field 'measureDataTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.measure_data_list, "field 'measureDataList' and method 'onMeasureClick'");
    target.measureDataList = Utils.castView(view, R.id.measure_data_list, "field 'measureDataList'", TextView.class);
    measureDataListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeasureClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_measure_day, "field 'measureDay' and method 'onMeasureClick'");
    target.measureDay = Utils.castView(view, R.id.id_measure_day, "field 'measureDay'", TextView.class);
    measureDayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeasureClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_measure_week, "field 'measureWeek' and method 'onMeasureClick'");
    target.measureWeek = Utils.castView(view, R.id.id_measure_week, "field 'measureWeek'", TextView.class);
    measureWeekView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeasureClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_measure_month, "field 'measureMonth' and method 'onMeasureClick'");
    target.measureMonth = Utils.castView(view, R.id.id_measure_month, "field 'measureMonth'", TextView.class);
    measureMonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeasureClick(p0);
      }
    });
    // These last three views are only bound as fields and get no listener, so unbind has nothing
    // to detach from them.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.measure_chart_viewpager, "field 'mViewPager'", ChartViewPager.class);
    target.cloud = Utils.findRequiredViewAsType(source, R.id.measure_cloud1, "field 'cloud'", ImageView.class);
    target.bird = Utils.findRequiredViewAsType(source, R.id.measure_bird, "field 'bird'", ImageView.class);
  }

  /**
   * Clears the fragment's view fields and detaches all ten listeners, so the fragment no longer
   * holds these views or receives their clicks.
   */
  @Override
  public void unbind() {
    MeasureFragment target = this.target;
    // Unbinding twice is treated as a state error, not a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so any later call sees the binding as already used.
    this.target = null;

    target.bluetoothState = null;
    target.toggle = null;
    target.location_tv = null;
    target.unlogin = null;
    target.main_content = null;
    target.location = null;
    target.time = null;
    target.humidity = null;
    target.temprature = null;
    target.aqi = null;
    target.aqiImv = null;
    target.pm2_5 = null;
    target.pm10 = null;
    target.normal = null;
    target.control = null;
    target.measureNormal = null;
    target.measureScene = null;
    target.measureDataTime = null;
    target.measureDataList = null;
    target.measureDay = null;
    target.measureWeek = null;
    target.measureMonth = null;
    target.mViewPager = null;
    target.cloud = null;
    target.bird = null;

    // Listeners are removed through the stored views, since the fragment fields were just set to
    // null. The anonymous listeners capture the fragment, so detaching them also stops the views
    // from referencing it.
    toggleView.setOnClickListener(null);
    toggleView = null;
    unloginView.setOnClickListener(null);
    unloginView = null;
    normalView.setOnClickListener(null);
    normalView = null;
    controlView.setOnClickListener(null);
    controlView = null;
    measureNormalView.setOnClickListener(null);
    measureNormalView = null;
    measureSceneView.setOnClickListener(null);
    measureSceneView = null;
    measureDataListView.setOnClickListener(null);
    measureDataListView = null;
    measureDayView.setOnClickListener(null);
    measureDayView = null;
    measureWeekView.setOnClickListener(null);
    measureWeekView = null;
    measureMonthView.setOnClickListener(null);
    measureMonthView = null;
  }
}
