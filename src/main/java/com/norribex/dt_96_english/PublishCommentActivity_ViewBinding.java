/*
 * Binds the cancel, title, complete and content views of a PublishCommentActivity, and routes
 * cancel and complete clicks to onPublishCommentClick, which branches on the view id. The two
 * clicked views are kept in fields so unbind can remove their listeners. unbind clears all four
 * activity fields and throws if called again.
 */
package com.norribex.dt_96_english;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PublishCommentActivity_ViewBinding implements Unbinder {
  private PublishCommentActivity target;

  private View view2131230818;

  private View view2131230820;

  public PublishCommentActivity_ViewBinding(PublishCommentActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public PublishCommentActivity_ViewBinding(final PublishCommentActivity target, View source) {
    this.target = target;

    View view;
    // Cancel is both a field and a click source; the message names both so a missing id reports
    // which binding failed.
    view = Utils.findRequiredView(source, R.id.comment_top_cancel, "field 'cancel' and method 'onPublishCommentClick'");
    target.cancel = Utils.castView(view, R.id.comment_top_cancel, "field 'cancel'", TextView.class);
    view2131230818 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPublishCommentClick(p0);
      }
    });
    // The title is only looked up, not clicked; the activity later changes its text when a reply
    // name is given.
    target.title = Utils.findRequiredViewAsType(source, R.id.comment_top_comment, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.comment_top_complete, "field 'complete' and method 'onPublishCommentClick'");
    target.complete = Utils.castView(view, R.id.comment_top_complete, "field 'complete'", TextView.class);
    view2131230820 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPublishCommentClick(p0);
      }
    });
    // The content box has no listener; its text is read only when complete is clicked.
    target.content = Utils.findRequiredViewAsType(source, R.id.publish_comment_content, "field 'content'", EditText.class);
  }

  @Override
  public void unbind() {
    PublishCommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancel = null;
    target.title = null;
    target.complete = null;
    target.content = null;

    // Listeners are removed through the held views because the activity's matching fields were
    // nulled above.
    view2131230818.setOnClickListener(null);
    view2131230818 = null;
    view2131230820.setOnClickListener(null);
    view2131230820 = null;
  }
}
