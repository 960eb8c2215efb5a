/*
 * Starts the app from LoadingActivity, which finishes after starting MainActivity with the measure
 * tab visible, and checks the sign-in state it leaves. saveAccount stores a login type, the
 * address and the MD5 of the password in DTPrefs, as a returning user would have them. With no
 * saved account, or with a saved password that does not match the registered one, the app opens
 * signed out with no global user. With the right password it signs in and also stores the user in
 * CemDb.
 */
package com.norribex.dt_96_english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norribex.RobolectricBase;
import com.norribex.bean.UserBean;
import com.norribex.database.CemDb;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.util.ToolUtil;

import org.junit.Test;

/** The launcher screen signs in again with the saved account, then opens MainActivity. */
public class StartTest extends RobolectricBase {

    private MainActivity startApp() {
        LoadingActivity loading = start(LoadingActivity.class, null);
        // Polls until LoadingActivity has started something; peek leaves that intent queued for
        // follow to use.
        waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
        assertTrue(loading.isFinishing());
        MainActivity main = follow(loading, MainActivity.class);
        idleFor(1000);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MeasureFragment").isVisible());
        return main;
    }

    private void saveAccount(String email, String password) {
        DTPrefs.getInstance().saveLoginType(ToolUtil.TYPE_MOBILE);
        DTPrefs.getInstance().saveAccount(email);
        // The password is stored hashed, so the saved value must pass through md5Encode, not be
        // saved as typed.
        DTPrefs.getInstance().savePassword(ToolUtil.md5Encode(password));
    }

    @Test
    public void withoutAccountOpensMeasureTabSignedOut() {
        server();
        startApp();
        assertFalse(DTPrefs.getInstance().getIsLogin());
        assertNull(GlobleUserInfo.getInstance().getBean());
    }

    @Test
    public void savedAccountSignsInAgain() {
        String email = newEmail();
        register(email, "Lin", "secret1");
        saveAccount(email, "secret1");
        startApp();
        assertTrue(DTPrefs.getInstance().getIsLogin());
        UserBean user = GlobleUserInfo.getInstance().getBean();
        assertEquals("Lin", user.getNickname());
        assertEquals("Lin", CemDb.getDb().getUserBean(user.getUser_id()).getNickname());
    }

    @Test
    public void wrongSavedPasswordOpensSignedOut() {
        String email = newEmail();
        register(email, "Lin", "secret1");
        // other12 differs from the registered secret1, so the automatic sign-in is refused.
        saveAccount(email, "other12");
        startApp();
        assertFalse(DTPrefs.getInstance().getIsLogin());
        assertNull(GlobleUserInfo.getInstance().getBean());
    }
}
