/*
 * Exercises the message-code flows of RegisterOrForgetActivity for its REGISTER, MOBILE and FORGET
 * types against the test server, reading each sent code from server().lastCode. The helpers make
 * fresh 11-digit numbers, set a number on a signed-in user through AppClient, open the screen with
 * a type extra and press its commit button; codeFor treats a code as ready only once the server
 * has it and the loading dialog has closed. The second test checks the 60-second countdown that
 * gates sending a code again.
 */
package com.norribex.dt_96_english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norribex.RobolectricBase;
import com.norribex.network.AppClient;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.util.ToolUtil;

import org.json.JSONObject;
import org.junit.Test;

import rx.Subscriber;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Message codes in RegisterOrForgetActivity (types REGISTER, FORGET, MOBILE). */
public class CodeTest extends RobolectricBase {

    /**
     * Seeded from the clock, so separate runs start from different numbers; each newNumber call
     * takes the next value.
     */
    private static long numbers = System.nanoTime() % 1_000_000_000L * 10;
    private RegisterOrForgetActivity screen;

    private static String newNumber() {
        // A leading 1 plus ten zero-padded digits gives 11 digits while the counter stays below
        // 10^10; e.g. 123 becomes "10000000123".
        return String.format("1%010d", numbers++);
    }

    /** Signs in a new user whose number is set through the client (code/send, then user/change_mobile). */
    private String signedInWithNumber() throws Exception {
        String email = newEmail();
        String userId = new JSONObject(register(email, "Mei", "secret1")).getString("user_id");
        String number = newNumber();
        await((Subscriber<String> s) -> AppClient.getInstance().getMessageCode(null, s, number, "0086"));
        // changeMobile needs the code the server just sent for this number, so the two calls must
        // run in this order.
        await((Subscriber<String> s) -> AppClient.getInstance().changeMobile(null, s, userId, number, server().lastCode(number)));
        signInAs(email, "secret1");
        return number;
    }

    private void open(int type) {
        screen = start(RegisterOrForgetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterOrForgetActivity.class).putExtra("type", type));
    }

    private void commit(int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
        screen.findViewById(R.id.register_commit).performClick();
        idle();
    }

    /** Waits until the code asked for this number has arrived and its countdown runs. */
    private String codeFor(String number) {
        waitFor(() -> server().lastCode(number) != null && !ShadowDialog.getLatestDialog().isShowing());
        return server().lastCode(number);
    }

    private static String wrong(String code) {
        // Any six-digit value other than the real code works; the fallback covers a code that
        // happens to be 000000.
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void registerNewNumberAndForget() throws Exception {
        server();
        String number = newNumber();
        open(ToolUtil.REGISTER);
        commit(R.id.register_account, number);
        String code = codeFor(number);
        // A sent code reveals the row for entering it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.register_check_ll).getVisibility());
        commit(R.id.register_check_code, wrong(code));
        waitForToast("Wrong code.");
        commit(R.id.register_check_code, code);
        // The next screen starts only after a server round trip, so the intent is peeked until
        // present before it is taken.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(number, next.getStringExtra("mobile"));
        assertEquals(code, next.getStringExtra("code"));

        // a new number: a code to the current one, then the new 11 digits
        String old = signedInWithNumber();
        String fresh = newNumber();
        open(ToolUtil.MOBILE);
        // The MOBILE screen sends a code to the user's current number on opening, with no number
        // typed, and only after that code is accepted does the field for the new number appear.
        commit(R.id.register_check_code, codeFor(old));
        waitFor(() -> screen.findViewById(R.id.register_account).getVisibility() == View.VISIBLE);
        commit(R.id.register_account, "12345");
        // Five digits are refused on the screen, so it stays open.
        assertFalse(screen.isFinishing());
        commit(R.id.register_account, fresh);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The new number comes back in the "info" extra and is also stored on the signed-in user.
        assertEquals(fresh, shadowOf(screen).getResultIntent().getStringExtra("info"));
        assertEquals(fresh, GlobleUserInfo.getInstance().getBean().getMobile());

        // forget: the server knows only numbers in use
        open(ToolUtil.FORGET);
        commit(R.id.register_account, old);
        // After the change the old number belongs to nobody, so the server refuses it.
        waitForToast("No account uses this number.");
        commit(R.id.register_account, fresh);
        waitFor(screen::isFinishing);
        assertTrue(server().resets().contains(fresh));
    }

    @Test
    public void codeIsSentAgainOnlyAfterItsCountdown() throws Exception {
        String number = signedInWithNumber();
        open(ToolUtil.MOBILE);
        String first = codeFor(number);
        Dialog loading = ShadowDialog.getLatestDialog();
        TextView resend = screen.findViewById(R.id.register_check_tv);

        // A resend at 59 seconds is ignored: the loading dialog stays closed.
        idleFor(59000);
        resend.performClick();
        idle();
        assertFalse(loading.isShowing());
        // At 60 seconds the countdown has run out and a click asks for a new code at once, showing
        // the same dialog instance again.
        idleFor(1000);
        resend.performClick();
        assertTrue(loading.isShowing());
        waitFor(() -> !first.equals(server().lastCode(number)) && !loading.isShowing());
        String second = server().lastCode(number);
        // The new code restarts the countdown, so an immediate click is ignored again.
        resend.performClick();
        idle();
        assertFalse(loading.isShowing());

        // the first code is gone; the new one goes on with the change of number
        commit(R.id.register_check_code, first);
        waitForToast("Wrong code.");
        commit(R.id.register_check_code, second);
        waitFor(() -> screen.findViewById(R.id.register_account).getVisibility() == View.VISIBLE);
    }
}
