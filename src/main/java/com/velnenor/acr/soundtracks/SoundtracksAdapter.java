/*
 * Renders Soundtrack items as list rows showing a title, an artist and an image, and reuses row
 * views through a ViewHolder stored as the view's tag. addAll skips tracks that are already
 * present, so repeated loads do not duplicate rows. Images are requested through the hosting
 * MacaronActivity's cache, with the soundtrack asset as the default. Each row also carries its
 * Soundtrack under COMPONENT_DATA_TAG.
 */
package com.velnenor.acr.soundtracks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.Soundtrack;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter used to display a list of soundtracks.
 */
public class SoundtracksAdapter extends ArrayAdapter<Soundtrack> {

    /**
     * The value ArrayAdapter.getPosition returns for an item not in the list.
     */
    private static final int TRACK_NOT_FOUND = -1;

    /** The key used to store the soundtrack as a tag on its list entry view. */
    public static final int COMPONENT_DATA_TAG = "COMPONENT_DATA_TAG".hashCode();

    private MacaronActivity mActivity;
    private List<ViewHolder> mViewHolders = new ArrayList<ViewHolder>();

    // Factory //

    /**
     * Creates a new SoundtracksAdapter.
     *
     * @param activity activity hosting the adapter
     * @param layout layout to use in the list adapter.
     */
    public SoundtracksAdapter(MacaronActivity activity, int layout) {
        super(activity, layout);
        mActivity = activity;
    }

    // ArrayAdapter overrides //

    @Override
    public void addAll(Collection<? extends Soundtrack> collection) {
        // getPosition compares items with equals, so duplicates are judged by Soundtrack.equals. A
        // track repeated within the collection is also added only once, because each add happens
        // before the next check.
        for (Soundtrack track : collection) {
            if (getPosition(track) == TRACK_NOT_FOUND) {
                add(track);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        ViewHolder viewHolder;
        final Soundtrack soundtrack = getItem(position);

        // A new row is inflated against the parent without being attached, and its child views are
        // looked up only once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            rootView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_entry, parent, false);
            rootView.setBackgroundResource(android.R.color.transparent);
            viewHolder.mTitleTextView = (TextView) rootView.findViewById(R.id.list_entry_title);
            viewHolder.mArtistTextView = (TextView) rootView.findViewById(R.id.list_entry_second_row_text);

            viewHolder.mImageView = (ImageView)  rootView.findViewById(R.id.soundtracks_entry_image_view);
            viewHolder.mImageView.setImageResource(R.drawable.soundtrack_asset);
            viewHolder.mImageView.setVisibility(View.VISIBLE);

            viewHolder.mCurrentViewHolderPosition = position;
            // Every holder that is created is appended here.
            mViewHolders.add(viewHolder);
        } else {
            rootView = convertView;
            viewHolder = (ViewHolder) rootView.getTag();
            // A recycled row that is already bound to this position is returned as it is. For any
            // other position, the old text is cleared before the row is rebound.
            if (viewHolder.mCurrentViewHolderPosition == position) {
                return convertView;
            }
            viewHolder.mCurrentViewHolderPosition = position;
            viewHolder.mTitleTextView.setText(null);
            viewHolder.mArtistTextView.setText(null);
        }

        // The plain tag holds the ViewHolder, and the keyed tag set below holds the Soundtrack;
        // the two do not overwrite each other.
        rootView.setTag(viewHolder);

        Link imageLink = soundtrack.getImageLink();
        // Both the link and its href must be present; otherwise the default asset is shown.
        if (imageLink != null && imageLink.href != null) {
            mActivity.loadCachedImage(imageLink.href,
                    ImageUtil.getDefaultsImageListener(
                            viewHolder.mImageView, R.drawable.soundtrack_asset));
        } else {
            viewHolder.mImageView.setImageResource(R.drawable.soundtrack_asset);
        }

        viewHolder.mTitleTextView.setText(soundtrack.title);
        viewHolder.mArtistTextView.setText(soundtrack.artist);
        rootView.setTag(COMPONENT_DATA_TAG, soundtrack);
        return rootView;
    }

    // Helpers //

    /**
     * Used to hold the view objects of this adapter.
     */
    private static class ViewHolder {
        private TextView mTitleTextView;
        private TextView mArtistTextView;
        private ImageView mImageView;
        private int mCurrentViewHolderPosition;
    }

}
