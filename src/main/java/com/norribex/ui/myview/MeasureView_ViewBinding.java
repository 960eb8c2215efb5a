/*
 * ButterKnife view binder for MeasureView: the constructor looks up each annotated view in source
 * and writes it straight into the target's package-visible fields. Four clickable views are also
 * stored here and given listeners that call onMeasureClick. unbind clears the target's fields and
 * those listeners, and may run only once.
 */
package com.norribex.ui.myview;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norribex.dt_96_english.R;

public class MeasureView_ViewBinding implements Unbinder {
  private MeasureView target;

  private View viewNormal;

  private View viewControl;

  private View viewMeasureNormal;

  private View viewMeasureScene;

  public MeasureView_ViewBinding(MeasureView target) {
    // Uses the target itself as the view root; MeasureView instead passes its inflated child,
    // which holds these ids before being added.
    this(target, target);
  }

  public MeasureView_ViewBinding(final MeasureView target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing or the view has another type, with the quoted
    // field name in the message.
    target.main_content = Utils.findRequiredViewAsType(source, R.id.measure_main_content, "field 'main_content'", RelativeLayout.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.measure_location_tv, "field 'location'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.measure_time_tv, "field 'time'", TextView.class);
    target.humidity = Utils.findRequiredViewAsType(source, R.id.measure__humidity_tv, "field 'humidity'", TextView.class);
    target.temprature = Utils.findRequiredViewAsType(source, R.id.measure__temperature_tv, "field 'temprature'", TextView.class);
    target.aqi = Utils.findRequiredViewAsType(source, R.id.measure_aqi_tv, "field 'aqi'", TextView.class);
    target.aqiImv = Utils.findRequiredViewAsType(source, R.id.measure_aqi_imv_icon, "field 'aqiImv'", ImageView.class);
    target.pm2_5 = Utils.findRequiredViewAsType(source, R.id.measure__pm2_tv, "field 'pm2_5'", TextView.class);
    target.pm10 = Utils.findRequiredViewAsType(source, R.id.measure__pm1_tv, "field 'pm10'", TextView.class);
    view = Utils.findRequiredView(source, R.id.measure_normal, "field 'normal' and method 'onMeasureClick'");
    target.normal = Utils.castView(view, R.id.measure_normal, "field 'normal'", TextView.class);
    // Kept so unbind can remove the listener after the target's field is cleared.
    viewNormal = view;
    // DebouncingOnClickListener drops a second click arriving before the first is dispatched, so a
    // fast double tap calls onMeasureClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMeasureClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_control, "field 'control' and method 'onMeasureClick'");
    target.control = Utils.castView(view, R.id.measure_control, "field 'control'", TextView.class);
    viewControl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMeasureClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.measure_normal_bt, "field 'measureNormal' and method 'onMeasureClick'");
    target.measureNormal = Utils.castView(view, R.id.measure_normal_bt, "field 'measureNormal'", TextView.class);
    viewMeasureNormal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMeasureClick(clicked);
      }
    });
    // measure_scene_bt is bound to onMeasureClick, but that method has no case for its id, so its
    // clicks change nothing.
    view = Utils.findRequiredView(source, R.id.measure_scene_bt, "field 'measureScene' and method 'onMeasureClick'");
    target.measureScene = Utils.castView(view, R.id.measure_scene_bt, "field 'measureScene'", TextView.class);
    viewMeasureScene = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMeasureClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps the target usable while this.target is nulled first, so a second unbind
    // throws instead of clearing again.
    MeasureView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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

    // Listeners hold the target, so removing them keeps these views from holding MeasureView after
    // unbinding.
    viewNormal.setOnClickListener(null);
    viewNormal = null;
    viewControl.setOnClickListener(null);
    viewControl = null;
    viewMeasureNormal.setOnClickListener(null);
    viewMeasureNormal = null;
    viewMeasureScene.setOnClickListener(null);
    viewMeasureScene = null;
  }
}
