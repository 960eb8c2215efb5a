/*
 * Wires LeftView to views found under a source view. The two-argument constructor looks up each
 * required id, casts it to the field's type and stores it on the target. For the seven clickable
 * items it also keeps its own reference and attaches a debouncing listener that forwards to
 * onLeftClick. unbind reverses this and may run once only. The description strings passed to each
 * lookup appear in the exception thrown when an id is missing or has the wrong type.
 */
package com.norribex.ui.slidingmenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norribex.dt_96_english.R;

public class LeftView_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; a null here is how a second unbind is detected.
   */
  private LeftView target;

  /**
   * The clickable views are also held here because unbind nulls the target's fields before it
   * detaches listeners, so these references are the only way left to reach them.
   */
  private View iconView;

  private View accountImvView;

  private View accountTvView;

  private View settingImvView;

  private View settingTvView;

  private View phoneImvView;

  private View phoneTvView;

  public LeftView_ViewBinding(LeftView target) {
    // Uses the target itself as the search root, so ids are looked up from LeftView rather than
    // from a separate inflated tree.
    this(target, target);
  }

  public LeftView_ViewBinding(final LeftView target, View source) {
    this.target = target;

    View view;
    // leftContent has no click handler, so only the field is set and no reference is kept for
    // unbind.
    target.leftContent = Utils.findRequiredViewAsType(source, R.id.id_leftcontent, "field 'leftContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.id_left_icon, "field 'icon' and method 'onLeftClick'");
    target.icon = Utils.castView(view, R.id.id_left_icon, "field 'icon'", ImageView.class);
    iconView = view;
    // The debouncing listener ignores taps that arrive before it re-enables itself after handling
    // one, so rapid repeat taps do not run onLeftClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Calls the final parameter, not the field, so it keeps pointing at the same LeftView even
        // after unbind clears this.target; unbind removes the listener anyway.
        target.onLeftClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_left_account_imv, "field 'accountImv' and method 'onLeftClick'");
    target.accountImv = Utils.castView(view, R.id.id_left_account_imv, "field 'accountImv'", ImageView.class);
    accountImvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLeftClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_left_account_tv, "field 'accountTv' and method 'onLeftClick'");
    target.accountTv = Utils.castView(view, R.id.id_left_account_tv, "field 'accountTv'", TextView.class);
    accountTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLeftClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_left_setting_imv, "field 'settingImv' and method 'onLeftClick'");
    target.settingImv = Utils.castView(view, R.id.id_left_setting_imv, "field 'settingImv'", ImageView.class);
    settingImvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLeftClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_left_setting_tv, "field 'settingTv' and method 'onLeftClick'");
    target.settingTv = Utils.castView(view, R.id.id_left_setting_tv, "field 'settingTv'", TextView.class);
    settingTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLeftClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_left_phone_imv, "field 'phoneImv' and method 'onLeftClick'");
    target.phoneImv = Utils.castView(view, R.id.id_left_phone_imv, "field 'phoneImv'", ImageView.class);
    phoneImvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLeftClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_left_phone_tv, "field 'phoneTv' and method 'onLeftClick'");
    target.phoneTv = Utils.castView(view, R.id.id_left_phone_tv, "field 'phoneTv'", TextView.class);
    phoneTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLeftClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    LeftView target = this.target;
    // A second call fails here instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding is marked spent even if a later step throws.
    this.target = null;

    target.leftContent = null;
    target.icon = null;
    target.accountImv = null;
    target.accountTv = null;
    target.settingImv = null;
    target.settingTv = null;
    target.phoneImv = null;
    target.phoneTv = null;

    // Each listener is set to null so the views no longer hold callbacks that reference the
    // LeftView.
    iconView.setOnClickListener(null);
    iconView = null;
    accountImvView.setOnClickListener(null);
    accountImvView = null;
    accountTvView.setOnClickListener(null);
    accountTvView = null;
    settingImvView.setOnClickListener(null);
    settingImvView = null;
    settingTvView.setOnClickListener(null);
    settingTvView = null;
    phoneImvView.setOnClickListener(null);
    phoneImvView = null;
    phoneTvView.setOnClickListener(null);
    phoneTvView = null;
  }
}
