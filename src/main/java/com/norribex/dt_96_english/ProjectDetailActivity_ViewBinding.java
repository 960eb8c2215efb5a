/*
 * Binds a ProjectDetailActivity's web view and back text view, and routes back-view clicks to
 * onProjectClick through a debouncing listener. unbind nulls both fields, removes the listener,
 * and throws if called a second time.
 */
package com.norribex.dt_96_english;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProjectDetailActivity_ViewBinding implements Unbinder {
  private ProjectDetailActivity target;

  private View view2131230907;

  public ProjectDetailActivity_ViewBinding(ProjectDetailActivity target) {
    // Lookups run against the decor view, so the content view must be set before this constructor
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public ProjectDetailActivity_ViewBinding(final ProjectDetailActivity target, View source) {
    this.target = target;

    View view;
    target.wv = Utils.findRequiredViewAsType(source, R.id.id_project_detail_wv, "field 'wv'", WebView.class);
    // The back control uses the id login_cancel; a layout without that id makes this lookup throw.
    view = Utils.findRequiredView(source, R.id.login_cancel, "field 'back' and method 'onProjectClick'");
    target.back = Utils.castView(view, R.id.login_cancel, "field 'back'", TextView.class);
    view2131230907 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProjectClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ProjectDetailActivity target = this.target;
    // Nulling the target first makes any repeated unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wv = null;
    target.back = null;

    view2131230907.setOnClickListener(null);
    view2131230907 = null;
  }
}
