/*
 * Wires an AccountActivity to its layout. The constructor looks up each required view in a source
 * view, stores it in the activity's fields, and sends clicks on five views to the activity's
 * onAccountClick handler. It also keeps its own reference to each clickable view. unbind reverses
 * this by clearing the activity fields and the listeners, and it may run only once per binding.
 * The one-argument constructor uses the window's decor view as the source, so the activity's
 * content view must already be set.
 */
package com.norribex.dt_96_english;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AccountActivity_ViewBinding implements Unbinder {
    private AccountActivity target;

    /**
     * Each clickable view is kept here so that unbind can detach its listener. The login_cancel
     * view gets a listener but no activity field, so its field is the only reference to it.
     */
    private View view2131230765;
    private View view2131230773;
    private View view2131230777;
    private View view2131230822;
    private View view2131230816;

    public AccountActivity_ViewBinding(AccountActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AccountActivity_ViewBinding(final AccountActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not found under source, and the quoted text names
        // the field and method in that error. castView then checks that the view has the expected
        // class.
        view = Utils.findRequiredView(source, R.id.account_icon_ll, "field 'iconRl' and method 'onAccountClick'");
        target.iconRl = Utils.castView(view, R.id.account_icon_ll, "field 'iconRl'", RelativeLayout.class);
        view2131230765 = view;
        // A DebouncingOnClickListener ignores clicks that arrive before an earlier click has been
        // handled, so a double tap calls onAccountClick once. All five listeners pass the clicked
        // view along, and the handler tells them apart by its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAccountClick(p0);
            }
        });
        // The image view needs no listener, so it is found and type-checked in one step and no
        // separate reference is kept.
        target.icon = Utils.findRequiredViewAsType(source, R.id.account_icon_imv, "field 'icon'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.account_nickname_ll, "field 'nicknameRl' and method 'onAccountClick'");
        target.nicknameRl = Utils.castView(view, R.id.account_nickname_ll, "field 'nicknameRl'", RelativeLayout.class);
        view2131230773 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAccountClick(p0);
            }
        });
        target.nickname = Utils.findRequiredViewAsType(source, R.id.account_nickname_tv, "field 'nickname'", TextView.class);
        view = Utils.findRequiredView(source, R.id.account_password_ll, "field 'passwordRl' and method 'onAccountClick'");
        target.passwordRl = Utils.castView(view, R.id.account_password_ll, "field 'passwordRl'", RelativeLayout.class);
        view2131230777 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAccountClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.account_unlogin, "field 'unlogin' and method 'onAccountClick'");
        target.unlogin = Utils.castView(view, R.id.account_unlogin, "field 'unlogin'", TextView.class);
        view2131230822 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAccountClick(p0);
            }
        });
        // Only a listener is bound here, because login_cancel has no matching field in the
        // activity.
        view = Utils.findRequiredView(source, R.id.login_cancel, "method 'onAccountClick'");
        view2131230816 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAccountClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AccountActivity target = this.target;
        // A second call finds target already null and throws here, before it can touch views that
        // were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field that the constructor filled, so the activity no longer points at the
        // old views.
        target.iconRl = null;
        target.icon = null;
        target.nicknameRl = null;
        target.nickname = null;
        target.passwordRl = null;
        target.unlogin = null;

        // Removing the listeners means the views no longer hold callbacks that refer to the
        // activity.
        view2131230765.setOnClickListener(null);
        view2131230765 = null;
        view2131230773.setOnClickListener(null);
        view2131230773 = null;
        view2131230777.setOnClickListener(null);
        view2131230777 = null;
        view2131230822.setOnClickListener(null);
        view2131230822 = null;
        view2131230816.setOnClickListener(null);
        view2131230816 = null;

    }
}
