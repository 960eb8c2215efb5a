/*
 * Connects LoginActivity to its layout. It finds six views under the source view and casts each to
 * the type of its matching field. Each view gets a debouncing listener that forwards the click to
 * onLoignClick. Each view is also kept in a field here, so unbind can detach every listener and
 * clear every activity field in one call.
 */
package com.norribex.dt_96_english;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind uses it to detect a repeated call.
   */
  private LoginActivity target;

  /**
   * One field per clicked view, each held only so unbind can remove its listener.
   */
  private View view2131230933;

  private View view2131230934;

  private View view2131230936;

  private View view2131230938;

  private View view2131230939;

  private View view2131230940;

  /**
   * Searches from the window's decor view, so the ids can sit anywhere in the activity layout.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Fails if the id is missing; castView fails if the view is not a TextView. Each description
    // string names the field and method for that failure message.
    view = Utils.findRequiredView(source, R.id.login_cancel, "field 'loginCancel' and method 'onLoignClick'");
    target.loginCancel = Utils.castView(view, R.id.login_cancel, "field 'loginCancel'", TextView.class);
    view2131230934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoignClick(p0);
      }
    });
    // The account field also gets a click listener, though onLoignClick does nothing for its id.
    view = Utils.findRequiredView(source, R.id.login_account, "field 'loginAccount' and method 'onLoignClick'");
    target.loginAccount = Utils.castView(view, R.id.login_account, "field 'loginAccount'", EditText.class);
    view2131230933 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoignClick(p0);
      }
    });
    // The password field is wired the same way and its clicks are ignored too.
    view = Utils.findRequiredView(source, R.id.login_password, "field 'loginPassword' and method 'onLoignClick'");
    target.loginPassword = Utils.castView(view, R.id.login_password, "field 'loginPassword'", EditText.class);
    view2131230939 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoignClick(p0);
      }
    });
    // This listener routes to the branch that validates input and starts the network login.
    view = Utils.findRequiredView(source, R.id.login_login, "field 'login' and method 'onLoignClick'");
    target.login = Utils.castView(view, R.id.login_login, "field 'login'", TextView.class);
    view2131230938 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoignClick(p0);
      }
    });
    // Routes to the branch that opens RegisterActivity.
    view = Utils.findRequiredView(source, R.id.login_register, "field 'loginRegister' and method 'onLoignClick'");
    target.loginRegister = Utils.castView(view, R.id.login_register, "field 'loginRegister'", TextView.class);
    view2131230940 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoignClick(p0);
      }
    });
    // Routes to the branch that opens ForgetActivity.
    view = Utils.findRequiredView(source, R.id.login_forget_password, "field 'loginForget' and method 'onLoignClick'");
    target.loginForget = Utils.castView(view, R.id.login_forget_password, "field 'loginForget'", TextView.class);
    view2131230936 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoignClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second call throws IllegalStateException, because target is cleared just below on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.loginCancel = null;
    target.loginAccount = null;
    target.loginPassword = null;
    target.login = null;
    target.loginRegister = null;
    target.loginForget = null;

    // Each listener is removed before its reference is dropped, so a late click cannot reach
    // onLoignClick on the released activity.
    view2131230934.setOnClickListener(null);
    view2131230934 = null;
    view2131230933.setOnClickListener(null);
    view2131230933 = null;
    view2131230939.setOnClickListener(null);
    view2131230939 = null;
    view2131230938.setOnClickListener(null);
    view2131230938 = null;
    view2131230940.setOnClickListener(null);
    view2131230940 = null;
    view2131230936.setOnClickListener(null);
    view2131230936 = null;
  }
}
