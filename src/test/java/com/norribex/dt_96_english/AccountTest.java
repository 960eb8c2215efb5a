/*
 * Drives the account screen end to end against the test server: a user is registered and signed
 * in, the side menu opens AccountActivity, and each change is made through the UI and then checked
 * on screen and in GlobleUserInfo or DTPrefs. Icon uploads are observed by polling the user bean
 * for a new icon_small value, and the image shown is read back from the request Glide attached to
 * the ImageView. Nickname and password changes go through RegisterOrForgetActivity, whose result
 * is handed back to the account screen by hand. The steps share the account field and must run in
 * this order, since each builds on the state the one before left.
 */
package com.norribex.dt_96_english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.RobolectricBase;
import com.norribex.bean.UserBean;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.util.BitmapUtil;
import com.norribex.util.ToolUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The account screen: icon from camera and gallery, nickname, password, sign out. */
public class AccountTest extends RobolectricBase {

    private AccountActivity account;

    /** The address Glide was asked to load into the view. */
    static Object glideModel(ImageView view) throws Exception {
        // Reads the object stored as the view's tag and pulls its private model field by
        // reflection; a view with no tag would fail here with a NullPointerException.
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Opens the icon sheet and picks its camera (0) or gallery (2) row; returns the intent it started. */
    private Intent chooseIcon(int row) {
        // The action sheet is the latest dialog; after the row click, idle lets the activity start
        // the camera or picker intent before it is taken.
        click(account, R.id.account_icon_ll);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_items)).getChildAt(row).performClick();
        idle();
        return shadowOf(account).getNextStartedActivity();
    }

    private static String newIcon(String old) {
        UserBean user = GlobleUserInfo.getInstance().getBean();
        // With old null any non-empty icon counts as new, since equals(null) is false; otherwise
        // the wait lasts until the upload replaces the old address.
        waitFor(() -> ToolUtil.checkString(user.getIcon_small()) && !user.getIcon_small().equals(old));
        return user.getIcon_small();
    }

    @Test
    public void iconNicknamePasswordAndSignOut() throws Exception {
        String email = newEmail();
        register(email, "Mei", "secret1");
        MainActivity main = follow(signInAs(email, "secret1"), MainActivity.class);
        main.findViewById(R.id.id_left_account_tv).performClick();
        idle();
        account = follow(main, AccountActivity.class);
        TextView nickname = account.findViewById(R.id.account_nickname_tv);
        ImageView icon = account.findViewById(R.id.account_icon_imv);
        assertEquals("Mei", nickname.getText().toString());
        // A user without an icon has the image hidden.
        assertEquals(View.GONE, icon.getVisibility());

        // a camera photo is uploaded; the new icon shows here and, once the main screen is back, in the menu
        // as on a device, the app's external files lie inside the external storage the FileProvider shares
        ShadowEnvironment.setExternalStorageDirectory(account.getExternalFilesDir(null).toPath());
        Intent camera = chooseIcon(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app reads the photo from its own file under DT_96/userIcon rather than from the
        // result, so the file is written first and the result carries no data.
        Files.write(new File(BitmapUtil.getRealFilePath(account, "DT_96/userIcon", "userIcon.jpg")).toPath(), new byte[]{1, 2, 3});
        shadowOf(account).receiveResult(camera, Activity.RESULT_OK, null);
        String photo = newIcon(null);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(photo, glideModel(icon));
        // Pausing and resuming the main screen makes it load the user's icon again into the side
        // menu.
        controllerOf(main).pause().resume();
        assertEquals(photo, glideModel(main.findViewById(R.id.id_left_icon)));

        // a gallery pick
        File picked = new File(account.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{4, 5, 6});
        Intent gallery = chooseIcon(2);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery result carries the picked file's Uri, which the screen uploads in place of
        // the camera file.
        shadowOf(account).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(newIcon(photo), glideModel(icon));

        // the nickname
        click(account, R.id.account_nickname_ll);
        // Peeked, not taken, so follow can still find the intent; it is kept to deliver the result
        // later, since Robolectric does not pass results between activities on its own.
        Intent asked = shadowOf(account).peekNextStartedActivity();
        RegisterOrForgetActivity change = follow(account, RegisterOrForgetActivity.class);
        // The change screen opens with the current nickname filled in.
        assertEquals("Mei", ((TextView) change.findViewById(R.id.register_account)).getText().toString());
        type(change, R.id.register_account, "Kai");
        change.findViewById(R.id.register_commit).performClick();
        waitFor(change::isFinishing);
        shadowOf(account).receiveResult(asked, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("Kai", nickname.getText().toString());
        assertEquals("Kai", GlobleUserInfo.getInstance().getBean().getNickname());

        // the password: a short new one is refused here, the old one is checked by the server
        click(account, R.id.account_password_ll);
        change = follow(account, RegisterOrForgetActivity.class);
        type(change, R.id.register_original_password, "secret1");
        // Five characters is too short for a new password; the check runs before any request, so
        // the loading dialog never shows.
        type(change, R.id.register_current_password, "12345");
        change.findViewById(R.id.register_commit).performClick();
        idle();
        assertEquals(change.getString(R.string.forgetPasswordActivity_new_password_short), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An empty old password is refused on the screen as well.
        type(change, R.id.register_original_password, "");
        type(change, R.id.register_current_password, "secret9");
        change.findViewById(R.id.register_commit).performClick();
        idle();
        assertEquals(change.getString(R.string.forgetPasswordActivity_orginal_password_empty), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(change, R.id.register_original_password, "wrong12");
        type(change, R.id.register_current_password, "secret9");
        change.findViewById(R.id.register_commit).performClick();
        // Only the server can tell that the old password is wrong; its message comes back as a
        // toast.
        waitForToast("The old password is wrong.");
        type(change, R.id.register_original_password, "secret1");
        change.findViewById(R.id.register_commit).performClick();
        waitFor(change::isFinishing);
        // The saved password is the MD5 of the new one, so later sign-ins use it.
        assertEquals(ToolUtil.md5Encode("secret9"), DTPrefs.getInstance().getPassword());

        // sign out
        click(account, R.id.account_unlogin);
        assertTrue(account.isFinishing());
        assertFalse(DTPrefs.getInstance().getIsLogin());
        assertNull(DTPrefs.getInstance().getAccount());
        assertNull(GlobleUserInfo.getInstance().getBean());
        // Sign-out starts an intent to the main screen, delivered here as a new intent; the main
        // screen then shows its signed-out view.
        controllerOf(main).newIntent(shadowOf(account).getNextStartedActivity());
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.measure_unlogin).getVisibility());
    }
}
