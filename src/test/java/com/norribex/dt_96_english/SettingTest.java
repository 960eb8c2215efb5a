/*
 * Covers SettingActivity's three entries: rating opens a market intent for the app's package,
 * about shows the version, and feedback posts text to the test server. The send button is
 * clickable only while the feedback box holds text. Pressing it empty shows a toast and keeps the
 * screen open, while a successful send finishes it. The second test shows that feedback is sent
 * even with no signed-in user.
 */
package com.norribex.dt_96_english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.RobolectricBase;

import org.junit.Test;

/** Settings: rate in the store, feedback, about. */
public class SettingTest extends RobolectricBase {

    @Test
    public void rateFeedbackAndAbout() {
        String email = newEmail();
        register(email, "Mei", "secret1");
        // Signs in, then takes the sign-in screen's started intent off its queue and discards it.
        shadowOf(signInAs(email, "secret1")).getNextStartedActivity();
        SettingActivity setting = start(SettingActivity.class, null);

        click(setting, R.id.setting_comment_ll);
        Intent store = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market URI names the app's own package.
        assertEquals("market://details?id=com.norribex.dt_96_english", store.getDataString());

        click(setting, R.id.setting_about_ll);
        AboutActivity about = follow(setting, AboutActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        click(setting, R.id.setting_faceback_ll);
        FacebackActivity feedback = follow(setting, FacebackActivity.class);
        TextView send = feedback.findViewById(R.id.faceback_commit);
        EditText text = feedback.findViewById(R.id.faceback_et);
        // Clickability follows the text: one character enables the button, and clearing the text
        // disables it again.
        assertFalse(send.isClickable());
        text.setText("G");
        assertTrue(send.isClickable());
        text.setText("");
        assertFalse(send.isClickable());
        // With the box empty, the press shows the empty-content toast and the feedback screen
        // stays open.
        click(feedback, R.id.faceback_commit);
        assertEquals("反馈内容不能为空！", toast());
        assertFalse(feedback.isFinishing());

        text.setText("Works well");
        click(feedback, R.id.faceback_commit);
        waitFor(feedback::isFinishing);
        // The text sent must be part of what the test server received as feedback.
        assertTrue(server().feedback().contains("Works well"));
    }

    @Test
    public void signedOutFeedbackIsSent() {
        server();
        SettingActivity setting = start(SettingActivity.class, null);
        click(setting, R.id.setting_faceback_ll);
        FacebackActivity feedback = follow(setting, FacebackActivity.class);
        ((EditText) feedback.findViewById(R.id.faceback_et)).setText("No account yet");
        click(feedback, R.id.faceback_commit);
        waitFor(feedback::isFinishing);
        assertEquals("反馈成功！", toast());
        assertTrue(server().feedback().contains("No account yet"));
    }
}
