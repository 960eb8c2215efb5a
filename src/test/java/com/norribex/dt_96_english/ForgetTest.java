/*
 * Checks ForgetActivity's reset request: input that is not an e-mail address is refused on the
 * screen, an unknown address gets the server's message, and only a registered address leads to a
 * success toast and a reset the server records.
 */
package com.norribex.dt_96_english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.norribex.RobolectricBase;

import org.junit.Test;

/** Forgot password. */
public class ForgetTest extends RobolectricBase {

    @Test
    public void sendsRequestForKnownAccountOnly() {
        String email = newEmail();
        register(email, "Bo", "secret1");
        ForgetActivity forget = start(ForgetActivity.class, null);
        EditText account = forget.findViewById(R.id.forget_account);

        // "bo" is not an e-mail address, so the tip toast shows at once, without a server round
        // trip.
        account.setText("bo");
        forget.findViewById(R.id.foregent_complete).performClick();
        idle();
        assertEquals(forget.getString(R.string.forgetActivity_account_tip), toast());

        account.setText(newEmail());
        forget.findViewById(R.id.foregent_complete).performClick();
        waitForToast("No account uses this e-mail address.");

        account.setText(email);
        forget.findViewById(R.id.foregent_complete).performClick();
        waitForToast(forget.getString(R.string.forgetActivity_success));
        assertTrue(server().resets().contains(email));
    }
}
