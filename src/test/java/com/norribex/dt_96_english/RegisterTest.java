/*
 * Checks RegisterActivity's input checks, its gender and password-visibility toggles, and a full
 * registration against the test server. submit fills the three fields, taps complete and lets the
 * main looper run, so each call is followed by reading the latest toast. Each invalid case breaks
 * only one rule, so the toast must name that rule.
 */
package com.norribex.dt_96_english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.RobolectricBase;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;

import org.junit.Test;

/** Register. */
public class RegisterTest extends RobolectricBase {

    private RegisterActivity register;

    /**
     * Every field is overwritten on each call, so values from an earlier case never carry into the
     * next one.
     */
    private void submit(String account, String nickname, String password) {
        ((EditText) register.findViewById(R.id.register_account)).setText(account);
        ((EditText) register.findViewById(R.id.register_nickname)).setText(nickname);
        ((EditText) register.findViewById(R.id.register_password)).setText(password);
        register.findViewById(R.id.register_complete).performClick();
        idle();
    }

    @Test
    public void checksInputAndToggles() {
        register = start(RegisterActivity.class, null);
        submit("not-an-email", "Ann", "secret1");
        assertEquals(register.getString(R.string.registerActivity_input_account), toast());
        submit("ann@example.com", "", "secret1");
        assertEquals(register.getString(R.string.registerActivity_input_nickname), toast());
        submit("ann@example.com", "Ann", "");
        assertEquals(register.getString(R.string.registerActivity_input_password), toast());
        // A five-character password is refused as too short; the seven-character secret1 used
        // elsewhere is accepted.
        submit("ann@example.com", "Ann", "12345");
        assertEquals(register.getString(R.string.registerActivity_short_password), toast());

        TextView gender = register.findViewById(R.id.register_gender_name);
        // The gender button switches between female and male; the first tap from the initial state
        // gives female.
        register.findViewById(R.id.register_gender_bt).performClick();
        idle();
        assertEquals(register.getString(R.string.registerActivity_female), gender.getText().toString());
        register.findViewById(R.id.register_gender_bt).performClick();
        idle();
        assertEquals(register.getString(R.string.registerActivity_male), gender.getText().toString());

        EditText password = register.findViewById(R.id.register_password);
        register.findViewById(R.id.register_password_bt).performClick();
        idle();
        // After the eye button the field shows its text: plain text class combined with the
        // visible-password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
    }

    @Test
    public void newAccountSignsInAndTakenOneIsRefused() {
        server();
        String email = newEmail();
        register = start(RegisterActivity.class, null);
        submit(email, "Ann", "secret1");
        // Success finishes the register screen, starts MainActivity and leaves the user signed in,
        // both in DTPrefs and in GlobleUserInfo.
        waitFor(register::isFinishing);
        Intent main = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(DTPrefs.getInstance().getIsLogin());
        assertEquals("Ann", GlobleUserInfo.getInstance().getBean().getNickname());

        // A second registration with the same address, from a fresh screen, is refused by the
        // server; the toast is awaited because the reply comes back asynchronously.
        register = start(RegisterActivity.class, null);
        submit(email, "Ann", "secret1");
        waitForToast("This e-mail address is already registered.");
    }
}
