/*
 * Shows a paged list of projects in a pull-to-refresh recycler view, filled from rows cached in
 * the local LitePal database when there are any and then from the server. initData shows the cache
 * and makes the first request. Pull-to-refresh and the load-more footer set type and currentPage,
 * then call netinfoRequest, whose callback reads type to choose between replacing the list (any
 * type but 2) and appending to it (2). The server's "nextpage" value, kept in nextPage, decides
 * whether more pages are requested; 0 ends paging. Tapping a row opens its html_url in
 * ProjectDetailActivity, and saveInfo writes up to eight rows back to the database.
 */
package com.norribex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norribex.adapter.ProjectAdapter;
import com.norribex.bean.ProjectBean;
import com.norribex.dt_96_english.ProjectDetailActivity;
import com.norribex.dt_96_english.R;
import com.norribex.network.AppClient;
import com.norribex.network.ProgressSubscriber;
import com.norribex.ui.dialog.LoadingDialog;
import com.norribex.util.GsonUtils;
import com.norribex.util.LogUtil;
import com.norribex.util.ToolUtil;
import com.norribex.util.event.LeftBean;
import com.norribex.util.event.RxBus;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ProjectFragment extends RxFragment {


    private View rootView;

    private Context context;
    private ProjectAdapter adapter;
    /**
     * Mirror of the adapter's rows, kept sorted by the ProjectBean ordering; saveInfo stores its
     * first entries.
     */
    private List<ProjectBean> beans;
    /**
     * Last "nextpage" from the server. It starts at 1 so the footer may ask for more; 0 stops
     * paging.
     */
    private int nextPage=1;
    /**
     * Page number sent in the request, counting from 0.
     */
    private int currentPage=0;
    /**
     * Stays true until a response brings a non-empty list, so load-more before that asks for page
     * 0 again as a replace instead of advancing.
     */
    private boolean firstLoading=true;
    /**
     * 0 or 1 replaces the list with the response and 2 appends it. It is set before each
     * netinfoRequest and read later in that request's callback.
     */
    private int type=0;
    private boolean save =false;

    @BindView(R.id.recyclerView)
    EasyRecyclerView mRecyclerView;

    /**
     * The arguments bundle is empty, because the fragment takes no parameters.
     */
    public static ProjectFragment newInstance() {
        ProjectFragment fragment = new ProjectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    private LoadingDialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView= inflater.inflate(R.layout.fragment_project_layout, container, false);
        context=getActivity();
        ButterKnife.bind(this,rootView);
        mDialog=new LoadingDialog(context);
        adapter=new ProjectAdapter(context);
        beans=new ArrayList<>();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Puts a 5 dp gap between rows only, with no padding at the list edges, the start, or the
        // header and footer.
        SpaceDecoration itemDecoration =new SpaceDecoration(ToolUtil.dpToPx(context,5));
        itemDecoration.setPaddingEdgeSide(false);
        itemDecoration.setPaddingStart(false);
        itemDecoration.setPaddingHeaderFooter(false);
        mRecyclerView.addItemDecoration(itemDecoration);
        // The footer appears when the list scrolls to its end, and onMoreShow then decides whether
        // to load another page.
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Example: before any data arrives firstLoading is true, so a footer request is
                // type 1 for page 0. After the first non-empty page it becomes type 2, and
                // currentPage goes 0, 1, 2 and so on.
                if(nextPage>0){
                    Log.e("setMore","1111111111111111111111111111111111");
                    if (firstLoading)
                    {
                        type=1;
                        currentPage=0;
                    }else {
                        type=2;
                        currentPage++;
                    }
                    netinfoRequest();
                }else {
                    // The server reported no further page, so the footer stops asking.
                    adapter.stopMore();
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

            }

            @Override
            public void onErrorClick() {
                // Resuming the footer runs onMoreShow again, which sends the next request.
                adapter.resumeMore();
            }
        });
        mRecyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("onRefresh","1111111111111111111111111111111111");
                // Refresh starts over from page 0 and resets nextPage, so paging works again even
                // after it had reached 0.
                type=1;
                currentPage=0;
                nextPage = 1;
                netinfoRequest();
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The row's own item: beans is sorted and has no row for a failed page.
                ProjectBean bean=adapter.getItem(position);
                Intent intent=new Intent(context,ProjectDetailActivity.class);
                intent.putExtra("url",bean.getHtml_url());
                context.startActivity(intent);
            }
        });
        // Runs from onCreateView, so each new view of this fragment loads the cache and sends a
        // request again.
        initData();


        return rootView;
    }

    private void initData() {
        // The dialog stays up until the first response or error dismisses it.
        mDialog.show();
        // Cached rows written by saveInfo are shown sorted before the network answers. The first
        // request then replaces them, since type is still 0.
        List<ProjectBean> list = DataSupport.findAll(ProjectBean.class);
        if (list!=null&&list.size()>0){
            beans.addAll(list);
            Collections.sort(beans);
            adapter.addAll(beans);
            mRecyclerView.scrollToPosition(0);
        }
        netinfoRequest();
    }

    /**
     * Requests page currentPage with 20 items. onNext handles a response and onError handles a
     * failure.
     */
    private void netinfoRequest(){
        Log.e("netinfoRequest","1111111111111111111111111111111111");
        ProgressSubscriber progressSubscriber=new ProgressSubscriber<String>(context,false,null) {
            @Override
            public void onNext(String s) {
                // Any answer ends the loading shown by initData.
                if (mDialog.isShowing()){
                    mDialog.dismiss();
                }
                try {
                    JSONObject object=new JSONObject(s);
                    // A response without "nextpage" leaves the previous value, so paging
                    // continues.
                    if (object.has("nextpage")){
                        nextPage=object.getInt("nextpage");
                    }
                    if (object.has("data")&& ToolUtil.checkString(object.getString("data"))){
                        List<ProjectBean> list= GsonUtils.gsonToList(object.getString("data"),ProjectBean.class);
                        LogUtil.e("project Size大小","size="+list.size());
                        if (list!=null&&list.size()>0){
                            firstLoading=false;
                            // On a replace, both lists are cleared and refilled from the sorted
                            // response. On an append, beans is re-sorted with the new items while
                            // the adapter receives the new items in the order they arrived.
                            if (type!=2){
                                save =true;
                                beans.clear();
                                adapter.clear();
                                beans.addAll(list);
                                Collections.sort(beans);
                                adapter.addAll(beans);
                            }else {
                                beans.addAll(list);
                                Collections.sort(beans);
                                adapter.addAll(list);
                            }
                        }
                        // After a replace beans holds only list, so this is 0. After appending 20
                        // rows to 20 it is 20, the first new row.
                        mRecyclerView.scrollToPosition(beans.size()-list.size());
                    }
                    // A nextPage of 0 ends paging: the footer stops if rows exist, otherwise the
                    // empty view is shown.
                    if (nextPage==0){
                        if (beans.size()>0){
                            adapter.stopMore();
                        }else {
                            mRecyclerView.showEmpty();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged. The list stays as it was, and nextPage
                    // changes only if it was read before the failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mDialog.isShowing()){
                    mDialog.dismiss();
                }
                // The retry from the error footer asks for the same page again.
                if (type==2){
                    currentPage--;
                }
                adapter.add(null);
                // pauseMore switches the footer to the error layout, whose onErrorClick resumes
                // loading.
                adapter.pauseMore();
            }
        };
        Map<String,String> map=new HashMap<>();
        map.put("page",String.valueOf(currentPage));
        map.put("pageSize",String.valueOf(20));
        AppClient.getInstance().getProjectList(this,progressSubscriber,map);
    }

    /**
     * The title button posts LeftBean(true) on RxBus; this fragment does nothing else with the
     * click.
     */
    @OnClick({R.id.id_title_bt})
    public void onContentClick(View view){
        switch (view.getId()){
            case R.id.id_title_bt:
                RxBus.getDefault().post(new LeftBean(true));
                break;
        }
    }

    /**
     * Writes up to the first eight sorted rows, each by saveOrUpdate matching id i+1. For example,
     * with 30 rows, beans 0 to 7 go to ids 1 to 8 and the rest are not stored. initData reads
     * these rows back on the next load.
     */
    public void saveInfo(){
        if (save) {
            save=false;
        }
        if (beans.size()>0){
            for (int i = 0; i < beans.size() && i<8; i++) {
                ProjectBean bean =beans.get(i);
                bean.saveOrUpdate("id=?",String.valueOf(i+1));
            }
        }
    }



}
