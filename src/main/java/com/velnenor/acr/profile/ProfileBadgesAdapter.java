/*
 * Maps a list of Achievement to grid cells inflated from the item layout passed in, and both badge
 * grids use it. getView reuses recycled cells through a BadgeViewHolder kept in the view tag and
 * loads each badge's "large" image through the activity's cached image loader. A null list behaves
 * as empty.
 */
package com.velnenor.acr.profile;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.Achievement;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ImageUtil;

import java.util.List;

/**
 * Populate the achieved badges grid view.
 */
public class ProfileBadgesAdapter extends BaseAdapter {

    private int mItemLayoutId;
    /**
     * Kept as the reference passed in; getCount and getItem read it directly.
     */
    private List<Achievement> mAchievements;
    private MacaronActivity mActivity;
    private LayoutInflater mInflater;

    public ProfileBadgesAdapter(MacaronActivity activity, int itemLayoutId,
            List<Achievement> achievements) {
        mItemLayoutId = itemLayoutId;
        mActivity = activity;
        mAchievements = achievements;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return (mAchievements != null) ? mAchievements.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null; for example, with 5 items position 5 gives null, and
        // getView then returns the cell without rebinding it.
        return mAchievements != null &&  position < mAchievements.size() && position >= 0
                ? mAchievements.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to a particular achievement.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BadgeViewHolder badgeViewHolder;
        // The holder is created only with a new cell and stored in its tag, so recycled cells skip
        // the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayoutId, parent, false);
            badgeViewHolder = new BadgeViewHolder(convertView);
            convertView.setTag(badgeViewHolder);
        } else {
            badgeViewHolder = (BadgeViewHolder) convertView.getTag();
        }

        Achievement achievement = (Achievement) getItem(position);
        if (badgeViewHolder != null && achievement != null) {
            if (badgeViewHolder.textView != null) {
                // A missing title is written as "" so a recycled cell does not keep the previous
                // badge's title.
                badgeViewHolder.textView.setText(
                        TextUtils.isEmpty(achievement.title) ? "" : achievement.title);
            }

            Link imageLink = achievement.getImageLinkWithSize("large");
            if (badgeViewHolder.imageView != null
                    && imageLink != null
                    && !TextUtils.isEmpty(imageLink.href)) {
                // The listener is built with default_badge_small as its default drawable.
                mActivity.loadCachedImage(imageLink.href,
                        ImageUtil.getDefaultsImageListener(badgeViewHolder.imageView,
                                R.drawable.default_badge_small));
            } else if (badgeViewHolder.imageView != null) {
                // Without an image link the default drawable is set explicitly, so a recycled cell
                // does not keep the previous badge's image.
                badgeViewHolder.imageView.setImageResource(R.drawable.default_badge_small);
            }
        }

        return convertView;
    }

    private class BadgeViewHolder {

        TextView textView;
        ImageView imageView;

        /**
         * Either field is null when the item layout lacks that id, and getView checks each before
         * use.
         */
        public BadgeViewHolder(View v) {
            textView = (TextView) v.findViewById(R.id.profile_badges_item_text);
            imageView = (ImageView) v.findViewById(R.id.profile_badges_item_picture);
        }
    }

}
