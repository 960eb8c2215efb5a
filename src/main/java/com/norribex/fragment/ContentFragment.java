/*
 * Loads the scene feed page by page through AppClient and shows it in an EasyRecyclerView with
 * refresh, load-more, error and empty states. requestPage keeps at most one request in flight.
 * showPage parses the reply, replaces the rows for page 0 or appends them otherwise, and decides
 * from nextPage and lastPage whether paging has ended. The title button posts a LeftBean on RxBus,
 * and handleReturnScene edits rows in place, found by note id.
 */
package com.norribex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.norribex.adapter.SceneAdapter;
import com.norribex.bean.NoteBean;
import com.norribex.bean.NoteContentBean;
import com.norribex.dt_96_english.R;
import com.norribex.dt_96_english.SceneDetailActivity;
import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.util.GsonUtils;
import com.norribex.util.LogUtil;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;
import com.norribex.util.event.LeftBean;
import com.norribex.util.event.RxBus;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scenes tab: the published scenes, newest first, 10 a page. Pull to refresh reloads page 0,
 * scrolling to the end loads the page the server named in "nextpage". A tap opens the detail;
 * likes, comment counts and deletions made there come back through handleReturnScene.
 */
public class ContentFragment extends RxFragment {

    private View rootView;
    /**
     * The hosting activity, set in onCreateView; used by the adapter, the toast helper and to
     * start the detail screen.
     */
    private Context context;
    private EasyRecyclerView mRecyclerView;
    private SceneAdapter adapter;
    /**
     * Cancelled in onDestroyView so that no toast outlives the view.
     */
    private ToastUtil mToast;

    /**
     * The page load-more asks for, from the server's "nextpage"; 0 means no more pages.
     */
    private int nextPage = 0;
    /**
     * The last page added to the list (-1 before the first), so no page is loaded twice.
     */
    private int lastPage = -1;
    /**
     * The request in flight, if any; a refresh drops it so a stale page is never appended.
     */
    private ProgressSubscriber<String> request;

    public static ContentFragment newInstance() {
        return new ContentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_content_layout, container, false);
        context = getActivity();
        mToast = new ToastUtil(context);

        // No binder exists for this class, so the views are looked up directly.
        ImageView titleBt = rootView.findViewById(R.id.id_title_bt);
        titleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends LeftBean(true) on the shared bus; whatever subscribes to it decides
                // what happens next.
                RxBus.getDefault().post(new LeftBean(true));
            }
        });

        mRecyclerView = rootView.findViewById(R.id.content_recyclerView);
        adapter = new SceneAdapter(context);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Leaves 8 dp gaps between rows only, with no padding at the edges, at the start, or
        // around the header and footer.
        SpaceDecoration itemDecoration = new SpaceDecoration(ToolUtil.dpToPx(context, 8));
        itemDecoration.setPaddingEdgeSide(false);
        itemDecoration.setPaddingStart(false);
        itemDecoration.setPaddingHeaderFooter(false);
        mRecyclerView.addItemDecoration(itemDecoration);

        // onMoreShow fires when the more footer comes into view, so the next page loads without a
        // tap; onMoreClick is left empty.
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                loadMore();
            }

            @Override
            public void onMoreClick() {

            }
        });
        // view_nomore is shown once stopMore is called, either in showPage or in loadMore.
        adapter.setNoMore(R.layout.view_nomore);
        // This error footer appears when onError calls pauseMore.
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {

            }

            @Override
            public void onErrorClick() {
                // Shows the more footer again, which retries the page.
                adapter.resumeMore();
            }
        });
        mRecyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe already shows the spinner, so page 0 is requested directly rather than
                // through autoRefresh.
                requestPage(0);
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The whole NoteBean travels to the detail screen as the Serializable extra
                // "info".
                NoteBean bean = adapter.getItem(position);
                Intent intent = new Intent(context, SceneDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", bean);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // The first page is requested as soon as the view exists.
        autoRefresh();
        return rootView;
    }

    /**
     * Reloads page 0 with the refresh spinner (after a publish, and when the tab opens).
     */
    public void autoRefresh() {
        // The spinner is turned on first and stays until showPage or onError turns it off.
        mRecyclerView.setRefreshing(true);
        requestPage(0);
    }

    private void loadMore() {
        // Load-more does nothing while any request, refresh or page, is still in flight.
        if (request != null) {
            return;
        }
        if (lastPage < 0) {
            // Page 0 failed or has not arrived: retry it.
            requestPage(0);
        } else if (nextPage > lastPage) {
            requestPage(nextPage);
        } else {
            adapter.stopMore();
        }
    }

    private void requestPage(final int page) {
        // A later page never interrupts a running request, but a refresh (page 0) always replaces
        // it.
        if (request != null) {
            if (page != 0) {
                return;
            }
            // A refresh replaces the list, so whatever was loading is dropped.
            request.unsubscribe();
            request = null;
        }
        // Each request gets its own subscriber, which clears request on either outcome so that the
        // next call may start.
        request = new ProgressSubscriber<String>(context, false, mToast) {
            @Override
            public void onNext(String s) {
                request = null;
                showPage(page, s);
            }

            @Override
            public void onError(Throwable e) {
                // The superclass handles the error first, through mToast, before the local state
                // is reset.
                super.onError(e);
                request = null;
                mRecyclerView.setRefreshing(false);
                // pauseMore shows the error footer. lastPage is unchanged, so the retry asks for
                // the same page again: page 0 if the first load failed, otherwise nextPage.
                adapter.pauseMore();
            }
        };
        // Without a logged-in user, the list is requested with a null user id.
        String userId = null;
        if (GlobleUserInfo.getInstance().getBean() != null) {
            userId = GlobleUserInfo.getInstance().getBean().getUser_id();
        }
        AppClient.getInstance().getSceneList(this, request, userId, page);
    }

    private void showPage(int page, String s) {
        List<NoteBean> list = new ArrayList<>();
        // next stays 0 when the reply is not JSON or has no "nextpage", and that ends paging.
        int next = 0;
        try {
            JSONObject object = new JSONObject(s);
            next = object.optInt("nextpage", 0);
            // Notes are parsed only when present and accepted by ToolUtil.checkString; otherwise
            // the page adds no rows.
            if (object.has("notes") && ToolUtil.checkString(object.getString("notes"))) {
                list = GsonUtils.gsonToList(object.getString("notes"), NoteBean.class);
            }
        } catch (JSONException e) {
            // A malformed reply is only logged and then treated as an empty last page, not as a
            // failed request.
            LogUtil.e("ContentFragment", "bad scene list: " + e.getMessage());
        }
        LogUtil.e("ContentFragment", "page=" + page + "  ;size=" + list.size() + "  ;nextpage=" + next);

        // Both counters are updated even for an empty page, so the next loadMore works from this
        // reply.
        nextPage = next;
        lastPage = page;
        mRecyclerView.setRefreshing(false);
        if (page == 0) {
            adapter.clear();
        }
        adapter.addAll(list);
        // Scrolling to the top only after a refresh keeps the reading position while later pages
        // are appended.
        if (page == 0) {
            mRecyclerView.scrollToPosition(0);
        }
        // nextpage 0 (or one not after this page) ends paging.
        if (nextPage <= page) {
            // If nothing was loaded at all, the empty view replaces the no-more footer.
            if (adapter.getCount() > 0) {
                adapter.stopMore();
            } else {
                mRecyclerView.showEmpty();
            }
        }
    }

    /**
     * Applies a change made on the detail screen to the row of that note: type 0 deleted, 1 the
     * new comment count, 2 one more like by this user.
     */
    public void handleReturnScene(LeftBean event) {
        // Linear search by note id; only the first matching row is changed, and then the method
        // returns.
        for (int i = 0; i < adapter.getCount(); i++) {
            NoteContentBean content = adapter.getItem(i).getNote_content();
            // equals is called on the event's id, so a LeftBean passed here must carry a note id.
            if (!event.getNote_id().equals(content.getNote_id())) {
                continue;
            }
            switch (event.getType()) {
                case 0:
                    // A type 0 event without isDelete leaves the row unchanged.
                    if (event.isDelete()) {
                        adapter.remove(i);
                        // The empty view appears only when no page remains; otherwise the more
                        // footer can still fill the list.
                        if (adapter.getCount() == 0 && nextPage <= lastPage) {
                            mRecyclerView.showEmpty();
                        }
                    }
                    break;
                case 1:
                    content.setComments_count(event.getCommentCount());
                    adapter.notifyItemChanged(i);
                    break;
                case 2:
                    content.setLiked(true);
                    // The count is raised locally by one, without asking the server for the new
                    // value.
                    content.setLike_count(content.getLike_count() + 1);
                    adapter.notifyItemChanged(i);
                    break;
            }
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a toast that is still showing, so it does not stay on screen after the view is
        // gone.
        mToast.cancelToast();
    }
}
