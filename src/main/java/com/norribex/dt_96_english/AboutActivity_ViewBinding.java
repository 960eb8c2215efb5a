/*
 * Connects an AboutActivity to its layout. The constructor assigns the version TextView to
 * target.version and routes clicks on the cancel view to onAboutClick. unbind clears both and
 * throws if it is called a second time.
 */
package com.norribex.dt_96_english;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View aboutCancelView;

  public AboutActivity_ViewBinding(AboutActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    target.version = Utils.findRequiredViewAsType(source, R.id.about_version, "field 'version'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.about_cancel, "method 'onAboutClick'");
    aboutCancelView = view;
    // The debouncing listener drops rapid repeat clicks before they reach onAboutClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.version = null;

    aboutCancelView.setOnClickListener(null);
    aboutCancelView = null;
  }
}
