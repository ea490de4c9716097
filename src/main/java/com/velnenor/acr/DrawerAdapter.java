/*
 * Turns the shared drawer list into rows. Position 0 becomes the Facebook account row, an entry
 * carrying watching data becomes a now-watching card with match title, airing line and optional
 * interactive button, and any other entry becomes an icon-and-text row. The list is the object
 * Drawer built, and the watching entry lives at index 1, where setWatchingItem and
 * removeWatchingItem edit the list and then notify the view. getView ignores convertView and
 * inflates a new view on each call, and the account row may start an asynchronous Graph "me"
 * request whose callback later fills in the view already returned.
 */
package com.velnenor.acr;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.DrawerItem;
import com.velnenor.acr.models.DrawerWatchingItem;
import com.velnenor.acr.teleport.TeleportActivity;
import com.velnenor.acr.util.ChannelNamesUtils;
import com.velnenor.trackidcommon.util.FacebookHelper;
import com.velnenor.trackidcommon.util.ListUtils;

import java.util.Date;
import java.util.List;

/**
 * Adapter containing all existing drawer items.
 */
public class DrawerAdapter extends BaseAdapter {
    /**
     * Fixed slots: Drawer adds the account entry first and the watching entry, when present, right
     * after it.
     */
    public final static int ACCOUNT_ITEM_POSITION = 0;
    public final static int NOW_WATCHING_ITEM_POSITION = 1;


    private LayoutInflater mInflater = null;
    private List<DrawerItem> mItems = null;
    private MacaronActivity mActivity = null;
    /**
     * The list reference is kept as given, so edits made here are seen by Drawer's click handling
     * and edits made there are seen here.
     */
    public DrawerAdapter(MacaronActivity activity, List<DrawerItem> items) {
        mItems = items;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift by one for every entry after index 1 when the watching
        // entry is inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When the item at this position is null, the incoming convertView is returned unchanged,
        // which may be null.
        DrawerItem currentItem = mItems.get(position);
        if(currentItem != null) {
            // Position 0 always gets the account layout, whatever that entry holds.
            if(position == ACCOUNT_ITEM_POSITION) {
                convertView = getAccountItemView();
            }
            else if(currentItem.watching == null) {

                convertView = getNormalItemView(currentItem);
            }
            else {
                convertView = getWatchingItemView(currentItem);
            }

        }
        return convertView;
    }

    //
    // Watching related functions
    //
    public void setWatchingItem(DrawerItem item) {
        // Example: [account, tracking, tvguide, history] becomes [account, watching, tracking,
        // tvguide, history]; a second call replaces index 1 instead of adding another entry.
        if(hasWatchingItem()) {
            mItems.set(NOW_WATCHING_ITEM_POSITION, item);
        }
        else {
            mItems.add(NOW_WATCHING_ITEM_POSITION, item);
        }

        this.notifyDataSetChanged();
    }

    public void removeWatchingItem() {


        // Removes index 1 only when it holds a watching entry, so a normal item there is never
        // dropped; the list is notified either way.
        if(hasWatchingItem()) {
            mItems.remove(NOW_WATCHING_ITEM_POSITION);
        }

        this.notifyDataSetChanged();
    }

    public boolean hasWatchingItem() {
        // getItem(1) reads mItems.get(1), which needs at least two entries; Drawer's list always
        // has account, tracking, TV guide and history, so it keeps at least four.
        if(mItems != null) {
            DrawerItem item = (DrawerItem) getItem(NOW_WATCHING_ITEM_POSITION);
            // A non-null watching field is what tells the watching entry apart from a normal item
            // that has slid into index 1.
            return item != null && item.watching != null;
        }
        return false;
    }

    /**
     * Check if enough time has gone by that the watching card should be removed.
     */
    protected boolean hasWatchingExpired() {
        if(hasWatchingItem()) {
           DrawerItem item = (DrawerItem) getItem(NOW_WATCHING_ITEM_POSITION);
           // endTime is passed to Date(long), so it is read as epoch milliseconds.
           Date now = new Date(System.currentTimeMillis());
           Date end = new Date(item.watching.endTime);

           // Expired only strictly after endTime: at exactly endTime compareTo returns 0 and the
           // entry stays.
           return now.compareTo(end) > 0;
        }
        return false;
    }

    //
    // UI function - different views depending on the item
    //
    protected View getNormalItemView(DrawerItem currentItem) {
        // Inflated without a parent and never recycled, so each call builds a new row.
        View vi = mInflater.inflate(R.layout.drawer_items, null);

        // The icon is set only when the item has an image and a drawable; otherwise the layout's
        // default image stays.
        if(currentItem.mHasImage) {
            ImageView image = (ImageView) vi.findViewById(R.id.drawer_item_image);
            if(currentItem.icon != null) {
                image.setImageDrawable(currentItem.icon);
            }
        }

        TextView item_text = (TextView) vi.findViewById(R.id.drawer_item_text);
        // A non-zero string resource wins over the hardcoded text; with neither, the layout's text
        // is left as is.
        if(currentItem.item_text != 0) {
            item_text.setText(currentItem.item_text);
        }
        else if(!TextUtils.isEmpty(currentItem.hardcoded_item_text)) {
            item_text.setText(currentItem.hardcoded_item_text);
        }

        return vi;
    }

    protected View getWatchingItemView(DrawerItem currentItem) {
        View vi = mInflater.inflate(R.layout.drawer_watching_now, null);

        displayInformativeContent(currentItem, vi);
        // The interactive button appears only when the match offers interactive content; otherwise
        // its layout keeps its default visibility.
        if (currentItem.watching.hasInteractiveContent) {
            displayInteractiveContent(vi);
        }

        return vi;
    }

    protected void displayInformativeContent(DrawerItem currentItem, View view) {
        final DrawerWatchingItem watchingItem = currentItem.watching;
        // Nothing is shown when there is no view or no watching data, and the card keeps its
        // layout defaults.
        if (view != null && watchingItem != null) {
        TextView item_text = (TextView) view.findViewById(R.id.now_watching_title);
        TextView airing_text = (TextView) view.findViewById(R.id.now_watching_airing);

        View content_layout = view.findViewById(R.id.content_layout);
        // Tapping the card's content opens the match screen for this watching item through the
        // hosting activity.
        content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mActivity != null) {
                    mActivity.gotoMatchScreen(watchingItem.match);
                }
            }

        });

        if (!TextUtils.isEmpty(watchingItem.match.getTitle())) {
            item_text.setText(watchingItem.match.getTitle());
        }
        // Example: airing info "X" and chosen channel "C" give "X | C"; with null airing info the
        // line is just "C", and with neither the airing view stays hidden.
        StringBuilder sb = new StringBuilder();
        String airingInfo = watchingItem.match.getAiringInfo();
        if (airingInfo != null) {
            sb.append(airingInfo);
        }

        List<String> channelNames = watchingItem.match.getChannelNames();
        if (!ListUtils.isEmpty(channelNames)) {
            // The separator is added only when airing text precedes it, so an empty airing string
            // gives no leading " | ".
            if (airingInfo != null && !airingInfo.isEmpty()) {
                sb.append(" | ");
            }
            // ChannelNamesUtils decides which of the match's channel names is shown.
            int channelIndex = ChannelNamesUtils.getIndexForFirstMatchedChannel(channelNames);
            sb.append(channelNames.get(channelIndex));
        }

        if (!TextUtils.isEmpty(sb.toString())) {
            airing_text.setText(sb.toString());
            airing_text.setVisibility(View.VISIBLE);
        }
        }
    }

    /**
     * Reveals the interactive section; its button, when present, starts TeleportActivity from the
     * hosting activity.
     */
    protected void displayInteractiveContent(View view) {
        View interactiveLayout = view.findViewById(R.id.interactive_layout_drawer);
        interactiveLayout.setVisibility(View.VISIBLE);
        Button interactiveButton = (Button) interactiveLayout.findViewById(R.id.interactive_content_button_drawer);
        if (interactiveButton != null) {
            interactiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, TeleportActivity.class);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    protected View getAccountItemView() {
        final View accountItemView = mInflater.inflate(R.layout.drawer_account_item, null);

        // A stored user name shows the online row at once. Otherwise an open session starts an
        // async request, and the row is returned in its layout's default state until the callback
        // updates it.
        if (!TextUtils.isEmpty(FacebookHelper.getUserName())) {
            displayAccountOnlineView(accountItemView);
        } else {
            Session session = Session.getActiveSession();
            if (session != null && session.getState().isOpened()) {
                Request request = Request.newMeRequest( session,
                        new Request.GraphUserCallback() {
                            @Override
                            public void onCompleted(GraphUser user, Response response) {
                                if(user != null) {
                                    // Saving the id and name lets the next getView take the
                                    // stored-name path without another request.
                                    FacebookHelper.saveUserData(user.getId(), user.getName());
                                    displayAccountOnlineView(accountItemView);
                                }
                                else {
                                    displayAccountOfflineView(accountItemView);
                                }
                            }
                        });
                request.executeAsync();
            }
            else {
                displayAccountOfflineView(accountItemView);
            }
        }

        return accountItemView;
    }

    /**
     * Picture and name are shown only when their stored values are non-empty, while the offline
     * container and icon are hidden.
     */
    private void displayAccountOnlineView(View accountItemView) {
        if(accountItemView != null) {

            // Profile picture
            if(!TextUtils.isEmpty(FacebookHelper.getProfileId())) {
                ProfilePictureView profilePictureView = (ProfilePictureView) accountItemView.findViewById(R.id.drawer_facebook_profile_picture);
                if(profilePictureView != null) {
                    profilePictureView.setProfileId(FacebookHelper.getProfileId());
                    profilePictureView.setVisibility(View.VISIBLE);
                }
            }

            // User name
            if(!TextUtils.isEmpty(FacebookHelper.getUserName())) {
                TextView userName = (TextView) accountItemView.findViewById(R.id.drawer_account_name);
                if(userName != null) {
                    userName.setText(FacebookHelper.getUserName());
                    userName.setVisibility(View.VISIBLE);
                }
            }

            View accountOfflineContainer = accountItemView.findViewById(R.id.drawer_account_profile_offline);
            if (accountOfflineContainer != null) {
                accountOfflineContainer.setVisibility(View.GONE);
            }

            ImageView offlineImageView = (ImageView) accountItemView.findViewById(R.id.drawer_item_offline);
            if (offlineImageView != null) {
                offlineImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The exact reverse of the online view: offline container and icon shown, picture and name
     * hidden.
     */
    private void displayAccountOfflineView(View accountItemView) {
        if(accountItemView != null) {
            View accountOfflineContainer = accountItemView.findViewById(R.id.drawer_account_profile_offline);
            ImageView offlineImageView = (ImageView) accountItemView.findViewById(R.id.drawer_item_offline);
            ProfilePictureView profilePictureView = (ProfilePictureView) accountItemView.findViewById(R.id.drawer_facebook_profile_picture);
            TextView userNameView = (TextView) accountItemView.findViewById(R.id.drawer_account_name);
            if (accountOfflineContainer != null) {
                accountOfflineContainer.setVisibility(View.VISIBLE);
            }

            if (offlineImageView != null) {
                offlineImageView.setVisibility(View.VISIBLE);
            }

            if (profilePictureView != null) {
                profilePictureView.setVisibility(View.GONE);
            }

            if (userNameView != null) {
                userNameView.setVisibility(View.GONE);
            }
        }
    }
}
