/*
 * Feeds a grid of contributor entries, each bound from a TextAndImageProvider that supplies a
 * name, a subtext, an image link and a tag object. setData puts one row of empty spacer cells
 * ahead of the entries. That row's height is a top margin plus, in portrait, the action bar
 * height. getView renders spacers as Space views and entries as inflated cast_and_crew_entry
 * layouts. Entries whose tag is a Contributor without a full link are reported as disabled and
 * drawn faded. Inflation is skipped when free heap memory does not exceed the byte count of the
 * default image, which is measured at construction.
 */
package com.velnenor.acr.programdetails;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.Contributor;
import com.velnenor.trackidcommon.util.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class CastAndCrewAdapter.
 */
public class CastAndCrewAdapter extends BaseAdapter {

    private static final String LOG_TAG = CastAndCrewAdapter.class.getSimpleName();

    /**
     * Alpha applied to entries in getView: full opacity when isEnabled is true, and 0.3 when the
     * contributor has no full link.
     */
    private static final float ALPHA_ENABLED_ITEM = 1.0f;
    private static final float ALPHA_DISABLED_ITEM = 0.3f;

    /**
     * Mixed list with SpacePlaceHolder objects for the first row, then TextAndImageProvider
     * entries, so getView and isEnabled check each element's type.
     */
    private List<Object> data = new ArrayList<Object>();
    private MacaronActivity mActivity;
    private View.OnClickListener mOnClickListener;
    private int mUpRowHeight;
    private int mNumberOfColumns;
    /**
     * Byte count of the default image resource; it stays 0 if reading the resource fails.
     */
    private int mImageSize;

    /**
     * Interface used to return text, subtext and image ref to the grid view.
     */
    protected interface TextAndImageProvider {

        /**
         * Gets the text.
         * @return text
         */
        public String getText();

        /**
         * Gets the subtext.
         * @return subtext
         */
        public String getSubtext();

        /**
         * Gets the image href.
         * @return image href
         */
        public String getImageHref();

        /**
         * Gets the tag value.
         * @return tag
         */
        public Object getTagValue();
    }

    /**
     * Cast and Crew Gridview adapter
     *
     * @param activity
     * @param onClickListener
     * @param numberOfColumns
     */
    public CastAndCrewAdapter(MacaronActivity activity, View.OnClickListener onClickListener, int numberOfColumns) {
        mActivity = activity;
        // Must follow the mActivity assignment, because checkImageSize reads resources through it.
        checkImageSize();

        Resources resources = activity.getResources();
        mOnClickListener = onClickListener;

        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();

        // Resolves the theme's action bar size; when the attribute cannot be resolved,
        // actionBarHeight stays 0.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    activity.getResources().getDisplayMetrics());
        }

        mUpRowHeight = resources.getDimensionPixelSize(R.dimen.castcrew_grid_view_top_margin);
        int orientation = activity.getResources().getConfiguration().orientation;

        // The action bar height is added only in portrait, so a 40px margin and a 56px bar give
        // 96px in portrait and 40px in landscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mUpRowHeight += actionBarHeight;
        }

        mNumberOfColumns = numberOfColumns;
    }

    /**
     * Reads the size of the default image, which is compared with the free memory before
     * inflating new entries.
     */
    private void checkImageSize() {
        InputStream is = mActivity.getResources().openRawResource(R.drawable.johnny_default);
        try {
            // available() gives the bytes readable from the raw resource, and that estimate is
            // compared against Runtime.freeMemory in getView.
            mImageSize = is.available();
            is.close();
        } catch (IOException e) {
            Log.w(LOG_TAG, "Something went wrong when checking the image size");
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Only entries whose tag is a Contributor lacking a full link are disabled; spacers and
        // entries with other tags fall through to BaseAdapter's default.
        if (data != null) {
            Object currentObject = data.get(position);
            if (currentObject instanceof TextAndImageProvider) {
                TextAndImageProvider textAndImageProvider = (TextAndImageProvider) currentObject;
                Object contributorObject = textAndImageProvider.getTagValue();
                if (contributorObject instanceof Contributor) {
                    Contributor contributor = (Contributor) contributorObject;
                    if (contributor.getFullLink() == null) {
                        return false;
                    }
                }
            }
        }
        return super.isEnabled(position);
    }

    /**
     * set the data.
     *
     * @param textAndImageProviders the new data.
     */
    public void setData(ArrayList<TextAndImageProvider> textAndImageProviders) {
        // Rebuilds the list from scratch with one spacer per column filling the first grid row, so
        // with 3 columns and 5 entries getCount is 8 and the entries sit at positions 3 to 7.
        data.clear();
        for (int i = 0; i < mNumberOfColumns; i++) {
            data.add(new SpacePlaceHolder(mUpRowHeight));
        }
        data.addAll(textAndImageProviders);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        Object currentObject = data.get(position);
        View view = new View(context);
        ViewHolder viewHolder = null;
        // Spacers get a fresh Space each time and are never taken from convertView.
        if (context != null && currentObject instanceof SpacePlaceHolder) {
            view = createSpace(context, (SpacePlaceHolder) currentObject);
        } else if (context != null) {
            TextAndImageProvider textAndImageProvider = (TextAndImageProvider) currentObject;
            //We have not yet inflated or created a view or we just got a space as a convertView
            // (which does not have a tag)
            if (convertView == null || convertView instanceof Space) {
                long freeMemory = Runtime.getRuntime().freeMemory();
                // When free memory does not exceed mImageSize, nothing is inflated, viewHolder
                // stays null and the blank View made above is returned by the check below.
                if (freeMemory > mImageSize) {
                    viewHolder = new ViewHolder();
                    view = mActivity.getLayoutInflater().inflate(R.layout.cast_and_crew_entry, parent, false);
                    view.setOnClickListener(mOnClickListener);
                    view.setTag(viewHolder);
                    viewHolder.mImageView = (ImageView) view.findViewById(R.id.image_and_text_layout_image);
                    viewHolder.mTextView = (TextView) view.findViewById(R.id.imageandtext_text);
                    viewHolder.mSubTextView = (TextView) view.findViewById(R.id.imageandtext_subtext);
                }
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag(R.id.view_holder_tag_identifier);
                // The same position and the same tag object, compared by reference, mean the
                // recycled view already shows this entry, so rebinding and the image load are
                // skipped.
                if (viewHolder.mCurrentViewHolderPosition == position
                        && convertView.getTag(R.id.component_tag_identifier) == textAndImageProvider.getTagValue()) {
                    return view;
                }
                view.setTag(viewHolder);
                // Old text is cleared before rebinding so the previous entry's name and subtext do
                // not linger.
                viewHolder.mTextView.setText(null);
                viewHolder.mSubTextView.setText(null);
            }
            // Whatever happens beyond this point, the rest assumes that the viewHolder is correct
            if (view == null || viewHolder == null) {
                return view;
            }
            final String href = textAndImageProvider.getImageHref();
            // A null or empty href shows the default image directly; otherwise the image loads
            // through the activity's cache, with the default image given to the listener as
            // fallback.
            if (TextUtils.isEmpty(href)) {
                viewHolder.mImageView.setImageResource(R.drawable.johnny_default);
            } else {
                mActivity.loadCachedImage(href,
                        ImageUtil.getDefaultsImageListener(viewHolder.mImageView, R.drawable.johnny_default));
            }
            // The component tag is what CastAndCrewFragment.onClick reads to get the Contributor,
            // and the holder tag is what the recycling branch reads back.
            view.setTag(R.id.component_tag_identifier, textAndImageProvider.getTagValue());
            view.setTag(R.id.view_holder_tag_identifier, viewHolder);
            viewHolder.mCurrentViewHolderPosition = position;
            viewHolder.mTextView.setText(textAndImageProvider.getText());
            viewHolder.mSubTextView.setText(textAndImageProvider.getSubtext());

            view.setAlpha(isEnabled(position) ? ALPHA_ENABLED_ITEM : ALPHA_DISABLED_ITEM);
        }

        return view;
    }

    private static class SpacePlaceHolder {
        public int height;

        private SpacePlaceHolder(int height) {
            this.height = height;
        }
    }

    private static View createSpace(Context context, SpacePlaceHolder spacePlaceHolder) {
        Space space = new Space(context);
        // The Space is 1 pixel wide and as tall as the stored height, and every spacer in the row
        // uses the same height.
        space.setLayoutParams(new AbsListView.LayoutParams(1,
                spacePlaceHolder.height));
        return space;
    }

    /**
     * Caches an entry's child views and the position they were last bound to, which getView
     * compares before rebinding.
     */
    private static class ViewHolder {
        private ImageView mImageView;
        private TextView mTextView;
        private TextView mSubTextView;
        private int mCurrentViewHolderPosition;
    }
}
