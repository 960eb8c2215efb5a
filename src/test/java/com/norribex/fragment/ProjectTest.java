/*
 * Exercises the projects tab. Its EasyRecyclerView fills from the server twenty rows a page and
 * grows as it is scrolled to the end. A failed page is retried from the error footer, pull to
 * refresh reloads page 0, and after a restart eight cached rows show before the server answers. A
 * row tap opens ProjectDetailActivity, whose WebView must load that project's html_url.
 * serverTitles gives the full server order the list is compared against.
 */
package com.norribex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.norribex.RobolectricBase;
import com.norribex.bean.ProjectBean;
import com.norribex.dt_96_english.MainActivity;
import com.norribex.dt_96_english.ProjectDetailActivity;
import com.norribex.dt_96_english.R;
import com.norribex.network.AppClient;
import com.norribex.setting.DTPrefs;
import com.norribex.util.GsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import rx.Subscriber;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The projects tab (pages, refresh, cache) and a project's page. */
public class ProjectTest extends RobolectricBase {

    /**
     * Set by openTab and replaced on each reopen; list() and adapter() always read through it.
     */
    private MainActivity main;

    /**
     * Returns null until the tab fragment has a view, which is what openTab's loop waits on.
     */
    private EasyRecyclerView list() {
        View view = main.getSupportFragmentManager().findFragmentByTag("ProjectFragment").getView();
        return view == null ? null : (EasyRecyclerView) view.findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    private RecyclerArrayAdapter<ProjectBean> adapter() {
        return (RecyclerArrayAdapter<ProjectBean>) list().getRecyclerView().getAdapter();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (ProjectBean bean : adapter().getAllData()) {
            titles.add(bean.getTitle());
        }
        return titles;
    }

    /** Starts the main screen and opens its projects tab, running only what that takes. */
    private void openTab() {
        main = start(MainActivity.class, null);
        main.findViewById(R.id.id_bottom_third).performClick();
        // Stepping one task at a time stops as soon as the list exists, so the first page's answer
        // is still queued. That is why the adapter can be empty right after opening and the cached
        // rows visible after reopening.
        while (main.getSupportFragmentManager().findFragmentByTag("ProjectFragment") == null || list() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Every project's title, in the server's order. */
    private static List<String> serverTitles() throws Exception {
        Map<String, String> all = new HashMap<>();
        all.put("page", "0");
        all.put("pageSize", "100");
        // Page 0 with pageSize 100 fetches the projects in one request, and the answer's data
        // field is a JSON list parsed into ProjectBean. Projects beyond the first 100 would not be
        // included in the comparison.
        String data = new JSONObject(await((Subscriber<String> s) -> AppClient.getInstance().getProjectList(null, s, all))).getString("data");
        List<String> titles = new ArrayList<>();
        for (ProjectBean bean : GsonUtils.gsonToList(data, ProjectBean.class)) {
            titles.add(bean.getTitle());
        }
        return titles;
    }

    @Test
    public void listsProjectsAndOpensOne() throws Exception {
        server();
        List<String> all = serverTitles();
        openTab();
        waitFor(() -> adapter().getCount() == 20);
        ProjectBean first = adapter().getItem(0);
        list().getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        ProjectDetailActivity detail = follow(main, ProjectDetailActivity.class);
        WebView page = detail.findViewById(R.id.id_project_detail_wv);
        assertEquals(first.getHtml_url(), shadowOf(page).getLastLoadedUrl());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        // A page that fails is asked for again from its error footer; its rows open their own projects.
        SharedPreferences prefs = ReflectionHelpers.getField(DTPrefs.getInstance(), "prefs");
        // The "server" preference is set to port 1 on the loopback address, so the next page
        // request fails and the footer switches to the error text.
        prefs.edit().putString("server", "http://127.0.0.1:1/").commit();
        scrollToEnd(list());
        waitFor(() -> main.getString(R.string.viewError_text).equals(scrollToEnd(list())));
        // The preference is removed before the retry, so the footer's tap goes to the server
        // again.
        prefs.edit().remove("server").commit();
        RecyclerView view = list().getRecyclerView();
        // The last adapter position is the error footer, and tapping it asks for the failed page
        // again.
        view.findViewHolderForAdapterPosition(view.getAdapter().getItemCount() - 1).itemView.performClick();
        // After the retry the adapter holds 41 rows, and position 21 carries the server's title at
        // index 20.
        waitFor(() -> adapter().getCount() == 41);
        ProjectBean second = adapter().getItem(21);
        assertEquals(all.get(20), second.getTitle());
        // Scrolling and idling 100 ms lets row 21 be laid out, so it has a view holder to tap.
        view.scrollToPosition(21);
        idleFor(100);
        view.findViewHolderForAdapterPosition(21).itemView.performClick();
        idle();
        detail = follow(main, ProjectDetailActivity.class);
        assertEquals(second.getHtml_url(), shadowOf((WebView) detail.findViewById(R.id.id_project_detail_wv)).getLastLoadedUrl());
    }

    @Test
    public void pagesInOrderRefreshesAndShowsEightCachedFirst() throws Exception {
        List<String> all = serverTitles();
        openTab();
        assertEquals(0, adapter().getCount());
        // Each scroll to the last row loads one more page: 20, then 40, then every project. The
        // final titles must equal the server's order, so pages are appended in order without
        // repeats.
        for (int rows : new int[]{20, 40, all.size()}) {
            waitFor(() -> adapter().getCount() == rows);
            list().scrollToPosition(adapter().getItemCount() - 1);
            idleFor(500);
        }
        assertEquals(all, titles());

        // pull to refresh: page 0 again
        list().scrollToPosition(0);
        idle();
        // a finished pull calls the listener when its spinner animation ends, which Robolectric
        // does not run: call it as that end would
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list().getSwipeToRefresh())).onRefresh();
        // The refresh replaces the list with page 0: 20 rows holding the first twenty server
        // titles.
        waitFor(() -> adapter().getCount() == 20);
        assertEquals(all.subList(0, 20), titles());

        // the stop saves eight rows; the next start shows them before the server's answer
        controllerOf(main).pause().stop().destroy();
        openTab();
        // Right after reopening only the cached eight show, in server order. The first page then
        // replaces them with twenty.
        assertEquals(all.subList(0, 8), titles());
        waitFor(() -> adapter().getCount() == 20);
        assertEquals(all.subList(0, 20), titles());
    }
}
