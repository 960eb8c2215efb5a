/*
 * Checks UserInfoActivity for two users, reached from the left menu and from a scene's author
 * icon. Two accounts are registered, each given the same small file as its icon through
 * updateUserIcon, and the icon_small value of each answer is kept. Only the first account
 * publishes a scene. Signed in as the second, the menu shows the second profile, and the feed's
 * first scene leads to the first profile. assertShows compares the nickname and the model Glide
 * was given for the icon.
 */
package com.norribex.dt_96_english;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.norribex.RobolectricBase;
import com.norribex.network.AppClient;

import org.json.JSONObject;
import org.junit.Test;

import rx.Subscriber;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A user's profile (icon and nickname), from the menu and from a scene's author. */
public class UserInfoTest extends RobolectricBase {

    private static void assertShows(UserInfoActivity info, String nickname, String icon) throws Exception {
        assertEquals(nickname, ((TextView) info.findViewById(R.id.user_info_nickname)).getText().toString());
        assertEquals(icon, AccountTest.glideModel((ImageView) info.findViewById(R.id.user_info_icon)));
    }

    @Test
    public void showsTheMenuUserAndASceneAuthor() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // Three bytes are enough content for the upload; the test compares the icon URL, never the
        // image.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        String[] icons = new String[2];
        String[] emails = {newEmail(), newEmail()};
        for (int i = 0; i < 2; i++) {
            String id = new JSONObject(register(emails[i], i == 0 ? "Ann" : "Mei", "secret1")).getString("user_id");
            icons[i] = new JSONObject(await((Subscriber<String> s) -> AppClient.getInstance().updateUserIcon(null, s, id, photo.getPath())))
                    .getString("icon_small");
            if (i == 0) {
                // time_created is in seconds from the current clock; only the first user
                // publishes, so this scene is the one the feed shows at position 0.
                await((Subscriber<String> s) -> AppClient.getInstance().publishScene(null, s, id, photo.getPath(),
                        "{\"time_created\":" + System.currentTimeMillis() / 1000 + ",\"pm2.5\":35,\"pm10\":50,\"aqi\":50}"));
            }
        }

        MainActivity main = follow(signInAs(emails[1], "secret1"), MainActivity.class);
        click(main, R.id.id_left_icon);
        assertShows(follow(main, UserInfoActivity.class), "Mei", icons[1]);

        click(main, R.id.id_bottom_second);
        RecyclerView list = ((EasyRecyclerView) main.findViewById(R.id.content_recyclerView)).getRecyclerView();
        // Waits until the feed has bound a view holder at position 0 before clicking it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        SceneDetailActivity scene = follow(main, SceneDetailActivity.class);
        click(scene, R.id.scene_detail_top_icon);
        assertShows(follow(scene, UserInfoActivity.class), "Ann", icons[0]);
    }
}
