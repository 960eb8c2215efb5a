/*
 * Binds ProjectBean items to rows of item_project_layout. setData either collapses the row for a
 * null item, or shows it again at wrap-content height and fills the title, the summary and a
 * center-cropped image through Glide. Either way, a recycled holder is reset from whatever state
 * the previous item left.
 */
package com.norribex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.norribex.bean.ProjectBean;
import com.norribex.dt_96_english.R;

/**
 * 项目列表: one row a project (image, title, summary). A null item (added on a failed request) is
 * shown as an empty row of no height.
 */
public class ProjectAdapter extends RecyclerArrayAdapter<ProjectBean> {

    public ProjectAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProjectHolder(parent);
    }

    static class ProjectHolder extends BaseViewHolder<ProjectBean> {

        private ImageView image;
        private TextView title;
        private TextView summary;

        ProjectHolder(ViewGroup parent) {
            super(parent, R.layout.item_project_layout);
            image = $(R.id.item_project_image);
            title = $(R.id.item_project_title);
            summary = $(R.id.item_project_summary);
        }

        @Override
        public void setData(ProjectBean data) {
            // May be null if the view has no layout params yet, which is why both branches check
            // it.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (data == null) {
                // Cancelling the pending Glide request stops a late image from landing in a row
                // that now shows nothing.
                Glide.clear(image);
                image.setImageDrawable(null);
                title.setText("");
                summary.setText("");
                // Hiding the view and setting a zero height together collapse the row.
                itemView.setVisibility(View.GONE);
                if (params != null) {
                    params.height = 0;
                    itemView.setLayoutParams(params);
                }
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // Only rewritten when the height differs, since setLayoutParams requests a new layout;
            // a row collapsed to 0 by a null item gets its height back here.
            if (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(params);
            }
            title.setText(data.getTitle());
            summary.setText(data.getSummary());
            Glide.with(getContext()).load(data.getImage()).placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo).centerCrop().into(image);
        }
    }
}
