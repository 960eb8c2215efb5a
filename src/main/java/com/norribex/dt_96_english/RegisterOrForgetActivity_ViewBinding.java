/*
 * Connects RegisterOrForgetActivity's annotated fields and click method to views in its layout.
 * The constructor looks up each required view by id, casts it to the field's type and assigns it
 * to the target. For the three clickable views it also installs a DebouncingOnClickListener that
 * forwards to onRegisterClick and keeps the view in a field. unbind later clears the target's
 * fields and those listeners, so it must run only once, after the constructor.
 */
package com.norribex.dt_96_english;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterOrForgetActivity_ViewBinding implements Unbinder {
  private RegisterOrForgetActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; likewise for the next two fields.
   */
  private View view7f080134;

  private View view7f080139;

  private View view7f080138;

  /**
   * Uses the window's decor view as the root for every id lookup.
   */
  public RegisterOrForgetActivity_ViewBinding(RegisterOrForgetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterOrForgetActivity_ViewBinding(final RegisterOrForgetActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or a view of the wrong type fails here with a message naming the field and
    // method.
    view = Utils.findRequiredView(source, R.id.register_cancel, "field 'back' and method 'onRegisterClick'");
    target.back = Utils.castView(view, R.id.register_cancel, "field 'back'", TextView.class);
    view7f080134 = view;
    // Every tap goes through the debouncing listener to onRegisterClick, which tells the three
    // views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.register_title, "field 'title'", TextView.class);
    target.tv = Utils.findRequiredViewAsType(source, R.id.register_tv, "field 'tv'", TextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.register_account, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_commit, "field 'commit' and method 'onRegisterClick'");
    target.commit = Utils.castView(view, R.id.register_commit, "field 'commit'", Button.class);
    view7f080139 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick(p0);
      }
    });
    target.checkLl = Utils.findRequiredViewAsType(source, R.id.register_check_ll, "field 'checkLl'", LinearLayout.class);
    target.mCheckeEdit = Utils.findRequiredViewAsType(source, R.id.register_check_code, "field 'mCheckeEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_check_tv, "field 'mCheckTv' and method 'onRegisterClick'");
    target.mCheckTv = Utils.castView(view, R.id.register_check_tv, "field 'mCheckTv'", TextView.class);
    view7f080138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick(p0);
      }
    });
    target.passwordLl = Utils.findRequiredViewAsType(source, R.id.register_changepassword, "field 'passwordLl'", LinearLayout.class);
    target.orginPassword = Utils.findRequiredViewAsType(source, R.id.register_original_password, "field 'orginPassword'", EditText.class);
    target.currentPassword = Utils.findRequiredViewAsType(source, R.id.register_current_password, "field 'currentPassword'", EditText.class);
  }

  @Override
  public void unbind() {
    RegisterOrForgetActivity target = this.target;
    // A second call throws, because target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.tv = null;
    target.mEditText = null;
    target.commit = null;
    target.checkLl = null;
    target.mCheckeEdit = null;
    target.mCheckTv = null;
    target.passwordLl = null;
    target.orginPassword = null;
    target.currentPassword = null;

    // Removing the listeners drops their references to the activity.
    view7f080134.setOnClickListener(null);
    view7f080134 = null;
    view7f080139.setOnClickListener(null);
    view7f080139 = null;
    view7f080138.setOnClickListener(null);
    view7f080138 = null;
  }
}
