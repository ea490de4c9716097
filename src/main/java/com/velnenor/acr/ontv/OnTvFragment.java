/*
 * Shows on-TV entries loaded off the main thread: the loader's future runs a blocking OnTvLoader
 * fetch on its first get(), and populateView hands the result to an OnTvView built in
 * createParentView. The view's OnTvAdapter calls back onTvClicked, which opens
 * ProgramDetailsActivity for the entry and stores its index in mPosition. mPosition is passed to
 * the view on each refresh so the list can scroll back to the clicked entry. Data is reloaded on
 * every resume.
 */
package com.velnenor.acr.ontv;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.OnTvEntry;
import com.velnenor.acr.programdetails.ProgramDetailsActivity;
import com.velnenor.acr.util.GenericFutureLoader;
import com.velnenor.acr.util.LoaderFragment;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ListUtils;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OnTvFragment extends LoaderFragment<List<OnTvEntry>> implements
        OnTvAdapter.OnTvClickHandler {

    public static final String TAG = "OnTvFragment";
    private OnTvView mOnTvView;
    private View mEmptyView;
    /**
     * Index of the last clicked entry, or -1 when nothing has been clicked; it is sent to OnTvView
     * on every refresh so the list can return to that entry.
     */
    private int mPosition = -1;

    /**
     * Creates a new instance of the on TV fragment with proper arguments.
     */
    public static OnTvFragment newInstance(Bundle bundle, int loaderId){
        OnTvFragment fragment = new OnTvFragment();
        fragment.setArguments(bundle,loaderId);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so after a configuration change the fragment, its view and mPosition are
        // built again from scratch.
        setRetainInstance(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including after returning from the details screen, so the list
        // gets fresh entries and is then restored to mPosition.
        reloadData();
    }

    @Override
    public void reloadData(){
        super.reloadData();
    }

    @Override
    public void populateView(List<OnTvEntry> data) {
        // When there are no entries, only the empty text is shown and the entries already in
        // mOnTvView stay as they were.
        if (!ListUtils.isEmpty(data)) {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            // mOnTvView is created in createParentView, so this depends on the view having been
            // created before data arrives.
            mOnTvView.refreshEntries(data, mPosition);
        } else if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View createParentView(LayoutInflater inflater, ViewGroup container) {

        ViewGroup returnView = (ViewGroup) inflater.inflate(
                R.layout.on_tv_fragment, container, false);
        // The adapter reports clicks back to this fragment; the starting position is mPosition,
        // which is -1 for a new fragment.
        mOnTvView = new OnTvView(
                getActivity(),
                new OnTvAdapter((MacaronActivity) getActivity(), this, R.layout.on_tv_entry),
                mPosition,
                mBundle);
        // findViewById returns null if the layout has no such id, which is why every use of
        // mEmptyView checks for null.
        mEmptyView = returnView.findViewById(R.id.empty_text);
        ((FrameLayout) returnView.findViewById(R.id.on_tv_container)).addView(mOnTvView);
        return returnView;
    }

    @Override
    protected LoaderFactory<List<OnTvEntry>> createLoaderFactory() {
        return new LoaderFactory<List<OnTvEntry>>() {
            @Override
            public Loader<List<OnTvEntry>> newInstance(Context context, Bundle bundle) {
                final Context ctx = context;
                // Lazy future: the first get() blocks on the network fetch and caches the list.
                // isDone turns true only once a non-null list is cached, so a failed load (null)
                // leaves data empty and the next get() fetches again. Cancelling is not supported.
                Future<List<OnTvEntry>> future = new Future<List<OnTvEntry>>() {
                    List<OnTvEntry> data = null;

                    @Override
                    public boolean cancel(boolean mayInterruptIfRunning) {
                        return false;
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public boolean isDone() {
                        return data != null;
                    }

                    @Override
                    public List<OnTvEntry> get(long timeout, TimeUnit unit)
                            throws InterruptedException, ExecutionException, TimeoutException {
                        // The timeout arguments are ignored; this blocks exactly like get().
                        return get(); // we don't implement time outs, this call will block until
                                      // available
                    }

                    @Override
                    public List<OnTvEntry> get() throws InterruptedException, ExecutionException {
                        if (data == null) {
                            OnTvLoader loader = new OnTvLoader(ctx);
                            data = loader.load();
                        }
                        return data;
                    }
                };

                return new GenericFutureLoader<List<OnTvEntry>>(context, future);
            }
        };
    }

    /**
     * Called by the adapter's click listener with the entry and its index in the adapter.
     */
    @Override
    public void onTvClicked(OnTvEntry onTvEntry, int position) {

        // getActivity() is null once the fragment is detached, and then the click is ignored.
        if (getActivity() != null) {
            // The extras below carry the entry's link, channel and airing times to the details
            // screen; start and end are passed in the same units as in OnTvEntry.
            Intent intent = new Intent(getActivity(), ProgramDetailsActivity.class);
            Link fullLink = onTvEntry.getFullLink();
            Link channelLink = onTvEntry.getChannelLink();

            //Save the position of the clicked on TV entry
            mPosition = position;
            // Add all info about the show.
            intent.putExtra("URL_KEY", fullLink.href);
            intent.putExtra("URL_CONTENT_TYPE_KEY", fullLink.type);
            intent.putExtra("CHANNEL_IMAGE_LINK", channelLink.image);
            intent.putExtra("AIRING_START", onTvEntry.start);
            intent.putExtra("AIRING_END", onTvEntry.end);
            intent.putExtra("AIRING_CHANNEL", onTvEntry.channelName);
            intent.putExtra("AIRING_CHANNEL_ID", onTvEntry.channelId);
            intent.putExtra("AIRING_CHANNEL_LINK", channelLink.href);

            ((MacaronActivity)getActivity()).setSameTopLevelActivityAsThis(intent);

            getActivity().startActivity(intent);
        }
    }

    @Override
    protected void destroy() {
        // Marks the view destroyed so entry additions still queued on its handler do nothing, then
        // releases its lists and cards.
        mOnTvView.destroy();
    }
}
