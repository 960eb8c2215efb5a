/*
 * Follows one published scene from the feed into SceneDetailActivity and through its actions. The
 * author registers and publishes a scene with PM2.5 42, and the app is then opened signed out,
 * with the detail screen reached through the Feed helper. Signed out, share does nothing, while
 * like and comments lead to LoginActivity. After signing in on that login screen, the same detail
 * screen likes the scene, lists the likes, opens comments and the author's profile, and finally
 * deletes the scene, which must vanish from both the feed and the server's scene list.
 */
package com.norribex.dt_96_english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.norribex.RobolectricBase;
import com.norribex.adapter.CommentAdapter;
import com.norribex.fragment.ContentFragmentTest.Feed;
import com.norribex.network.AppClient;

import org.json.JSONObject;
import org.junit.Test;

import rx.Subscriber;
import org.robolectric.shadows.ShadowDialog;

/** The scene detail. */
public class SceneDetailTest extends RobolectricBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void likesOpensListsAndDeletesOwnSceneAfterSigningIn() throws Exception {
        String email = newEmail();
        String author = new JSONObject(register(email, "Dee", "secret1")).getString("user_id");
        String note = publishScene(author, 42);
        MainActivity main = start(MainActivity.class, null);
        Feed feed = new Feed(main);
        feed.row(note).performClick();
        SceneDetailActivity detail = follow(main, SceneDetailActivity.class);
        assertEquals("42", text(detail, R.id.scene_detail_pm2_tv));
        // For a scene published with PM2.5 42 the detail shows PM10 52 and location Lab.
        assertEquals("52", text(detail, R.id.scene_detail_pm10_tv));
        assertEquals("Lab", text(detail, R.id.scene_detail_location_tv));

        // Signed out: share shows nothing, like and comments ask to sign in.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(detail, R.id.scene_detail_top_share);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        click(detail, R.id.scene_detail_comment_ll);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        click(detail, R.id.scene_detail_praise_icon);
        LoginActivity login = follow(detail, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_account)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        click(login, R.id.login_login);
        waitFor(login::isFinishing);

        // Now signed in, the first tap on the like icon sends the like; the count text is polled
        // because the reply is asynchronous.
        click(detail, R.id.scene_detail_praise_icon);
        waitFor(() -> "1".equals(text(detail, R.id.scene_detail_praise_icon_tv)));
        ImageView icon = detail.findViewById(R.id.scene_detail_praise_icon);
        assertEquals(R.drawable.praise, shadowOf(icon.getBackground()).getCreatedFromResId());
        // The like also reaches the feed row behind this screen, whose count changes without a
        // reload.
        assertEquals("1", feed.text(note, R.id.item_scene_praise_tv));

        // Once the scene is liked, the same icon opens the list of likers instead of liking again.
        click(detail, R.id.scene_detail_praise_icon);
        CommentActivity likes = follow(detail, CommentActivity.class);
        EasyRecyclerView likers = likes.findViewById(R.id.comment_recyclerView);
        waitFor(() -> likers.getRecyclerView().getAdapter().getItemCount() > 0);
        assertEquals("Dee", ((CommentAdapter) likers.getRecyclerView().getAdapter()).getItem(0).getUser().getNickname());
        assertEquals("Likes", text(likes, R.id.comment_top_address));
        // The likes list hides its top icon and is titled Likes; the comments list gets type extra
        // 0, read with a default of 1 so that a missing extra fails.
        assertEquals(View.GONE, likes.findViewById(R.id.comment_top_icon).getVisibility());
        click(detail, R.id.scene_detail_comment_ll);
        assertEquals(0, follow(detail, CommentActivity.class).getIntent().getIntExtra("type", 1));
        click(detail, R.id.scene_detail_top_icon);
        UserInfoActivity user = follow(detail, UserInfoActivity.class);
        assertEquals("Dee", text(user, R.id.user_info_nickname));

        // Signed in as the author, the share dialog offers share_btn4, which asks to delete;
        // confirming in that dialog finishes the detail screen.
        click(detail, R.id.scene_detail_top_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_btn4).performClick();
        clickInDialog(detail.getString(R.string.sceneDetailActivity_deleteDialog_content));
        waitFor(detail::isFinishing);
        assertEquals(-1, feed.position(note));
        // Fetches the first page of scenes from the server and checks that the raw JSON no longer
        // holds this note id.
        assertFalse(await((Subscriber<String> s) -> AppClient.getInstance().getSceneList(null, s, null, 0)).contains("\"note_id\":\"" + note + "\""));
    }
}
