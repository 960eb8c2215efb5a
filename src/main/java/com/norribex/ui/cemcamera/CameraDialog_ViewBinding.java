/*
 * Binds the camera dialog's views to its fields and sends clicks from seven of them to its
 * onCameraClick handler, then undoes all of it in unbind. The constructor finds each view by id
 * under a root view and casts it to the field's type. For each clickable view, it also keeps the
 * view in a field such as view7f080047 so that unbind can clear its listener later. Unbind clears
 * target first, so a binding can be unbound only once and a second call throws.
 */
package com.norribex.ui.cemcamera;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norribex.dt_96_english.R;
import com.norribex.ui.myview.AqiView;

public class CameraDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound. It is null after unbind, which is how a repeated unbind is detected.
   */
  private CameraDialog target;

  /**
   * Holds this clicked view only so unbind can remove its listener. The six view fields below do
   * the same for the other clickable views.
   */
  private View view7f080047;

  private View view7f080045;

  private View view7f08003d;

  private View view7f08003e;

  private View view7f080048;

  private View view7f08004c;

  private View view7f08004d;

  public CameraDialog_ViewBinding(CameraDialog target) {
    // Uses the decor view of the dialog's window as the search root, so the dialog's content must
    // already be set when this runs or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public CameraDialog_ViewBinding(final CameraDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent under source, and the quoted text names the
    // field and method in the message. castView likewise fails if the view is not a SurfaceView.
    view = Utils.findRequiredView(source, R.id.camera_surfaceview, "field 'mSurfaceView' and method 'onCameraClick'");
    target.mSurfaceView = Utils.castView(view, R.id.camera_surfaceview, "field 'mSurfaceView'", SurfaceView.class);
    view7f080047 = view;
    // The debouncing listener ignores clicks that come in quick succession. Every clickable view
    // here forwards to the same onCameraClick, which must tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_photo, "field 'mCameraPhoto' and method 'onCameraClick'");
    target.mCameraPhoto = Utils.castView(view, R.id.camera_photo, "field 'mCameraPhoto'", ImageView.class);
    view7f080045 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraClick(v);
      }
    });
    // Views bound without a listener use findRequiredViewAsType, which does the lookup and the
    // cast in one call.
    target.mBottom = Utils.findRequiredViewAsType(source, R.id.camera_bottom_rl, "field 'mBottom'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.camera_cancel, "field 'mCameraCancel' and method 'onCameraClick'");
    target.mCameraCancel = Utils.castView(view, R.id.camera_cancel, "field 'mCameraCancel'", TextView.class);
    view7f08003d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_complete, "field 'mCameraComplete' and method 'onCameraClick'");
    target.mCameraComplete = Utils.castView(view, R.id.camera_complete, "field 'mCameraComplete'", TextView.class);
    view7f08003e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraClick(v);
      }
    });
    target.location = Utils.findRequiredViewAsType(source, R.id.camera_location_tv, "field 'location'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.camera_time_tv, "field 'time'", TextView.class);
    target.humidity = Utils.findRequiredViewAsType(source, R.id.camera__humidity_tv, "field 'humidity'", TextView.class);
    target.temperature = Utils.findRequiredViewAsType(source, R.id.camera__temperature_tv, "field 'temperature'", TextView.class);
    target.aqi = Utils.findRequiredViewAsType(source, R.id.camera_aqi_tv, "field 'aqi'", TextView.class);
    target.aqiView = Utils.findRequiredViewAsType(source, R.id.camera_aqi_imv_icon, "field 'aqiView'", AqiView.class);
    target.pm2_5 = Utils.findRequiredViewAsType(source, R.id.camera__pm2_tv, "field 'pm2_5'", TextView.class);
    target.pm10 = Utils.findRequiredViewAsType(source, R.id.camera__pm1_tv, "field 'pm10'", TextView.class);
    target.mPreviewImv = Utils.findRequiredViewAsType(source, R.id.camera_preview_imv, "field 'mPreviewImv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.camera_text_imv, "field 'textButton' and method 'onCameraClick'");
    target.textButton = Utils.castView(view, R.id.camera_text_imv, "field 'textButton'", ImageView.class);
    view7f080048 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraClick(v);
      }
    });
    target.mTop = Utils.findRequiredViewAsType(source, R.id.camera_top_rl, "field 'mTop'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.camera_top_cancel, "field 'mTopCancel' and method 'onCameraClick'");
    target.mTopCancel = Utils.castView(view, R.id.camera_top_cancel, "field 'mTopCancel'", TextView.class);
    view7f08004c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_top_publish, "field 'mTopPublish' and method 'onCameraClick'");
    target.mTopPublish = Utils.castView(view, R.id.camera_top_publish, "field 'mTopPublish'", TextView.class);
    view7f08004d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local before clearing the field, so the field nulls below still reach the
    // dialog.
    CameraDialog target = this.target;
    // A second unbind throws here instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the dialog's view fields lets the views be released with the window even if the
    // dialog object lives on.
    target.mSurfaceView = null;
    target.mCameraPhoto = null;
    target.mBottom = null;
    target.mCameraCancel = null;
    target.mCameraComplete = null;
    target.location = null;
    target.time = null;
    target.humidity = null;
    target.temperature = null;
    target.aqi = null;
    target.aqiView = null;
    target.pm2_5 = null;
    target.pm10 = null;
    target.mPreviewImv = null;
    target.textButton = null;
    target.mTop = null;
    target.mTopCancel = null;
    target.mTopPublish = null;

    // Removing each listener drops the anonymous class's reference to the dialog, which it holds
    // through the captured target.
    view7f080047.setOnClickListener(null);
    view7f080047 = null;
    view7f080045.setOnClickListener(null);
    view7f080045 = null;
    view7f08003d.setOnClickListener(null);
    view7f08003d = null;
    view7f08003e.setOnClickListener(null);
    view7f08003e = null;
    view7f080048.setOnClickListener(null);
    view7f080048 = null;
    view7f08004c.setOnClickListener(null);
    view7f08004c = null;
    view7f08004d.setOnClickListener(null);
    view7f08004d = null;
  }
}
