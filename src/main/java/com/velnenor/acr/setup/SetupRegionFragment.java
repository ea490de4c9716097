/*
 * Lets the user pick a region in the setup flow and loads that region's providers to decide the
 * next step. onCreateView downloads the region list from SetupData's regions href, fills the
 * region spinner and selects either the region from this run or the saved one. Each selection
 * starts a provider download into an adapter that is never shown, and stores the region's provider
 * href and id in SetupData. Next is turned off whenever a provider download starts and is turned
 * on when that region's providers arrive. When next is pressed for a region with exactly one
 * provider, that provider is stored here and the provider step is skipped.
 */
package com.velnenor.acr.setup;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnenor.acr.R;
import com.velnenor.acr.models.Provider;
import com.velnenor.acr.models.Providers;
import com.velnenor.acr.models.Region;
import com.velnenor.acr.models.Regions;
import com.velnenor.acr.settings.Settings;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.UserInteraction;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.util.VolleyDownloader;

public class SetupRegionFragment extends SetupFragment implements AdapterView.OnItemSelectedListener,
        UiStateToggler.ObservedUiHolder {

    private static final String LOG_TAG = "TrackTV - "
            + SetupRegionFragment.class.getSimpleName();
    /**
     * Region id saved before this run, taken from the user-selected-region-id argument.
     */
    public String mOldRegion = "";

    private Spinner mSpinner = null;

    private SetupData mSetupData;
    private RegionsAdapter mRegionAdapter;
    /**
     * Region whose providers are loading or loaded; setSelectedRegion changes it, and its download
     * callback compares the reply's region against it.
     */
    private Region mSelectedRegion;
    /**
     * Never bound to a view; it holds the current region's providers so next can take the single
     * one, and it feeds an advisor for the toggler.
     */
    private ArrayAdapter<Provider> mProviderAdapter;
    private UiStateToggler mUiStateToggler;
    private UiStateToggler.UiDataStateAdvisor mUiRegionDataStateAdvisor;
    private UiStateToggler.AdapterUiDataStateAdvisor mUiProviderDataStateAdvisor;
    private Button mNextButton;

    public static SetupRegionFragment newInstance(final Bundle args, final SetupData setupData) {
        SetupRegionFragment f = new SetupRegionFragment();
        f.mOldRegion = args.getString("user-selected-region-id", "");
        f.mSetupData = setupData;
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        if (!Util.isOnline(getActivity())) {
            ((SetupActivity) getActivity()).startNoNetworkActivity(true);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.setup_region_fragment, null);

        mNextButton = ((Button) v.findViewById(R.id.setup_region_next_button));

        Button button = (Button) v.findViewById(R.id.setup_region_prev_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both buttons pass mNextButton to the same UserInteraction gate, and a click is
                // ignored when the gate refuses it.
                if (UserInteraction.getInstance().isAllowedToReact(mNextButton)) {
                    fireOnPrevious();
                }
            }
        });

        // Stays off until setSelectedRegion's download delivers providers for the current region.
        mNextButton.setEnabled(false);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (UserInteraction.getInstance().isAllowedToReact(mNextButton)) {
                    // With one provider the next step is ACCOUNT, so the provider step's work is
                    // done here: the provider's id and now href go into SetupData and its channels
                    // href goes into Settings. This relies on mSelectedRegion being set and the
                    // provider list having arrived, so that index 0 exists.
                    if (mSelectedRegion.numberOfProviders == 1) {
                        Provider p = mProviderAdapter.getItem(0);
                        mSetupData.setProviderId(p.id);
                        Link nowLink = p.getNowLink();
                        if (nowLink != null && nowLink.href != null) {
                            mSetupData.setNowHref(nowLink.href);
                        }
                        Link channelsLink = p.getProviderChannelsLink();
                        if (channelsLink != null && channelsLink.href != null) {
                            Settings.setUserChannelsHref(getActivity(), channelsLink.href);
                        }
                    }
                    fireOnNext();
                }
            }
        });

        if (mRegionAdapter == null) {
            mRegionAdapter = new RegionsAdapter(getActivity());
        }

        // Created anew for each view with layout resource 0, since it only holds data and never
        // draws rows.
        mProviderAdapter = new ArrayAdapter<Provider>(getActivity(), 0);

        mSpinner = (Spinner) v.findViewById(R.id.setup_region_spinner);
        mSpinner.setOnItemSelectedListener(this);
        mSpinner.setAdapter(mRegionAdapter);
        // On a view rebuild, the retained region adapter may already hold the chosen region, so
        // its position is restored first.
        if (mSelectedRegion != null && mRegionAdapter.getPosition(mSelectedRegion) >= 0) {
            mSpinner.setSelection(mRegionAdapter.getPosition(mSelectedRegion));
        }
        // Kept off until the region download callback enables it.
        mSpinner.setEnabled(false);
        // Runs now as well as after the download, so a retained adapter reselects without waiting
        // for the network.
        setSelectedRegionFromSettings();

        mUiStateToggler = new UiStateToggler(this);
        mUiRegionDataStateAdvisor = new UiStateToggler.AdapterUiDataStateAdvisor(mRegionAdapter);
        mUiProviderDataStateAdvisor = new UiStateToggler.AdapterUiDataStateAdvisor(mProviderAdapter);
        mUiStateToggler.addDataObserverSource(mUiRegionDataStateAdvisor);
        mUiStateToggler.addDataObserverSource(mUiProviderDataStateAdvisor);

        // Without SetupData there is no regions href, so no download starts.
        if (mSetupData != null) {
            final String regionUrl = mSetupData.getRegionsListHref();
            final VolleyDownloader<Regions> downloader = new VolleyDownloader<Regions>(
                    new VolleyDownloader.ObjectReceiver() {
                        @Override
                        public void onDataReceived(final Object resp) {
                            // Ignored when detached or when the reply is empty; the list is
                            // replaced, not merged.
                            if (getActivity() == null || resp == null) {
                                return;
                            }

                            Regions regions = (Regions) resp;
                            mRegionAdapter.clear();
                            mRegionAdapter.addAll(regions.regions);
                            setSelectedRegionFromSettings();
                            if (mSpinner != null) {
                                mSpinner.setEnabled(true);
                            }
                        }
                    });
            downloader.getObjectOnUiThread(regionUrl, Regions.class, getActivity());
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If removing an advisor throws IllegalStateException, it is logged instead of breaking
        // teardown.
        try {
            if (mSpinner != null) {
                mSpinner.setAdapter(null);
                mSpinner.setOnItemSelectedListener(null);
                mSpinner = null;
            }
            mUiStateToggler.removeDataObserverSource(mUiRegionDataStateAdvisor);
            mUiStateToggler.removeDataObserverSource(mUiProviderDataStateAdvisor);
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, "Tried to unregister observer which was not registered.", e);
        }
    }

    /**
     * Called on each spinner selection. It points the provider list at the new region and clears
     * the provider id and now href, so a provider picked for an earlier region is not carried
     * forward. Nothing happens when the region or SetupData is null.
     */
    private void updateSetupData(final Region selectedRegion) {
        if (selectedRegion != null && mSetupData != null) {
            mSetupData.setProviderListHref(selectedRegion.getProviderLink().href);
            mSetupData.setRegionId(selectedRegion.id);
            mSetupData.setProviderId("");
            mSetupData.setNowHref("");
        }
    }

    /**
     * Selects the region chosen in this setup run, else the one matching mOldRegion. If neither is
     * set, the first region is used. If one is set but not found, nothing is selected here.
     */
    private void setSelectedRegionFromSettings() {
        if (mRegionAdapter != null) {
            // A region already chosen in this setup run wins over the saved one.
            String regionId = mOldRegion;
            if (mSetupData != null && !TextUtils.isEmpty(mSetupData.getRegionId())) {
                regionId = mSetupData.getRegionId();
            }
            // Example: with mOldRegion set to r2 and no region in SetupData, the loop finds r2 at
            // index 1, selects position 1 and loads its providers. With both empty, the first
            // region's providers load without changing the spinner.
            if (!TextUtils.isEmpty(regionId)) {
                for (int i = 0; i < mRegionAdapter.getCount(); i++) {
                    Region region = mRegionAdapter.getItem(i);
                    if (regionId.equals(region.id)) {
                        if (getView() != null) {
                            Spinner spinner = (Spinner) getView()
                                    .findViewById(R.id.setup_region_spinner);
                            spinner.setSelection(i);
                        }
                        setSelectedRegion(region);
                        break;
                    }
                }
            } else if (mRegionAdapter.getCount() > 0) {
                setSelectedRegion(mRegionAdapter.getItem(0));
            }
        }
    }

    /**
     * Disables next and starts a provider download for the region. Only the reply for the region
     * that is still selected is applied: if region A is picked and then B, A's late reply fails
     * the identity check and is dropped, so A's providers never replace B's. Needs mNextButton, so
     * it must run after onCreateView.
     */
    private void setSelectedRegion(final Region region) {
        mSelectedRegion = region;
        mNextButton.setEnabled(false);
        final String providerUrl = region.getProviderLink().href;
        final VolleyDownloader<Providers> downloader = new VolleyDownloader<Providers>(
                new VolleyDownloader.ObjectReceiver() {
                    @Override
                    public void onDataReceived(final Object resp) {
                        if (getActivity() != null && resp != null && region == mSelectedRegion) {
                            Providers providers = (Providers) resp;
                            mProviderAdapter.clear();
                            mProviderAdapter.addAll(providers.providers);
                            mNextButton.setEnabled(true);
                        }
                    }
                });
        downloader.getObjectOnUiThread(providerUrl, Providers.class, getActivity());
    }

    private class RegionsAdapter extends ArrayAdapter<Region> {
        public RegionsAdapter(final Context context) {
            super(context, android.R.layout.simple_spinner_item);
        }

        /**
         * Shows the label of the region's provider link and tags the row with the region, which
         * onItemSelected reads back.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
           View v;
           LayoutInflater vi = LayoutInflater.from(getActivity());
           v = vi.inflate(android.R.layout.simple_spinner_item, parent, false);
           Region region = getItem(position);
           TextView name = (TextView) v.findViewById(android.R.id.text1);
           Link providerLink = region.getProviderLink();
           name.setText(providerLink.label);
           v.setTag(region);
           return v;
        }

        /**
         * Reuses convertView when one is given; drop-down rows carry no tag.
         */
        @Override
        public View getDropDownView(final int position, final View convertView,
                final ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getActivity());
                v = vi.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            Region region = getItem(position);
            TextView name = (TextView) v.findViewById(android.R.id.text1);
            Link providerLink = region.getProviderLink();
            name.setText(providerLink.label);
            return v;
        }
    }

    /**
     * Implements ObservedUiHolder; only next is toggled here, because the spinner is enabled by
     * the region download.
     */
    @Override
    public void setUiEnable(final boolean enabled) {
        final View v = getView();
        if (v != null) {
            v.findViewById(R.id.setup_region_next_button).setEnabled(enabled);
        }
    }

    /**
     * The region is read from the selected view's tag rather than from the position; a null view
     * is ignored.
     */
    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i,
            final long l) {
        if (view != null) {
            Region region = (Region) view.getTag();
            setSelectedRegion(region);
            updateSetupData(region);
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {}

    /**
     * Without a selected region, the flow stays on REGION. Example: numberOfProviders 1 gives
     * ACCOUNT, 3 gives PROVIDER, and 0 also gives PROVIDER.
     */
    @Override
    public int getNextStepInFlow() {
        int returnValue = REGION;
        if (mSelectedRegion != null) {
            if (mSelectedRegion.numberOfProviders == 1) {
                returnValue = ACCOUNT;
            } else {
                returnValue = PROVIDER;
            }
        }
        return returnValue;
    }

    @Override
    public int getCurrentStepInFlow() {
        return REGION;
    }
}
