/*
 * Connects ForgetActivity to its layout: the account EditText is bound as a field only. The
 * complete and cancel views get only a debouncing click listener that calls onForgetClick. Each of
 * those two views is kept in a field so unbind can remove its listener.
 */
package com.norribex.dt_96_english;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ForgetActivity_ViewBinding implements Unbinder {
  private ForgetActivity target;

  private View view2131230874;

  private View view2131231028;

  /**
   * Searches from the window's decor view, covering the whole activity layout.
   */
  public ForgetActivity_ViewBinding(ForgetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ForgetActivity_ViewBinding(final ForgetActivity target, View source) {
    this.target = target;

    View view;
    target.accountEt = Utils.findRequiredViewAsType(source, R.id.forget_account, "field 'accountEt'", EditText.class);
    // No activity field receives this view; it is stored here only for unbind.
    view = Utils.findRequiredView(source, R.id.register_cancel, "method 'onForgetClick'");
    view2131231028 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgetClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.foregent_complete, "method 'onForgetClick'");
    view2131230874 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgetClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ForgetActivity target = this.target;
    // Throws when unbind has already run, since target is nulled below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountEt = null;

    // Listeners are detached before the view references are dropped.
    view2131231028.setOnClickListener(null);
    view2131231028 = null;
    view2131230874.setOnClickListener(null);
    view2131230874 = null;
  }
}
