/*
 * Shows either the comments or the likes of one note in a paged, swipe-to-refresh list, depending
 * on the type extra: 0 means comments and 1 means likes. onCreate reads the note from the intent,
 * and initData then wires up the adapter's load-more, error and refresh callbacks. Every load goes
 * through commentRequest, which fetches one page and either replaces or extends both beans and the
 * adapter; the two must stay index-aligned. For comments, tapping a row opens a reply-plus-report
 * or reply-plus-delete sheet. New comments come back through onActivityResult with request code
 * 20, and onStop posts a changed comment count on RxBus.
 */
package com.norribex.dt_96_english;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norribex.adapter.CommentAdapter;
import com.norribex.bean.CommentBean;
import com.norribex.bean.NoteBean;
import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.setting.GlobleUserInfo;
import com.norribex.ui.dialog.ActionSheetDialog;
import com.norribex.util.GsonUtils;
import com.norribex.util.LogUtil;
import com.norribex.util.ToastUtil;
import com.norribex.util.ToolUtil;
import com.norribex.util.event.LoginBean;
import com.norribex.util.event.RxBus;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 评论界面
 */

public class CommentActivity extends BaseActivity {

    @BindView(R.id.comment_top_back)
    TextView topBack;
    @BindView(R.id.comment_top_icon)
    ImageView publish;
    @BindView(R.id.comment_top_address)
    TextView topTitle;
    @BindView(R.id.comment_recyclerView)
    EasyRecyclerView mRecyclerView;

    private CommentAdapter adapter;

    /**
     * Mirrors the adapter's rows one to one, because item clicks index into it by adapter
     * position. Every add, clear or remove must therefore be applied to both beans and the
     * adapter.
     */
    private List<CommentBean> beans;

    /**
     * Each dialog is built on first use and reused afterwards. Its handlers read curPosition when
     * tapped, so they always act on the row tapped most recently.
     */
    private ActionSheetDialog mReportDialog;
    private ActionSheetDialog mDeleteDialog;

    private String noteId;
    private NoteBean noteBean;
    private int type;// type是评论类型 或者点赞类别（0，1）
    private String userId;
    /**
     * The page after the last one loaded; the next load-more request sends this value as the page.
     */
    private int page = 0;                //请求第几页
    private int nextPage;                //本页数据请求完毕后，能否加载下页数据
    private int curPosition;              //要删除或者举报的列表数位置
    /**
     * Set when a comment page arrives and cleared once onStop posts the count. The count is
     * therefore posted only if a comment page has loaded since the last post.
     */
    private boolean commentsLoaded = false;
    /**
     * The scene's comment count: its own count, plus each comment published here, less each one
     * deleted. The list holds only the pages loaded so far.
     */
    private int commentCount;
    private ToastUtil mToastUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_layout);
        ButterKnife.bind(this);
        // The caller must put a NoteBean under the info extra, because its note content is read
        // right away.
        if (getIntent() != null) {
            // From API 33 on, the typed getSerializableExtra overload is used, since the untyped
            // one is deprecated there.
            if (Build.VERSION.SDK_INT < 33) {
                noteBean = (NoteBean) getIntent().getSerializableExtra("info");
            }else{
                noteBean = getIntent().getSerializableExtra("info",NoteBean.class);
            }
            type = getIntent().getIntExtra("type", 0);
            noteId = noteBean.getNote_content().getNote_id();
            // onStop compares against this same stored count to decide whether anything changed.
            commentCount = noteBean.getNote_content().getComments_count();
            // The likes list offers nothing to publish, so the publish icon is hidden and the
            // title is switched.
            if (type == 1) {
                publish.setVisibility(View.GONE);
                topTitle.setText(getResources().getString(R.string.commentActivity_praise));
            }
        }
        // A logged-in user is required. The id separates the user's own comments from others' and
        // is sent with report and delete requests.
        userId = GlobleUserInfo.getInstance().getBean().getUser_id();
        mToastUtil = new ToastUtil(this);
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries an intent is counted. Every PublishCommentActivity launch in
        // this class uses request code 20.
        if (data != null) {
            if (requestCode == 20) {
                LogUtil.e("评论成功", "1111111111111111111111");
                commentCount++;
                // Reloads from page 0 so the new comment appears; the pages loaded so far are
                // replaced.
                commentRequest(0);
            }
        }
    }

    //初始化数据
    private void initData() {
        adapter = new CommentAdapter(this, type);
        beans = new ArrayList<>();
        mRecyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        //adapter的更多，错误，无更多配置
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Load-more requests only while the last response reported a next page. page
                // already holds the number after the last page loaded: once page 0 arrives, page
                // is 1, and 1 is requested next.
                if (nextPage > 0) {
                    Log.e("setMore", "1111111111111111111111111111111111");
                    commentRequest(page);
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        adapter.setNoMore(R.layout.view_nomore);
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // page advances only on success, so showing the error view retries the same page
                // right away.
                commentRequest(page);

            }

            @Override
            public void onErrorClick() {
            }
        });
        //刷新
        mRecyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //请求数据
                commentRequest(0);
            }
        });

        // Row actions exist only for comments; rows in the likes list get no click listener.
        if (type == 0) {
            //条目中举报或者删除
            adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    curPosition = position;
                    // The user's own comments get the delete sheet and everyone else's get the
                    // report sheet; both sheets offer a reply first.
                    if (beans.get(curPosition).getUser().getUser_id().equals(userId)) {
                        showDeleteDialog();
                    } else {
                        showReportDialog();
                    }
                }

            });
        }
        // page is still 0 at this point, so the first load behaves as a refresh.
        commentRequest(page);
    }

    /**
     * 举报
     */
    private void showReportDialog() {

        // The sheet is built once and only shown on later calls. showComment is passed 1 on the
        // first showing and 0 after that.
        if (mReportDialog == null) {
            mReportDialog = new ActionSheetDialog(this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(getResources().getString(R.string.commentActivity_return), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Reply opens the publisher with the note id and type and the
                                    // author's nickname. Its result returns as request 20, just
                                    // like a new comment.
                                    Intent mIntent = new Intent(CommentActivity.this, PublishCommentActivity.class);
                                    mIntent.putExtra("id", noteId);
                                    mIntent.putExtra("type", noteBean.getNote_content().getType());
                                    mIntent.putExtra("name", beans.get(curPosition).getUser().getNickname());
                                    startActivityForResult(mIntent, 20);
                                }
                            }).addSheetItem(getResources().getString(R.string.commentActivity_report), ActionSheetDialog.SheetItemColor.Red,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    //举报切换
                                    ProgressSubscriber<String> mSubscriber = new ProgressSubscriber<String>(CommentActivity.this,true,mToastUtil) {
                                        @Override
                                        public void onNext(String data) {
                                            super.onNext(data);
                                            mToastUtil.showTextShort(getResources().getString(R.string.commentActivity_report_success));
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                        }
                                    };
                                    // The report is sent by comment id together with the current
                                    // user's id; the list itself is left unchanged.
                                    Map<String, String> map = new HashMap<>();
                                    map.put("user_id", userId);
                                    map.put("comment_id", beans.get(curPosition).getComment_id());
                                    AppClient.getInstance().reportComment(CommentActivity.this, mSubscriber, map);
                                }
                            });

            mReportDialog.showComment(1);
        } else {
            mReportDialog.showComment(0);

        }
    }

    /**
     * 删除
     */
    private void showDeleteDialog() {
        // Built on the first delete and reused afterwards; it has the same reply action as the
        // report sheet.
        if (mDeleteDialog == null) {
            mDeleteDialog = new ActionSheetDialog(this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(getResources().getString(R.string.commentActivity_return), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent mIntent = new Intent(CommentActivity.this, PublishCommentActivity.class);
                                    mIntent.putExtra("id", noteId);
                                    mIntent.putExtra("type", noteBean.getNote_content().getType());
                                    mIntent.putExtra("name", beans.get(curPosition).getUser().getNickname());
                                    startActivityForResult(mIntent, 20);
                                }
                            }).addSheetItem(getResources().getString(R.string.commentActivity_delete), ActionSheetDialog.SheetItemColor.Red,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    //删除: the row chosen now, even if another is tapped before the answer
                                    final int position = curPosition;
                                    ProgressSubscriber<String> mSubscriber = new ProgressSubscriber<String>(CommentActivity.this,true,mToastUtil) {
                                        @Override
                                        public void onNext(String data) {
                                            super.onNext(data);
                                            LogUtil.e("删除位置", "" + position);
                                            // Removes the same index from both lists to keep them
                                            // aligned: the one tapped when delete was chosen.
                                            beans.remove(position);
                                            adapter.remove(position);
                                            // Keeps the count in step with the server so that
                                            // onStop can report the drop.
                                            commentCount--;
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                        }
                                    };
                                    Map<String, String> map = new HashMap<>();
                                    map.put("user_id", userId);
                                    // The id is taken from the row selected when delete is chosen,
                                    // which is the same row the captured position removes.
                                    map.put("comment_id", beans.get(curPosition).getComment_id());
                                    LogUtil.e("删除位置aaaaaaaaaaaaaaa", map.toString());
                                    AppClient.getInstance().deleteComment(CommentActivity.this, mSubscriber, map);
                                }
                            });
            mDeleteDialog.showComment(1);
        } else {
            mDeleteDialog.showComment(0);
        }

    }

    //评论/点赞请求
    private void commentRequest(final int requestPage) {
        // requestPage is sent as the page number. 0 means refresh, and the current items are replaced
        // instead of appended to.
        ProgressSubscriber<String> mSubscriber = new ProgressSubscriber<String>(this,false,null) {
            @Override
            public void onNext(String data) {
                super.onNext(data);
                // page advances only on success: a successful request for page 2 sets page to 3.
                page = requestPage + 1;
                try {
                    JSONObject mObject = new JSONObject(data);
                    // If nextpage is missing, a JSONException jumps to the catch below, and
                    // nothing is added to either list.
                    nextPage = mObject.getInt("nextpage");
                    if (type == 0) {
                        commentsLoaded = true;
                        // If comments is absent or fails ToolUtil.checkString, nothing is cleared
                        // or added, and only the nextPage check at the end applies.
                        if (mObject.has("comments")) {
                            if (ToolUtil.checkString(mObject.getString("comments"))) {
                                List<CommentBean> list = GsonUtils.gsonToList(mObject.getString("comments"), CommentBean.class);
                                LogUtil.e("评论数据大小", "size=" + list.size());
                                // A refresh replaces the list, an empty one included.
                                if (requestPage == 0) {
                                    beans.clear();
                                    adapter.clear();
                                }
                                if (list != null && list.size() > 0) {
                                    beans.addAll(list);
                                    adapter.addAll(list); //将请求到的数据传给adapter
                                    // Scrolls to the top after a refresh; an appended page keeps
                                    // the place.
                                    if (requestPage == 0) {
                                        mRecyclerView.scrollToPosition(0);
                                    }
                                } else {
                                    // An empty page ends paging. nextPage is forced to 0 so
                                    // onMoreShow stops requesting, and the early return skips the
                                    // final check.
                                    nextPage = 0;
                                    adapter.notifyDataSetChanged();
                                    adapter.stopMore();
                                    return;
                                }
                            }
                        }

                    } else if (type == 1) {
                        if (mObject.has("likes")) {
                            if (ToolUtil.checkString(mObject.getString("likes"))) {
                                List<CommentBean> list = GsonUtils.gsonToList(mObject.getString("likes"), CommentBean.class);
                                LogUtil.e("点赞数据大小", "size=" + list.size());
                                // A refresh replaces the list, an empty one included.
                                if (requestPage == 0) {
                                    beans.clear();
                                    adapter.clear();
                                }
                                if (list != null && list.size() > 0) {
                                    beans.addAll(list);
                                    adapter.addAll(list); //将请求到的数据传给adapter
                                    if (requestPage == 0) {
                                        mRecyclerView.scrollToPosition(0);
                                    }
                                } else {
                                    nextPage = 0;
                                    adapter.notifyDataSetChanged();
                                    adapter.stopMore();
                                    return;
                                }

                            }
                        }
                    }
                    // A non-empty page whose response reports no next page also ends load-more.
                    if (nextPage <= 0) {
                        adapter.stopMore();
                    }

                } catch (Exception e) {
                    //解析异常
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // After a failed request, load-more is stopped for this list until a refresh.
                adapter.stopMore();
            }
        };
        // Comments and likes come from separate endpoints, which are sent the same note id and
        // page.
        if (type == 0) {
            AppClient.getInstance().getCommentList(this, mSubscriber, noteId, requestPage, 0);
        } else {
            AppClient.getInstance().getPraiseList(this, mSubscriber, noteId, requestPage, 0);
        }
    }

    /**
     * Reached through the view binding's click listeners on the back text and the publish icon.
     */
    @OnClick({R.id.comment_top_back, R.id.comment_top_icon})
    public void onCommentClick(View view) {
        switch (view.getId()) {
            case R.id.comment_top_back:
                onBackPressed();
                break;
            case R.id.comment_top_icon:
                //发表评论
                Intent mIntent = new Intent(this, PublishCommentActivity.class);
                mIntent.putExtra("id", noteId);
                mIntent.putExtra("type", noteBean.getNote_content().getType());
                // Request code 20 sends the result to onActivityResult, which increments
                // commentCount and reloads.
                startActivityForResult(mIntent, 20);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //页面关闭向上级界面传递评论数量的变化
        if (type == 0) {
            // Posts only when the count differs from the note's stored count and a comment page
            // has loaded. Clearing the flag stops a later onStop from posting the same change
            // again.
            if (noteBean.getNote_content().getComments_count() != commentCount) {
                if (commentsLoaded) {
                    commentsLoaded = false;
                    // The posted LoginBean carries the note id and the new count to RxBus
                    // subscribers.
                    RxBus.getDefault().post(new LoginBean(noteBean.getNote_content().getNote_id(), commentCount));

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any toast still showing so it does not outlive the activity.
        if (mToastUtil != null) {
            mToastUtil.cancelToast();
        }
    }
}
