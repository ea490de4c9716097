/*
 * Shows a spinner of providers for the setup flow and records the one picked. onCreateView wires
 * the buttons, reuses or creates the provider adapter and starts a download of the provider list.
 * When the list arrives, the adapter is refilled without duplicate ids and the previously saved
 * provider is reselected. Pressing next reads the selected provider from the spinner's view tag,
 * writes its id and now link into the shared SetupData and its channels link straight into
 * Settings, then moves on. The instance is retained, so the adapter and SetupData outlive view
 * rebuilds.
 */
package com.velnenor.acr.setup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnenor.acr.R;
import com.velnenor.acr.models.Provider;
import com.velnenor.acr.models.Providers;
import com.velnenor.acr.settings.Settings;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.util.VolleyDownloader;

public class SetupProviderFragment extends SetupFragment
        implements UiStateToggler.ObservedUiHolder {

    /**
     * Provider id saved before this run, taken from the user-provider-id argument; used to
     * preselect that provider once the list loads.
     */
    public String mOldProvider = "";
    private Spinner mSpinner = null;

    private SetupData mSetupData;
    private ProviderAdapter mAdapter;
    private UiStateToggler mUiStateToggler;
    private UiStateToggler.AdapterUiDataStateAdvisor mUiProviderDataStateAdvisor;

    /**
     * args must not be null. setupData is kept by reference, so changes made here are seen by
     * every step that holds the same object.
     */
    public static SetupProviderFragment newInstance(final Bundle args, final SetupData setupData) {
        SetupProviderFragment f = new SetupProviderFragment();
        f.mOldProvider = args.getString("user-provider-id", "");
        f.mSetupData = setupData;
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with mAdapter and mSetupData, across activity recreation.
        setRetainInstance(true);

        // When offline, the host saves the setup state, opens NoNetworkActivity to return to it, and
        // finishes.
        if (!Util.isOnline(getActivity())) {
            ((SetupActivity) getActivity()).startNoNetworkActivity(true);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.setup_provider_fragment, null);

        Button button = (Button) v.findViewById(R.id.setup_provider_prev_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fireOnPrevious();
            }
        });

        button = (Button) v.findViewById(R.id.setup_provider_next_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Advances only when updateSettings found a selected provider.
                if (updateSettings()) {
                    fireOnNext();
                }
            }
        });

        // A retained instance keeps its adapter and its loaded providers when the view is rebuilt.
        if (mAdapter == null) {
            mAdapter = new ProviderAdapter(getActivity());
        }
        mSpinner = (Spinner) v.findViewById(R.id.setup_provider_spinner);
        mSpinner.setAdapter(mAdapter);
        // With an empty adapter nothing is selected, so next and the spinner stay off until
        // providers load.
        if (mSpinner.getSelectedItem() == null) {
            v.findViewById(R.id.setup_provider_next_button).setEnabled(false);
            v.findViewById(R.id.setup_provider_spinner).setEnabled(false);
        }
        setSelectedProvider();

        // This fragment is the ObservedUiHolder, so setUiEnable below is the hook that turns the
        // controls on and off; the advisor wraps mAdapter.
        mUiStateToggler = new UiStateToggler(this);
        mUiProviderDataStateAdvisor = new UiStateToggler.AdapterUiDataStateAdvisor(mAdapter);
        mUiStateToggler.addDataObserverSource(mUiProviderDataStateAdvisor);
        mUiStateToggler.setUiState();

        // Chooses the list URL. For the postalcode setup type with a zip, the provider href is
        // passed with the name postalcode and the zip to Util.templateUri; otherwise the plain
        // href is parsed, and with no href the URL is null. If mSetupData is null, the URL stays
        // Uri.EMPTY. Example: type postalcode with zip 12345 gives templateUri(href, postalcode,
        // 12345), while the same type with an empty zip falls through to the plain href.
        Uri providerUri = Uri.EMPTY;
        if (mSetupData != null) {
            final String userZipcode = mSetupData.getZipCode();
            if ((mSetupData.getProviderSetupType() == Settings.ProviderSetupType.postalcode)
                    && !TextUtils.isEmpty(userZipcode)) {
                providerUri = Util.templateUri(mSetupData.getProviderListHref(),
                        "postalcode", userZipcode);
            } else if (mSetupData.getProviderListHref() != null) {
                providerUri = Uri.parse(mSetupData.getProviderListHref());
            } else {
                providerUri = null;
            }

        }
        final String s = (providerUri != null) ? providerUri.toString() : null;
        final VolleyDownloader<Providers> downloader = new VolleyDownloader<Providers>(
                new VolleyDownloader.ObjectReceiver() {
                    @Override
                    public void onDataReceived(final Object resp) {
                        // The reply is dropped if the fragment is detached or the reply is empty.
                        // The list is rebuilt from scratch, so its order follows the reply, and
                        // the old provider is reselected against the new positions.
                        if (getActivity() != null && resp != null)  {
                            Providers providers = (Providers) resp;
                            mAdapter.clear();
                            for (Provider p : providers.providers) {
                                mAdapter.addNotDuplicate(p);
                            }
                            setSelectedProvider();
                        }
                    }
                });
        downloader.getObjectOnUiThread(s, Providers.class, getActivity());

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained adapter outlives this view, so the spinner is unhooked from it and from its
        // listener.
        if (mSpinner != null) {
            mSpinner.setAdapter(null);
            mSpinner.setOnItemSelectedListener(null);
            mSpinner = null;
        }
        // Pairs with the addDataObserverSource call in onCreateView, so each view rebuild
        // registers the advisor once and removes it once.
        mUiStateToggler.removeDataObserverSource(mUiProviderDataStateAdvisor);
    }

    /**
     * Returns true whenever a provider is selected, even if it is unchanged. The provider comes
     * from the selected view's tag, which ProviderAdapter.getView sets. Only a changed id rewrites
     * SetupData and the channels href, so pressing next twice on the same provider writes once.
     * mSetupData must be non-null when a provider is selected.
     */
    private boolean updateSettings() {
        boolean ok = false;
        if (getView() != null) {
            Spinner spinner = (Spinner) getView().findViewById(R.id.setup_provider_spinner);
            View selView = null;
            if (spinner != null) {
                selView =  spinner.getSelectedView();
            }

            Provider selProvider = null;
            if (selView != null) {
                selProvider = (Provider) selView.getTag();
            }

            if (selProvider != null) {
                ok = true;
                if (selProvider.id != null && !selProvider.id.equals(mSetupData.getProviderId())) {
                    mSetupData.setProviderId(selProvider.id);
                    Link nowLink = selProvider.getNowLink();
                    // A missing now link leaves the now href already in SetupData untouched.
                    if (nowLink != null && nowLink.href != null) {
                        mSetupData.setNowHref(nowLink.href);
                    }
                    Link channelsLink = selProvider.getProviderChannelsLink();
                    if (channelsLink != null && channelsLink.href != null) {
                        // The channels href goes straight to Settings rather than through
                        // SetupData, so it is stored even if commitToSettings is never called.
                        Settings.setUserChannelsHref(getActivity(), channelsLink.href);
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Does nothing unless the view exists and mOldProvider is non-empty. It scans for the first
     * item whose id equals mOldProvider and falls back to position 0 when nothing matches.
     * Example: with items A, B and C and mOldProvider equal to B's id, position 1 is selected; an
     * unknown id selects A.
     */
    private void setSelectedProvider() {
        if (getView() != null && mAdapter != null) {
            int selectedProvider = 0;
            if (mOldProvider != null && !mOldProvider.isEmpty()) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    Provider provider = mAdapter.getItem(i);
                    if ((provider != null) && mOldProvider.equals(provider.id)) {
                        selectedProvider = i;
                        break;
                    }
                }
                Spinner spinner = (Spinner) getView().findViewById(R.id.setup_provider_spinner);
                spinner.setSelection(selectedProvider);
            }
        }
    }

    private class ProviderAdapter extends ArrayAdapter<Provider> {
        public ProviderAdapter(final Context context) {
            super(context, android.R.layout.simple_spinner_item);
        }

        /**
         * Linear scan by id, so filling n providers costs on the order of n squared comparisons;
         * items already in the adapter must have non-null ids.
         */
        public void addNotDuplicate(final Provider item) {
            boolean shouldAdd = true;
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).id.equals(item.id)) {
                    shouldAdd = false;
                    break;
                }
            }
            if (shouldAdd) {
                add(item);
            }
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View v = null;
            if (getActivity() != null) {
                LayoutInflater vi = LayoutInflater.from(getActivity().getApplicationContext());
                v = vi.inflate(android.R.layout.simple_spinner_item, parent, false);
                Provider p = getItem(position);
                TextView name = (TextView) v.findViewById(android.R.id.text1);
                name.setText(p.name);
                v.setTag(p);
            }
            return v;
        }

        /**
         * Drop-down rows only show the name and carry no tag; the selection is read from getView's
         * tagged view.
         */
        @Override
        public View getDropDownView(final int position, final View convertView,
                 final ViewGroup parent) {

            View v = null;
            if (getActivity() != null)  {
                Provider p = getItem(position);

                LayoutInflater vi = LayoutInflater.from(getActivity().getApplicationContext());
                v = vi.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                TextView name = (TextView) v.findViewById(android.R.id.text1);
                name.setText(p.name);
            }
            return v;
        }
    }

    /**
     * Implements ObservedUiHolder; enables or disables both next and the spinner.
     */
    @Override
    public void setUiEnable(final boolean enabled) {
        final View v = getView();
        if (v != null) {
            v.findViewById(R.id.setup_provider_next_button).setEnabled(enabled);
            v.findViewById(R.id.setup_provider_spinner).setEnabled(enabled);
        }
    }

    @Override
    public int getNextStepInFlow() {
        return ACCOUNT;
    }

    @Override
    public int getCurrentStepInFlow() {
        return PROVIDER;
    }
}
