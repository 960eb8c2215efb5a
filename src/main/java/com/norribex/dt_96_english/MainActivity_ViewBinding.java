/*
 * Finds the views of a MainActivity layout under a root view, assigns them to the activity's
 * fields and routes clicks on the three bottom containers to onMainClick. Each clicked view is
 * also kept in a field of its own, so unbind can later detach its listener after the activity's
 * fields are cleared. A binding is built once for a target, and unbind may be called only once: it
 * clears the activity's fields and listeners, and a second call throws.
 */
package com.norribex.dt_96_english;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view2131230820;

  private View view2131230818;

  private View view2131230823;

  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the whole window's decor view, so the activity must already have set its content
    // view, or the required lookups throw for a missing id.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.rl = Utils.findRequiredViewAsType(source, R.id.id_container, "field 'rl'", RelativeLayout.class);
    // One view both fills bottom_measure and gets the click listener; the description string only
    // appears in the error thrown when the id is absent.
    view = Utils.findRequiredView(source, R.id.id_bottom_first, "field 'bottom_measure' and method 'onMainClick'");
    target.bottom_measure = Utils.castView(view, R.id.id_bottom_first, "field 'bottom_measure'", RelativeLayout.class);
    // Held here because unbind must remove this listener even after the activity's field is
    // nulled.
    view2131230820 = view;
    // The debouncing listener ignores a click that comes before the previous one's reset has run,
    // so a fast double tap calls onMainClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMainClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_bottom_second, "field 'bottom_content' and method 'onMainClick'");
    target.bottom_content = Utils.castView(view, R.id.id_bottom_second, "field 'bottom_content'", RelativeLayout.class);
    view2131230818 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMainClick(p0);
      }
    });
    target.firstImv = Utils.findRequiredViewAsType(source, R.id.id_bottom_first_imv, "field 'firstImv'", ImageView.class);
    target.firstTv = Utils.findRequiredViewAsType(source, R.id.id_bottom_first_tv, "field 'firstTv'", TextView.class);
    target.secondImv = Utils.findRequiredViewAsType(source, R.id.id_bottom_second_imv, "field 'secondImv'", ImageView.class);
    target.secondTv = Utils.findRequiredViewAsType(source, R.id.id_bottom_second_tv, "field 'secondTv'", TextView.class);
    target.thirdImv = Utils.findRequiredViewAsType(source, R.id.id_bottom_third_imv, "field 'thirdImv'", ImageView.class);
    target.thirdTv = Utils.findRequiredViewAsType(source, R.id.id_bottom_third_tv, "field 'thirdTv'", TextView.class);
    // The third container has a click handler but no activity field, so this binding's field is
    // the only reference that lets unbind reach it.
    view = Utils.findRequiredView(source, R.id.id_bottom_third, "method 'onMainClick'");
    view2131230823 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMainClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // The target is nulled before its fields are cleared, so a second unbind fails here instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl = null;
    target.bottom_measure = null;
    target.bottom_content = null;
    target.firstImv = null;
    target.firstTv = null;
    target.secondImv = null;
    target.secondTv = null;
    target.thirdImv = null;
    target.thirdTv = null;

    view2131230820.setOnClickListener(null);
    view2131230820 = null;
    view2131230818.setOnClickListener(null);
    view2131230818 = null;
    view2131230823.setOnClickListener(null);
    view2131230823 = null;
  }
}
