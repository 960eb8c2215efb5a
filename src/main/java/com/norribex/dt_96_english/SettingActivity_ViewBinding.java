/*
 * Binds SettingActivity's four row layouts to its fields and routes taps on them, and on the back
 * button, to onSettingClick through debounced listeners. The constructor looks each view up by id
 * and stores it, so that unbind can detach its listener later. unbind clears the target's fields
 * and every listener, and it may run only once; after that the binding holds nothing.
 */
package com.norribex.dt_96_english;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks a binding that has already been
   * cleared.
   */
  private SettingActivity target;

  /**
   * Each of these view fields is kept only so that unbind can remove its click listener.
   */
  private View settingLoginCancelView;

  private View settingCommentLlView;

  private View settingSampleLlView;

  private View settingFacebackLlView;

  private View settingAboutLlView;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Views are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the text names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.setting_comment_ll, "field 'commentkRl' and method 'onSettingClick'");
    // castView fails if the found view is not a RelativeLayout, so the layout must keep that type
    // for commentkRl.
    target.commentkRl = Utils.castView(view, R.id.setting_comment_ll, "field 'commentkRl'", RelativeLayout.class);
    settingCommentLlView = view;
    // Debouncing drops rapid repeat taps before calling onSettingClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick(p0);
      }
    });
    // The sample, feedback and about rows repeat the same lookup, cast, store and listener steps.
    view = Utils.findRequiredView(source, R.id.setting_sample_ll, "field 'sampleRl' and method 'onSettingClick'");
    target.sampleRl = Utils.castView(view, R.id.setting_sample_ll, "field 'sampleRl'", RelativeLayout.class);
    settingSampleLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_faceback_ll, "field 'facebackRl' and method 'onSettingClick'");
    target.facebackRl = Utils.castView(view, R.id.setting_faceback_ll, "field 'facebackRl'", RelativeLayout.class);
    settingFacebackLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick(p0);
      }
    });
    // aboutRl follows the same pattern, so all four rows share one handler that tells them apart
    // by view id.
    view = Utils.findRequiredView(source, R.id.setting_about_ll, "field 'aboutRl' and method 'onSettingClick'");
    target.aboutRl = Utils.castView(view, R.id.setting_about_ll, "field 'aboutRl'", RelativeLayout.class);
    settingAboutLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick(p0);
      }
    });
    // The back button has no field, only the click handler.
    view = Utils.findRequiredView(source, R.id.setting_login_cancel, "method 'onSettingClick'");
    settingLoginCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // unbind may run once only; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target's view fields are nulled so that the activity keeps no views of a layout it no
    // longer owns.
    target.commentkRl = null;
    target.sampleRl = null;
    target.facebackRl = null;
    target.aboutRl = null;

    // Removes the listeners so the views stop referencing the activity after unbind.
    settingCommentLlView.setOnClickListener(null);
    settingCommentLlView = null;
    settingSampleLlView.setOnClickListener(null);
    settingSampleLlView = null;
    settingFacebackLlView.setOnClickListener(null);
    settingFacebackLlView = null;
    settingAboutLlView.setOnClickListener(null);
    settingAboutLlView = null;
    settingLoginCancelView.setOnClickListener(null);
    settingLoginCancelView = null;
  }
}
