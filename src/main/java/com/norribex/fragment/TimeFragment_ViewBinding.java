/*
 * Connects TimeFragment to its layout. The constructor looks up six views in the source view and
 * stores the three labels in the fragment's startTime, endTime and complete fields. It gives every
 * view a debouncing listener that calls onTimeClick with the clicked view. The six views are also
 * kept here so that unbind can remove their listeners later. unbind may run once, after which the
 * fragment's three fields are null again.
 */
package com.norribex.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norribex.dt_96_english.R;

/**
 * Binds the start, end and OK labels and routes the title, labels and root clicks to
 * onTimeClick. The root takes clicks only so that touches do not reach the screen below.
 */
public class TimeFragment_ViewBinding implements Unbinder {
  private TimeFragment target;

  private View idTitleBtView;

  private View idTitleBtTvView;

  private View timeRootView;

  private View timeEndTvView;

  private View timeOkView;

  private View timeStartTvView;

  public TimeFragment_ViewBinding(final TimeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the description when the id is absent
    // from the layout, so a layout lacking any of these ids fails here rather than on the first
    // click.
    view = Utils.findRequiredView(source, R.id.id_title_bt, "method 'onTimeClick'");
    idTitleBtView = view;
    // DebouncingOnClickListener shares one enabled flag across all its instances, so a second
    // click on any of these views before the next main-loop pass is dropped; onTimeClick tells the
    // views apart by the id of p0.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_title_bt_tv, "method 'onTimeClick'");
    idTitleBtTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.time_root, "method 'onTimeClick'");
    timeRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.time_end_tv, "field 'endTime' and method 'onTimeClick'");
    // castView throws IllegalStateException naming the field when the view is not a TextView; the
    // same view also gets the click listener below.
    target.endTime = Utils.castView(view, R.id.time_end_tv, "field 'endTime'", TextView.class);
    timeEndTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.time_ok, "field 'complete' and method 'onTimeClick'");
    target.complete = Utils.castView(view, R.id.time_ok, "field 'complete'", TextView.class);
    timeOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.time_start_tv, "field 'startTime' and method 'onTimeClick'");
    target.startTime = Utils.castView(view, R.id.time_start_tv, "field 'startTime'", TextView.class);
    timeStartTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TimeFragment target = this.target;
    // unbind() may run once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the other steps, so a second unbind meets the check above even if a
    // later step throws.
    this.target = null;

    target.startTime = null;
    target.endTime = null;
    target.complete = null;

    // Removing each listener drops the anonymous class that holds target, so views that outlive
    // the fragment no longer reference it.
    idTitleBtView.setOnClickListener(null);
    idTitleBtView = null;
    idTitleBtTvView.setOnClickListener(null);
    idTitleBtTvView = null;
    timeRootView.setOnClickListener(null);
    timeRootView = null;
    timeEndTvView.setOnClickListener(null);
    timeEndTvView = null;
    timeOkView.setOnClickListener(null);
    timeOkView = null;
    timeStartTvView.setOnClickListener(null);
    timeStartTvView = null;
  }
}
