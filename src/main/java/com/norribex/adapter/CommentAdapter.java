/*
 * Turns CommentBean items into rows of one list, either comments or likes. The adapter keeps one
 * type from its constructor and passes it to every CommentHolder it creates, so all rows of one
 * adapter share a layout mode. setData fills the nickname and round avatar from the bean's
 * UserBean, then either hides the reply, text and time views or fills them.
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
import com.norribex.bean.CommentBean;
import com.norribex.bean.UserBean;
import com.norribex.dt_96_english.R;
import com.norribex.util.ToolUtil;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 评论或点赞列表: type 0 shows comments (icon, nickname, reply-to, text, time), type 1 likes
 * (icon and nickname).
 */
public class CommentAdapter extends RecyclerArrayAdapter<CommentBean> {

    /**
     * Fixed for the adapter's life; every value other than 1, such as 0, gives the full comment
     * row.
     */
    private int type;

    public CommentAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used: all rows inflate item_comment_layout and differ only by type.
        return new CommentHolder(parent, type);
    }

    static class CommentHolder extends BaseViewHolder<CommentBean> {

        private int type;
        private ImageView icon;
        private TextView nickname;
        private TextView at;
        private TextView text;
        private TextView time;

        CommentHolder(ViewGroup parent, int type) {
            super(parent, R.layout.item_comment_layout);
            this.type = type;
            icon = $(R.id.item_comment_icon);
            nickname = $(R.id.item_comment_nickname);
            at = $(R.id.item_comment_at);
            text = $(R.id.item_comment_text);
            time = $(R.id.item_comment_time);
        }

        @Override
        public void setData(CommentBean data) {
            // The user is read without a null check, so every bean handed to the adapter needs
            // one.
            UserBean user = data.getUser();
            nickname.setText(user.getNickname());
            // The small icon is preferred, the full one used when it is missing.
            String url = ToolUtil.checkString(user.getIcon_small()) ? user.getIcon_small() : user.getIcon();
            Context context = getContext();
            // Glide shows user_icon while loading and when the load fails, and crops the bitmap to
            // a circle.
            Glide.with(context).load(url).placeholder(R.drawable.user_icon)
                    .error(R.drawable.user_icon).bitmapTransform(new CropCircleTransformation(context)).into(icon);
            if (type == 1) {
                // A like shows who liked only.
                at.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                time.setVisibility(View.GONE);
                return;
            }
            if (ToolUtil.checkString(data.getAt())) {
                at.setText(context.getString(R.string.commentItem_reply, data.getAt()));
                at.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly because holders are recycled and the row bound here before may
                // have shown a reply.
                at.setVisibility(View.GONE);
            }
            text.setText(data.getText());
            text.setVisibility(View.VISIBLE);
            // time_created is in seconds.
            time.setText(ToolUtil.getCurrentTime(data.getTime_created() * 1000));
            // The seconds-to-milliseconds product above is a long, so 1,500,000,000 s becomes
            // 1,500,000,000,000 ms without int overflow.
            time.setVisibility(View.VISIBLE);
        }
    }
}
