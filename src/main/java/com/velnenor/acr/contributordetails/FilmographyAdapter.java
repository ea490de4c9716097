/*
 * Holds and draws the rows of a filmography, each row a Work with a title, joined roles, a year
 * and an image. A Work's id fixes its place in the list. addAll numbers a first page from 0, and
 * addMoreWorksToFilmography numbers later pages from the id it is given and then re-sorts
 * everything by id, so pages end up in id order whatever order they arrive in. getView reuses rows
 * through a ViewHolder and tags each row with its Work for the click listener.
 */
package com.velnenor.acr.contributordetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.Filmography;
import com.velnenor.acr.models.Work;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.util.UIUtil;

import java.util.Collection;
import java.util.Comparator;

public class FilmographyAdapter extends ArrayAdapter<Work> {

    private final int mAnimationTime;
        
    private MacaronActivity mActivity;

    private View.OnClickListener mOnClickListener;

    @Override
    public void addAll(Collection<? extends Work> collection) {
        // Replaces the rows rather than appending, then numbers the works 0, 1, 2 and so on in
        // iteration order. The adapter holds these same Work objects, so setting ids after adding
        // still takes effect.
        clear();
        super.addAll(collection);
        int id = 0;
        for(Work work : collection) {
            work.id = id;
            ++id;
        }
    }

    public FilmographyAdapter(MacaronActivity activity, int resource, View.OnClickListener onClickListener) {
        super(activity, resource);
        mActivity = activity;
        mOnClickListener = onClickListener;
                
        mAnimationTime = activity.getResources().getInteger(
                android.R.integer.config_shortAnimTime);

    }

    private static class ViewHolder {
        private TextView mTextView;

        private TextView mSubTextView;

        private TextView mYearView;
        
        private ImageView mImageView;
        
        /**
         * The position this holder last displayed. Together with the row's Work tag, it lets
         * getView skip rebinding a row that already shows the same item.
         */
        private int mCurrentViewHolderPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Work work = getItem(position);
        View view = convertView;

        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_entry, parent, false);
            viewHolder.mTextView = (TextView) view.findViewById(R.id.list_entry_title);
            viewHolder.mSubTextView = (TextView) view.findViewById(R.id.list_entry_second_row_text);
            viewHolder.mYearView = (TextView) view.findViewById(R.id.list_entry_third_row_text);
            viewHolder.mYearView.setVisibility(View.VISIBLE);
            viewHolder.mImageView = (ImageView) view.findViewById(R.id.filmography_entry_image_view);
            viewHolder.mImageView.setImageResource(R.drawable.movie_asset);
            viewHolder.mImageView.setVisibility(View.VISIBLE);
        } else {
            // A reused row that still shows the same Work at the same position is returned
            // untouched, so its image isn't requested again. Otherwise the old texts are cleared
            // before rebinding.
            viewHolder = (ViewHolder) view.getTag(R.id.view_holder_tag_identifier);

            // Avoid loading the same image multiple times
            if (viewHolder.mCurrentViewHolderPosition == position
                    && view.getTag(R.id.component_data_tag_identifier) == work) {
                return convertView;
            }
            viewHolder.mTextView.setText(null);
            viewHolder.mSubTextView.setText(null);
            viewHolder.mYearView.setText(null);
        }
        view.setTag(R.id.view_holder_tag_identifier, viewHolder);
        view.setOnClickListener(mOnClickListener);
        viewHolder.mCurrentViewHolderPosition = position;

        // Series get the series drawable and all other types the movie one. This drawable shows
        // until the cached image loads and is also passed to the image listener.
        int defaultImageResourceID = R.drawable.movie_asset;
        if (work.getType() == Work.WorkType.Series) {
            defaultImageResourceID = R.drawable.serie_asset;
        }
        viewHolder.mImageView.setImageResource(defaultImageResourceID);
        // Images
        Link imageLink = work.getImageLink();
        if (imageLink != null && imageLink.href != null) {
            mActivity.loadCachedImage(imageLink.href, ImageUtil.getDefaultsImageListener(
                    viewHolder.mImageView, defaultImageResourceID));
        }
        
        // Generating and displaying the role string
        String roleText = null;
        // Roles are joined with commas, so [Director, Writer] gives "Director, Writer". With no
        // roles, roleText stays null.
        if(work.roles != null && work.roles.size() > 0){
            StringBuilder builder = new StringBuilder(work.roles.get(0));
            for(int i = 1; i < work.roles.size(); ++i){
                builder.append(", ");
                builder.append(work.roles.get(i));
            }
            viewHolder.mSubTextView.setText(builder.toString());
            roleText = builder.toString();
        }
        UIUtil.setTextIfNotBlank(
                viewHolder.mTextView, work.name, mAnimationTime, View.GONE, true);
        UIUtil.setTextIfNotBlank(
                viewHolder.mSubTextView, roleText, mAnimationTime, View.GONE, true);
        UIUtil.setTextIfNotBlank(
                viewHolder.mYearView, work.year, mAnimationTime, View.GONE, true);
        // This tag is set last. ContributorFilmographyFragment.onClick and the reuse check above
        // both read it.
        view.setTag(R.id.component_data_tag_identifier, work);

        return view;
    }
    
    /**
     * Works get consecutive ids starting at the given one, so 12 with three works gives 12, 13 and
     * 14. The sort then orders the whole list by id, and a null filmography changes nothing.
     */
    public synchronized void addMoreWorksToFilmography(Filmography filmography, int id) {
        if (filmography != null) {
            for(Work work : filmography.getWorks()) {
                work.id = id;
                add(work);
                ++id;
            }
            sort(new Comparator<Work>() {
                @Override
                public int compare(Work lhs, Work rhs) {
                    // Compares instead of subtracting, so ids that are far apart can't overflow
                    // into the wrong sign.
                    return lhs.id < rhs.id ? -1 : (lhs.id > rhs.id ? 1 : 0);
                }
            });
        }
    }  
}
