/*
 * Tests ContentFragment, the scenes feed on MainActivity's second tab. Feed is shared with other
 * tests: it opens the tab, keeps the fragment's EasyRecyclerView and finds rows by note id,
 * scrolling them into view so their views are bound. The tests cover the first row's fields, pull
 * to refresh putting new scenes first, and paging ten at a time until "No more" without repeats.
 * They also cover RxBus LeftBean events updating like and comment counts and removing deleted
 * scenes.
 */
package com.norribex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.norribex.RobolectricBase;
import com.norribex.adapter.SceneAdapter;
import com.norribex.bean.NoteBean;
import com.norribex.dt_96_english.MainActivity;
import com.norribex.dt_96_english.R;
import com.norribex.dt_96_english.SceneDetailActivity;
import com.norribex.util.event.LeftBean;
import com.norribex.util.event.RxBus;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.HashSet;
import java.util.Set;

/** The scenes feed. */
public class ContentFragmentTest extends RobolectricBase {

    /** The scenes tab of a MainActivity: opened by its tab button, with its rows by note id. */
    public static class Feed {
        public final EasyRecyclerView list;

        /**
         * Waits until the adapter holds at least one scene, so a tab with no scenes makes the wait
         * run out.
         */
        public Feed(MainActivity main) {
            main.findViewById(R.id.id_bottom_second).performClick();
            idle();
            list = main.getSupportFragmentManager().findFragmentByTag("ContentFragment").getView()
                    .findViewById(R.id.content_recyclerView);
            waitFor(() -> adapter().getCount() > 0);
        }

        public SceneAdapter adapter() {
            return (SceneAdapter) list.getRecyclerView().getAdapter();
        }

        /**
         * Linear search over the adapter's data by note id; it returns -1 when the note is not
         * loaded, which the tests use for deleted notes and pages not yet fetched.
         */
        public int position(String noteId) {
            for (int i = 0; i < adapter().getCount(); i++) {
                if (adapter().getItem(i).getNote_content().getNote_id().equals(noteId)) {
                    return i;
                }
            }
            return -1;
        }

        /** The row of the note, scrolled into view (bound). */
        public View row(String noteId) {
            // RecyclerView has view holders only for laid-out rows, so the row is scrolled to
            // first; a note that is not loaded gives position -1 and no row.
            RecyclerView view = list.getRecyclerView();
            view.scrollToPosition(position(noteId));
            idleFor(100);
            return view.findViewHolderForAdapterPosition(position(noteId)).itemView;
        }

        public String text(String noteId, int id) {
            return ((TextView) row(noteId).findViewById(id)).getText().toString();
        }
    }

    @Test
    public void listsScenesRefreshesAndOpensDetail() {
        String ann = signIn("Ann").getUser_id();
        String first = publishScene(ann, 35);
        MainActivity main = start(MainActivity.class, null);
        Feed feed = new Feed(main);
        assertEquals(0, feed.position(first));
        assertEquals("Ann", feed.text(first, R.id.item_scene_nickname));
        // PM10 reads ten above the published PM2.5 here, 35 to 45, as 42 to 52 does in the detail
        // test.
        assertEquals("PM2.5: 35", feed.text(first, R.id.item_scene_pm25));
        assertEquals("PM10: 45", feed.text(first, R.id.item_scene_pm10));
        assertEquals("AQI: 50", feed.text(first, R.id.item_scene_aqi));
        assertEquals("0", feed.text(first, R.id.item_scene_praise_tv));
        assertEquals("0", feed.text(first, R.id.item_scene_comment_tv));

        String second = publishScene(ann, 36);
        // After pull to refresh the newer scene takes position 0 and pushes the first one to 1.
        pull(feed.list);
        waitFor(() -> feed.position(second) == 0);
        assertEquals(1, feed.position(first));

        feed.row(second).performClick();
        SceneDetailActivity detail = follow(main, SceneDetailActivity.class);
        // The detail screen receives the tapped row's NoteBean as the serializable "info" extra.
        NoteBean shown = (NoteBean) detail.getIntent().getSerializableExtra("info");
        assertEquals(second, shown.getNote_content().getNote_id());
    }

    @Test
    public void loadsPagesOnceEachAndRefreshStartsAgain() {
        String bo = signIn("Bo").getUser_id();
        // Eleven scenes: the first load shows ten, so the oldest, published first, is left for the
        // next page.
        String oldest = publishScene(bo, 1);
        for (int i = 2; i <= 11; i++) {
            publishScene(bo, i);
        }
        Feed feed = new Feed(start(MainActivity.class, null));
        assertEquals(10, feed.adapter().getCount());
        assertEquals(-1, feed.position(oldest));

        // Reaching the end loads the second page, which brings the oldest scene to position 10 or
        // later; scrolling on then shows No more.
        scrollToEnd(feed.list);
        waitFor(() -> feed.position(oldest) >= 10);
        waitFor(() -> "No more".equals(scrollToEnd(feed.list)));
        // Every note id must appear once, so a page appended twice fails the set add.
        Set<String> ids = new HashSet<>();
        for (NoteBean note : feed.adapter().getAllData()) {
            assertTrue("a page came twice", ids.add(note.getNote_content().getNote_id()));
        }

        // Refresh drops back to the first ten, and paging starts again from there.
        pull(feed.list);
        waitFor(() -> feed.adapter().getCount() == 10);
        scrollToEnd(feed.list);
        waitFor(() -> feed.position(oldest) >= 10);
    }

    @Test
    public void showsLikesCommentCountsAndDeletionsComingBack() {
        String cy = signIn("Cy").getUser_id();
        String kept = publishScene(cy, 20);
        String note = publishScene(cy, 21);
        Feed feed = new Feed(start(MainActivity.class, null));

        // Each event names the note first; this one gives that row a like count of 1 and the
        // praise drawable, while the other row stays at 0.
        RxBus.getDefault().post(new LeftBean(note, 2, false, 0, 1));
        idle();
        assertEquals("1", feed.text(note, R.id.item_scene_praise_tv));
        ImageView icon = feed.row(note).findViewById(R.id.item_scene_praise_icon);
        assertEquals(R.drawable.praise, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("0", feed.text(kept, R.id.item_scene_praise_tv));

        RxBus.getDefault().post(new LeftBean(note, 1, false, 3, 0));
        idle();
        assertEquals("3", feed.text(note, R.id.item_scene_comment_tv));

        // The event with true removes the note from the adapter, and the kept note moves up to
        // position 0.
        RxBus.getDefault().post(new LeftBean(note, 0, true, 0, 0));
        idle();
        assertEquals(-1, feed.position(note));
        assertEquals(0, feed.position(kept));
    }
}
