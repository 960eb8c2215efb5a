/*
 * Runs the comment screens of a scene against the test server: one user posts a scene and comments
 * through AppClient, then the app walks from the feed row to SceneDetailActivity and on to
 * CommentActivity. openComments sets the detail and list fields that every later helper reads, so
 * it must come first. Comments are read from the list's adapter, rows are reached by scrolling
 * their holder into view, and dialog choices are matched by their text. The first test covers
 * posting, replying, reporting and deleting; the second covers paging and how the comment count
 * reaches the detail and the feed.
 */
package com.norribex.dt_96_english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.norribex.RobolectricBase;
import com.norribex.adapter.CommentAdapter;
import com.norribex.bean.CommentBean;
import com.norribex.fragment.ContentFragmentTest.Feed;
import com.norribex.network.AppClient;

import org.junit.Test;

import rx.Subscriber;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Comments and likes of a scene. */
public class CommentTest extends RobolectricBase {

    private SceneDetailActivity detail;
    private EasyRecyclerView list;

    private CommentAdapter adapter() {
        return (CommentAdapter) list.getRecyclerView().getAdapter();
    }

    private CommentBean item(int position) {
        return adapter().getItem(position);
    }

    /**
     * Scrolling first makes sure a holder is bound for the position, and the short idle lets
     * layout run; without them findViewHolderForAdapterPosition can return null.
     */
    private View row(int position) {
        list.getRecyclerView().scrollToPosition(position);
        idleFor(100);
        return list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    private static void comment(String userId, String noteId, String text) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("note_id", noteId);
        map.put("text", text);
        // await blocks until the call finishes, so the comment exists before the app loads the
        // list.
        await((Subscriber<String> s) -> AppClient.getInstance().publishComment(null, s, map));
    }

    /** From the feed's row of the note through its detail to its comments. */
    private CommentActivity openComments(MainActivity main, Feed feed, String note) {
        feed.row(note).performClick();
        detail = follow(main, SceneDetailActivity.class);
        click(detail, R.id.scene_detail_comment_ll);
        CommentActivity comments = follow(detail, CommentActivity.class);
        list = comments.findViewById(R.id.comment_recyclerView);
        return comments;
    }

    /** Opens PublishCommentActivity from the list, sends the text and hands the result back. */
    private PublishCommentActivity send(CommentActivity comments, String text) {
        PublishCommentActivity publish = follow(comments, PublishCommentActivity.class);
        ((EditText) publish.findViewById(R.id.publish_comment_content)).setText(text);
        click(publish, R.id.comment_top_complete);
        // The screen finishes only after the server accepts the comment; its result is then handed
        // to the list by hand so CommentActivity can act on it.
        waitFor(publish::isFinishing);
        returnResult(publish, comments);
        return publish;
    }

    private static boolean offered(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the latest dialog's whole view tree for any view showing the text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void publishesRepliesReportsDeletesAndCountReachesDetailAndFeed() {
        String olga = signIn("Olga").getUser_id();
        String note = publishScene(olga, 30);
        comment(olga, note, "Hi");
        signIn("Uma"); // the one using the app; Olga wrote through the client
        MainActivity main = start(MainActivity.class, null);
        Feed feed = new Feed(main);
        CommentActivity comments = openComments(main, feed, note);
        waitFor(() -> adapter().getCount() == 1);

        click(comments, R.id.comment_top_icon);
        PublishCommentActivity empty = follow(comments, PublishCommentActivity.class);
        click(empty, R.id.comment_top_complete);
        // An empty comment is refused with a toast and the screen stays open.
        assertEquals("Please write a comment first", toast());
        assertFalse(empty.isFinishing());
        close(empty);
        click(comments, R.id.comment_top_icon);
        send(comments, "Nice");
        waitFor(() -> adapter().getCount() == 2);
        // New comments go to the end, after Olga's "Hi".
        assertEquals("Nice", item(1).getText());

        row(0).performClick();
        // A comment by another user offers no Delete.
        assertFalse(offered("Delete"));
        clickInDialog("Reply");
        PublishCommentActivity reply = send(comments, "Thanks");
        // The reply screen names whose comment it answers.
        assertEquals("Reply to Olga", ((TextView) reply.findViewById(R.id.comment_top_comment)).getText().toString());
        waitFor(() -> adapter().getCount() == 3);
        // The reply keeps the answered author in its at field, and its row shows it as "reply to
        // @Olga".
        assertEquals("Olga", item(2).getAt());
        assertEquals("reply to @Olga", ((TextView) row(2).findViewById(R.id.item_comment_at)).getText().toString());

        row(0).performClick();
        clickInDialog("Report");
        waitForToast("Reported. Thank you.");
        // The server counts one report against Olga's comment.
        assertEquals(1, server().reports(item(0).getComment_id()));

        row(1).performClick();
        // One's own comment offers Reply as well as Delete.
        assertTrue(offered("Reply"));
        clickInDialog("Delete");
        waitFor(() -> adapter().getCount() == 2);
        // Deleting "Nice" moves "Thanks" from position 2 to 1.
        assertEquals("Thanks", item(1).getText());

        close(comments);
        // Closing the list passes the new count back through the detail to the feed row.
        assertEquals("2", ((TextView) detail.findViewById(R.id.scene_detail_comment_tv)).getText().toString());
        assertEquals("2", feed.text(note, R.id.item_scene_comment_tv));
    }

    @Test
    public void loadMoreAfterRefreshGoesOnFromPageOneAndCountKeepsUnloadedPages() {
        String olga = signIn("Olga").getUser_id();
        String note = publishScene(olga, 31);
        // Twelve comments fill one page of ten and part of a second.
        for (int i = 1; i <= 12; i++) {
            comment(olga, note, "c" + i);
        }
        MainActivity main = start(MainActivity.class, null);
        Feed feed = new Feed(main);
        CommentActivity comments = openComments(main, feed, note);
        waitFor(() -> adapter().getCount() == 10);
        scrollToEnd(list);
        // Scrolling to the end loads the second page after the first.
        waitFor(() -> adapter().getCount() == 12);
        // the appended page keeps the reader's place
        assertTrue(((LinearLayoutManager) list.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // scrollToEnd returns the footer text, which turns to "No more" once no page is left; the
        // wait scrolls again until it does.
        waitFor(() -> "No more".equals(scrollToEnd(list)));

        // A pull reloads page one only; the next load must ask for page two again, so position 10
        // holds c11 rather than a repeat of page one.
        pull(list);
        waitFor(() -> adapter().getCount() == 10);
        scrollToEnd(list);
        waitFor(() -> adapter().getCount() == 12);
        assertEquals("c11", item(10).getText());

        // Closed with only the first page loaded: the count stays the scene's.
        pull(list);
        waitFor(() -> adapter().getCount() == 10);
        close(comments);
        assertEquals("12", ((TextView) detail.findViewById(R.id.scene_detail_comment_tv)).getText().toString());
        assertEquals("12", feed.text(note, R.id.item_scene_comment_tv));
    }
}
