/*
 * Fills one feed row from a NoteBean. Author data come from its UserBean, the photo and readings
 * from the NoteContentDetailBean inside its NoteContentBean, and the like state and counts from
 * the NoteContentBean itself. Every view is set on each bind, so a recycled holder keeps nothing
 * from the row it showed before. Both images go through Glide, each with its own placeholder.
 */
package com.norribex.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.norribex.bean.NoteBean;
import com.norribex.bean.NoteContentBean;
import com.norribex.bean.NoteContentDetailBean;
import com.norribex.bean.UserBean;
import com.norribex.dt_96_english.R;
import com.norribex.util.ToolUtil;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Rows of the scenes feed: author icon and nickname, photo, PM2.5 / PM10 / AQI and the like and
 * comment counts.
 */
public class SceneAdapter extends RecyclerArrayAdapter<NoteBean> {

    public SceneAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used; all rows share item_scene_layout.
        return new SceneViewHolder(parent);
    }

    static class SceneViewHolder extends BaseViewHolder<NoteBean> {

        private ImageView icon;
        private TextView nickname;
        private ImageView photo;
        private TextView pm25;
        private TextView pm10;
        private TextView aqi;
        private ImageView praiseIcon;
        private TextView praiseNum;
        private TextView commentNum;

        SceneViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_scene_layout);
            icon = $(R.id.item_scene_icon);
            nickname = $(R.id.item_scene_nickname);
            photo = $(R.id.item_scene_photo);
            pm25 = $(R.id.item_scene_pm25);
            pm10 = $(R.id.item_scene_pm10);
            aqi = $(R.id.item_scene_aqi);
            praiseIcon = $(R.id.item_scene_praise_icon);
            praiseNum = $(R.id.item_scene_praise_tv);
            commentNum = $(R.id.item_scene_comment_tv);
        }

        @Override
        public void setData(NoteBean bean) {
            Context context = getContext();
            UserBean user = bean.getUser();
            // The chain user, note_content and content_detail is read without null checks, so each
            // NoteBean must carry all three.
            NoteContentBean content = bean.getNote_content();
            NoteContentDetailBean detail = content.getContent_detail();

            // The small icon first, like the detail screen; none shows the placeholder.
            String iconUrl = ToolUtil.checkString(user.getIcon_small()) ? user.getIcon_small() : user.getIcon();
            // The avatar is cropped to a circle; user_icon stands in while loading or after a
            // failed load.
            Glide.with(context)
                    .load(iconUrl)
                    .placeholder(R.drawable.user_icon)
                    .error(R.drawable.user_icon)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(icon);
            nickname.setText(user.getNickname());

            // The small photo is enough for a row; the full one is the fallback.
            String photoUrl = ToolUtil.checkString(detail.getImage_small()) ? detail.getImage_small() : detail.getImage();
            // centerCrop fills the photo view and cuts off the overflow; empty_photo covers
            // loading and failure.
            Glide.with(context)
                    .load(photoUrl)
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .centerCrop()
                    .into(photo);

            // Each value is turned into text with String.valueOf and put into its own format
            // string.
            pm25.setText(context.getString(R.string.sceneAdapter_pm25, String.valueOf(detail.getPm2p5())));
            pm10.setText(context.getString(R.string.sceneAdapter_pm10, String.valueOf(detail.getPm10())));
            aqi.setText(context.getString(R.string.sceneAdapter_aqi, String.valueOf(detail.getAqi())));

            // Both branches set an icon, so a recycled row never keeps the praise state of the
            // previous note.
            praiseIcon.setImageResource(content.isLiked() ? R.drawable.praise : R.drawable.praise_normal);
            // The numbers come straight from NoteContentBean, whose setters let them change after
            // loading; a rebind shows the new value.
            praiseNum.setText(String.valueOf(content.getLike_count()));
            commentNum.setText(String.valueOf(content.getComments_count()));
        }
    }
}
