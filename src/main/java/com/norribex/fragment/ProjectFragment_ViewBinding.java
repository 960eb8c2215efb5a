/*
 * Binds the project list's recycler view into ProjectFragment and sends clicks on the title button
 * to onContentClick. unbind clears the field and the listener, and it throws if called a second
 * time.
 */
package com.norribex.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norribex.dt_96_english.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

public class ProjectFragment_ViewBinding implements Unbinder {
  private ProjectFragment target;

  /**
   * The title button has no field in the fragment, so this reference is what lets unbind remove
   * its listener.
   */
  private View idTitleBtView;

  public ProjectFragment_ViewBinding(final ProjectFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", EasyRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.id_title_bt, "method 'onContentClick'");
    idTitleBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ProjectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    idTitleBtView.setOnClickListener(null);
    idTitleBtView = null;
  }
}
