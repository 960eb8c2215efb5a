/*
 * Drives MainActivity through its three bottom tabs, the sliding left menu both signed out and
 * signed in, and the two-press back exit. Small helpers read the screen's state: next pops the
 * latest started intent, screen names the class it targets, and menu finds the SlidingMenu as the
 * last child of the window's decor view. assertTab checks that only one tab label is highlighted
 * and only one tab fragment is visible. The first test registers an account so that signing in
 * from the menu can succeed, while the second needs only the timing of back presses.
 */
package com.norribex.dt_96_english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.RobolectricBase;
import com.norribex.bean.UserBean;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.slidingmenu.SlidingMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs, left menu and back. */
public class MainScreenTest extends RobolectricBase {

    /**
     * Colour of the selected tab label; every other label must show GREY.
     */
    private static final int BLUE = Color.parseColor("#09adf7");
    private static final int GREY = Color.parseColor("#666666");

    private MainActivity main;

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Relies on the menu being attached as the last child of the decor view; at any other index
     * the cast fails.
     */
    private SlidingMenu menu() {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        return (SlidingMenu) decor.getChildAt(decor.getChildCount() - 1);
    }

    /**
     * For each label it expects BLUE only where the id equals tv, and for each tag the fragment
     * must exist and be visible only where the tag matches, so a fragment left visible by the
     * previous tab fails the check.
     */
    private void assertTab(int tv, String tag) {
        for (int id : new int[]{R.id.id_bottom_first_tv, R.id.id_bottom_second_tv, R.id.id_bottom_third_tv}) {
            assertEquals(id == tv ? BLUE : GREY, ((TextView) main.findViewById(id)).getCurrentTextColor());
        }
        for (String t : new String[]{"MeasureFragment", "ContentFragment", "ProjectFragment"}) {
            assertEquals(t.equals(tag), main.getSupportFragmentManager().findFragmentByTag(t) != null
                    && main.getSupportFragmentManager().findFragmentByTag(t).isVisible());
        }
    }

    @Test
    public void tabsMenuAndBack() {
        String email = newEmail();
        register(email, "Mei", "secret1");
        main = start(MainActivity.class, null);
        // Gives start-up time to settle before the first tab check, so the first fragment is
        // already shown.
        idleFor(1000);
        assertTab(R.id.id_bottom_first_tv, "MeasureFragment");
        click(main, R.id.id_bottom_second);
        assertTab(R.id.id_bottom_second_tv, "ContentFragment");
        click(main, R.id.id_bottom_third);
        assertTab(R.id.id_bottom_third_tv, "ProjectFragment");
        click(main, R.id.id_bottom_first);
        assertTab(R.id.id_bottom_first_tv, "MeasureFragment");

        // the title button opens the menu
        main.getSupportFragmentManager().findFragmentByTag("MeasureFragment").getView()
                .findViewById(R.id.id_title_bt).performClick();
        idle();
        assertTrue(menu().isMenuShowing());

        // signed out: icon and account ask to sign in; phone dials; settings opens
        click(main, R.id.id_left_icon);
        // Each next() pops one intent, so every click here must start exactly one activity or the
        // following check reads the wrong one.
        assertEquals(LoginActivity.class.getName(), screen(next()));
        click(main, R.id.id_left_phone_tv);
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number as a tel: URI; it opens the dialer rather than
        // placing the call.
        assertEquals("tel:12369", dial.getDataString());
        click(main, R.id.id_left_setting_tv);
        assertEquals(SettingActivity.class.getName(), screen(next()));
        click(main, R.id.id_left_account_tv);
        LoginActivity login = follow(main, LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_account)).setText(email);
        ((TextView) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_login).performClick();
        waitFor(login::isFinishing);
        // the sign-in returns to the main screen, which goes on to the account
        controllerOf(main).newIntent(shadowOf(login).getNextStartedActivity());
        idle();
        assertEquals(AccountActivity.class.getName(), screen(next()));

        // signed in: account and profile
        click(main, R.id.id_left_account_imv);
        assertEquals(AccountActivity.class.getName(), screen(next()));
        click(main, R.id.id_left_icon);
        Intent profile = next();
        assertEquals(UserInfoActivity.class.getName(), screen(profile));
        // The profile intent carries a UserBean as the serializable "user" extra, which must be
        // the signed-in global user, compared by id.
        assertEquals(GlobleUserInfo.getInstance().getBean().getUser_id(),
                ((UserBean) profile.getSerializableExtra("user")).getUser_id());

        // back closes the menu first; then the first back warns and a second one leaves
        main.onBackPressed();
        assertFalse(menu().isMenuShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        main.onBackPressed();
        // The second press shows the exit hint and keeps the activity; the third, made right after
        // it, finishes it.
        assertEquals(main.getString(R.string.mainActivity_exit), toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * A press more than three seconds after the hint counts as a first press again: it shows a
     * second toast and does not finish, and only the quick press after it finishes.
     */
    @Test
    public void backLeavesOnlyWithinThreeSecondsOfTheHint() throws InterruptedException {
        main = start(MainActivity.class, null);
        main.onBackPressed();
        // A fresh activity has no menu open, so the very first press already shows the hint.
        assertEquals(1, ShadowToast.shownToastCount());
        Thread.sleep(3100);   // the app times the presses by the wall clock
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
