/*
 * Checks LoginActivity's refusals of empty and short input, the server's message for a wrong
 * password, and what a successful sign-in stores. The signIn helper fills both fields, presses the
 * button and idles the looper, so local refusals show their toast at once while server replies are
 * waited for.
 */
package com.norribex.dt_96_english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norribex.RobolectricBase;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.util.ToolUtil;

import org.junit.Test;

/** Sign in. */
public class LoginTest extends RobolectricBase {

    private LoginActivity login;

    private void signIn(String account, String password) {
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        idle();
    }

    @Test
    public void refusesEmptyAndShortInput() {
        login = start(LoginActivity.class, null);
        signIn("", "secret1");
        assertEquals(login.getString(R.string.loginActivity_account_hint), toast());
        signIn("a@b.com", "");
        assertEquals(login.getString(R.string.loginActivity_password_hint), toast());
        // Five characters is below the minimum length, so this is refused before any request.
        signIn("a@b.com", "12345");
        assertEquals(login.getString(R.string.loginActivity_password_hint_short), toast());
        // None of the refused attempts started another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndRightOneSignsIn() {
        String email = newEmail();
        register(email, "Mei", "secret1");
        login = start(LoginActivity.class, null);

        signIn(email, "secret2");
        waitForToast("Wrong password.");
        assertTrue(!login.isFinishing());

        signIn(email, "secret1");
        // The right password finishes the login screen and opens MainActivity with the login extra
        // set.
        waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("login", false));
        assertTrue(DTPrefs.getInstance().getIsLogin());
        assertEquals(email, DTPrefs.getInstance().getAccount());
        // The password is kept as its MD5 hash, not as typed.
        assertEquals(ToolUtil.md5Encode("secret1"), DTPrefs.getInstance().getPassword());
        assertEquals("Mei", GlobleUserInfo.getInstance().getBean().getNickname());
    }
}
