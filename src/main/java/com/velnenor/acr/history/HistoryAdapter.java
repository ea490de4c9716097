package com.velnenor.acr.history;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The {@link HistoryAdapter} is responsible for handling the ListView.
 */
public class HistoryAdapter extends BaseAdapter {

    // Key to tag a view with a list entry.
    public static final int COMPONENT_DATA_TAG = "COMPONENT_DATA_TAG".hashCode();

    private final float ALPHA_ENABLED_ITEM = 1.0f;
    private final float ALPHA_DISABLED_ITEM = 0.3f;

    private MacaronActivity mActivity;

    private LayoutInflater mInflater;

    private String mDateFormat;

    private List<UserActivityData> mActivitiesItems;
//  Disabled items will contain the Id of the item that should be disabled or enabled in the list
    private List<String> mDisabledItems;

    private List<ViewHolder> mViewHolders = new ArrayList<ViewHolder>();

    private static class ViewHolder {
        private TextView mTitleTextView;
        private TextView mWhenTextView;
        private ImageView mImageView;
        private ImageView mTeleportIconView;
    }

    /**
     * Creates the adapter.
     *
     * @param tvshowActivity The activity using this adapter
     * @param resource Not used
     */
    public HistoryAdapter(MacaronActivity tvshowActivity, int resource) {
        mActivity = tvshowActivity;
        mDateFormat = tvshowActivity.getString(R.string.history_date_pattern);
        // Precache a layoutinflater to be used by getView().
        mInflater = LayoutInflater.from(mActivity);
        mDisabledItems = new ArrayList<String>();
        mActivitiesItems = new ArrayList<UserActivityData>();

    }

    /**
     * Returns the number of available entries.
     */
    @Override
    public int getCount() {
        return (mActivitiesItems != null) ? mActivitiesItems.size() : 0;
    }

    /**
     * Returns a specific entry in the list.
     *
     * @param position the position in the array.
     */
    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than throwing.
        return position >= 0 && position < getCount() ? mActivitiesItems.get(position) : null;
    }

    /**
     * Returns the entry Id for a specific position. This implementation will return the same id as
     * the position.
     * @param position the position in the array.
     */
    @Override
    public long getItemId(int position) {
        // The position is the same as the entry Id
        return position;
    }

    /**
     * Returns whether an item is enabled or not
     *
     * @param position the position of the item.
     * @return true if item is enabled, false if it is disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        // An item is disabled only when it has a non-empty id listed in mDisabledItems. Otherwise
        // BaseAdapter decides.
        if(position >= 0 && position < getCount() && mActivitiesItems != null) {
            UserActivityData item = mActivitiesItems.get(position);
            if(item != null && !TextUtils.isEmpty(item.id) && mDisabledItems != null && mDisabledItems.contains(item.id)) {
                return false;
            }
        }
       return super.isEnabled(position);
    }

    /**
     * Returns whether all entries is enabled or there is one that is not.
     *
     * @return true if all entries is enabled, false if one is not.
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Any listed id counts here, even one that no longer matches a row.
        return (mDisabledItems != null && mDisabledItems.size() > 0) ? false : super.areAllItemsEnabled();
    }

    /**
     * Organizes the different entries of the ListView.
     *
     * @param position The position of the entry.
     * @param convertView The old view to reuse, if possible
     * @param parent The parent that this view will eventually be attached to.
     *
     * @return The view of the entry.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object entry = getItem(position);
        View currentEntry = null;

        if (entry instanceof UserActivityData) {
            UserActivityData currentEntryActivity = (UserActivityData)entry;
            ViewHolder view;
            // The placeholder and teleport drawables are set only when a row is inflated. Reused
            // rows keep what they last showed until it is overwritten below.
            if (convertView == null) {
                view = new ViewHolder();
                currentEntry = mInflater.inflate(R.layout.list_entry, parent, false);
                view.mTitleTextView = (TextView) currentEntry.findViewById(R.id.list_entry_title);
                view.mWhenTextView = (TextView) currentEntry.findViewById(R.id
                        .list_entry_second_row_text);
                view.mImageView = (ImageView) currentEntry.findViewById(R.id
                        .history_entry_image_view);
                view.mImageView.setImageResource(R.drawable.movie_asset);
                view.mImageView.setVisibility(View.VISIBLE);
                view.mTeleportIconView = (ImageView) currentEntry.findViewById(R.id
                        .history_entry_image_view_right);
                view.mTeleportIconView.setImageResource(R.drawable.interactive_indicator);
                mViewHolders.add(view);
            } else {
                currentEntry = convertView;
                // The holder was stored as the plain tag on an earlier pass. The keyed tag holds
                // the data.
                view = (ViewHolder) currentEntry.getTag();
                // Reset text views.
                view.mTitleTextView.setText(null);
                // Reset text views.
                view.mWhenTextView.setText(null);
            }
            // Set the default visibility of the teleport icon.
            view.mTeleportIconView.setVisibility(View.INVISIBLE);
            // Set the view tag to the created/reused view.
            currentEntry.setTag(view);
            // For a reused row with no object, the title stays cleared and the placeholder image
            // is shown.
            if (currentEntryActivity.object != null) {
                // The fallback image is the TV variant only for the tvprogram link type, and the
                // movie variant otherwise.
                int imageResId = R.drawable.history_nomovie;
                if(currentEntryActivity.fullLink != null &&
                    !TextUtils.isEmpty(currentEntryActivity.fullLink.type) &&
                    "application/com.sony.acr.tvprogram+json".equals(currentEntryActivity.fullLink.type)) {
                    imageResId = R.drawable.history_notv;
                }
                String imageUrl = null;
                // The activity's own image link wins over the object's.
                if(currentEntryActivity.imageLink != null &&
                    !TextUtils.isEmpty(currentEntryActivity.imageLink.href)) {
                    imageUrl = currentEntryActivity.imageLink.href;
                } else if(currentEntryActivity.object.imageLink != null &&
                        !TextUtils.isEmpty(currentEntryActivity.object.imageLink.href)) {
                    imageUrl = currentEntryActivity.object.imageLink.href;
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Set the view tag to that entry imageUrl
                    view.mImageView.setTag(imageUrl);
                    mActivity.loadCachedImage(imageUrl,
                            ImageUtil.getDefaultsImageListenerWithTag(view.mImageView, imageResId));
                } else {
                    // If no image is loaded, set the fallback image.
                    view.mImageView.setTag(null);
                    view.mImageView.setImageResource(imageResId);
                }
                //Set the title
                view.mTitleTextView.setText(currentEntryActivity.object.title);

                if(!TextUtils.isEmpty(currentEntryActivity.object.teleportId)){
                    view.mTeleportIconView.setVisibility(View.VISIBLE);
                }
            } else {
                view.mImageView.setTag(null);
                view.mImageView.setImageResource(R.drawable.movie_asset);
            }
            //Set the time for the entry
            String differenceDate = convertWhen(currentEntryActivity.published);
            view.mWhenTextView.setText(differenceDate);

            //Save the entry info in the view to be read by look up
            currentEntry.setTag(COMPONENT_DATA_TAG, currentEntryActivity);

            // If item is enabled/disabled set the entry alpha accordingly.
            if (isEnabled(position)) {
                currentEntry.setAlpha(ALPHA_ENABLED_ITEM);
            } else {
                currentEntry.setAlpha(ALPHA_DISABLED_ITEM);
            }

        }

        return currentEntry;
    }

    /**
     * Will transform the input datetime into a more readable format for the user.
     * Entries from today and yesterday get their own text, other entries show the date.
     * The time of the entry is part of every text.
     *
     * @param published The datasource time
     *
     * @return Formatted time string
     */
    @SuppressLint("SimpleDateFormat")
    private String convertWhen(Long published) {
        String result = "";

        Date datasourceDate = new Date(published.longValue());
        Date date = new Date(System.currentTimeMillis());

        Calendar now = new GregorianCalendar();
        Calendar other = new GregorianCalendar();

        now.setTime(date);
        other.setTime(datasourceDate);

        boolean isToday = isSameDay(now, other);
        // isToday must be taken before now is moved back a day. add() also rolls month and year,
        // so on the first day of a year the last day of the previous year still counts as
        // yesterday.
        now.add(Calendar.DAY_OF_MONTH, -1);

        boolean isYesterday = isSameDay(now, other);

        // Every variant of the result includes the time text from Util.getTime.
        String when = Util.getTime(published, mActivity);

        if (isToday) {
            result = mActivity.getString(R.string.tracked_today, when);
        } else if (isYesterday) {
            result = mActivity.getString(R.string.tracked_yesterday, when);
        } else {
            // The formatter is built per call from the localized pattern resource, using the
            // default locale and time zone.
            DateFormat df = new SimpleDateFormat(mDateFormat);
            String dateString = df.format(datasourceDate);
            result = mActivity.getString(R.string.tracked_specific, dateString, when);
        }

        return result;
    }

    /**
     * Returns if 2 calendars have the same day
     *
     * @param cal1 Calendar 1 to compare
     * @param cal2 Calendar 2 to compare
     *
     * @return returns if they have the same day
     */
    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // Day-of-year alone repeats each year, so the year is compared too. Both calendars use the
        // default time zone here.
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * When an activity has been removed, remove it from any activity used in the adapter.
     * @param userActivityData The activity to remove
     */
    public void removeActivity(UserActivityData userActivityData) {
        if(userActivityData != null) {
            if(mActivitiesItems != null) {
                // List.remove(Object) matches with equals and drops only the first match. The id
                // is also released from the disabled list.
                mActivitiesItems.remove(userActivityData);
            }

            if(mDisabledItems != null && !TextUtils.isEmpty(userActivityData.id)) {
                mDisabledItems.remove(userActivityData.id);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Add a list of activities to the UI
     * @param list The activities to be added to the UI
     */
    public void addActivities(List<UserActivityData> list) {
        if(!ListUtils.isEmpty(list)) {
            // New items are appended to the end. The view is refreshed even when nothing was
            // added.
            mActivitiesItems.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Disables a specific item in the listview so that you can't click it.
     * @param userActivityData The activity to be disabled
     */
    public void disableItem(UserActivityData userActivityData) {
        if(mDisabledItems != null && userActivityData != null && !TextUtils.isEmpty(userActivityData.id)) {
            // Duplicates are allowed, and enableItem removes one occurrence, so an id disabled
            // twice stays disabled until it is enabled twice.
            mDisabledItems.add(userActivityData.id);
        }
        notifyDataSetChanged();
    }

    /**
     * Enables a specific item in the listview so that you can click it.
     * @param userActivityData The activity to be enabled
     */
    public void enableItem(UserActivityData userActivityData) {
        if(mDisabledItems != null && userActivityData != null && !TextUtils.isEmpty(userActivityData.id)) {
            mDisabledItems.remove(userActivityData.id);
        }
        notifyDataSetChanged();
    }

    /**
     * Disables all entries in the listiew so that you can't click any
     */
    public void disableAllItems() {
        if(mDisabledItems != null && mActivitiesItems != null) {
            // The list is cleared first so ids aren't listed twice. Items added later start
            // enabled.
            mDisabledItems.clear();
            for(UserActivityData userActivityData : mActivitiesItems) {
                if(userActivityData != null && !TextUtils.isEmpty(userActivityData.id)) {
                    mDisabledItems.add(userActivityData.id);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Enables all entries in the listview
     */
    public void enableAllItems() {
        if (mDisabledItems != null) {
            mDisabledItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Removes all entries from the listview
     */
    public void clearAll() {
        if(!ListUtils.isEmpty(mActivitiesItems)) {
            mActivitiesItems.clear();
        }

        if(!ListUtils.isEmpty(mDisabledItems)) {
            mDisabledItems.clear();
        }
        notifyDataSetChanged();
    }

}
