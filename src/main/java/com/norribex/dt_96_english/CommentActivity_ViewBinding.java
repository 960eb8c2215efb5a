/*
 * Wires a CommentActivity to its views. The back text view and the publish icon are found, stored
 * in the activity and given debounced click listeners that call onCommentClick. The title and the
 * EasyRecyclerView are only found and stored. unbind clears the four fields and both listeners,
 * and a second call throws.
 */
package com.norribex.dt_96_english;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jude.easyrecyclerview.EasyRecyclerView;

public class CommentActivity_ViewBinding implements Unbinder {
    private CommentActivity target;

    /**
     * These two are kept only so that unbind can detach the listeners set on the clickable views.
     */
    private View view2131230822;
    private View view2131230821;

    public CommentActivity_ViewBinding(CommentActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CommentActivity_ViewBinding(final CommentActivity target, View source) {
        this.target = target;

        View view;
        // Throws at bind time if the id is missing from source, so the layout must contain all
        // four bound views.
        view = Utils.findRequiredView(source, R.id.comment_top_back, "field 'topBack' and method 'onCommentClick'");
        target.topBack = Utils.castView(view, R.id.comment_top_back, "field 'topBack'", TextView.class);
        view2131230822 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCommentClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.comment_top_icon, "field 'publish' and method 'onCommentClick'");
        target.publish = Utils.castView(view, R.id.comment_top_icon, "field 'publish'", ImageView.class);
        view2131230821 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCommentClick(p0);
            }
        });
        // The title and the list have no click handling, so each is looked up and type-checked in
        // one step.
        target.topTitle = Utils.findRequiredViewAsType(source, R.id.comment_top_address, "field 'topTitle'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.comment_recyclerView, "field 'mRecyclerView'", EasyRecyclerView.class);
    }

    @Override
    public void unbind() {
        CommentActivity target = this.target;
        // target is cleared before anything else, so a repeated unbind fails here instead of
        // nulling fields a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBack = null;
        target.publish = null;
        target.topTitle = null;
        target.mRecyclerView = null;

        // Detaching the listeners stops the views from keeping callbacks that reference the
        // activity.
        view2131230822.setOnClickListener(null);
        view2131230822 = null;
        view2131230821.setOnClickListener(null);
        view2131230821 = null;
    }
}
