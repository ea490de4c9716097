/*
 * Lets the user pick a country during setup from a list downloaded from the server, preselecting
 * the code already held in SetupData or Settings. When the chosen country's setup type is
 * "country", its provider list is fetched as well, and Next stays disabled until it arrives.
 * Pressing Next writes the choice into the shared SetupData. It then either auto-picks the
 * provider, for such a country with exactly one loaded provider, or clears the old region, zip
 * code and provider in sibling pages if the country changed, before calling fireOnNext.
 * getNextStepInFlow maps the selection to the next page.
 */
package com.velnenor.acr.setup;

import android.content.Context;
import android.net.Uri;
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
import com.velnenor.acr.models.Grids;
import com.velnenor.acr.models.GridsCountry;
import com.velnenor.acr.models.Provider;
import com.velnenor.acr.models.Providers;
import com.velnenor.acr.settings.Settings;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.VolleyDownloader;

/**
 *  Fragment used during set-up that lets the user select a country.
 */
public class SetupCountryFragment extends SetupFragment implements AdapterView.OnItemSelectedListener,
        UiStateToggler.ObservedUiHolder {

    private static final String LOG_TAG = "TrackTV - " + SetupCountryFragment.class.getSimpleName();

    /**
     * The country last chosen; it is null until a selection or preselection happens, and is read
     * by the Next handler, the provider advisor and getNextStepInFlow.
     */
    private GridsCountry mSelectedCountry = null;
    private CountryAdapter mCountryAdapter;
    private ArrayAdapter<Provider> mProviderAdapter;
    /**
     * The stored country code at creation, compared ignoring case on Next to decide whether later
     * pages must be reset.
     */
    private String mOldCountry = "";
    private Button mNextButton = null;
    private SetupData mSetupData;

    private Spinner mSpinner = null;

    private UiStateToggler mUiStateToggler;

    private UiStateToggler.AdapterUiDataStateAdvisor mUiDataStateAdvisor;

    private UiStateToggler.UiDataStateAdvisor mUiProviderDataStateAdvisor;

    public static SetupCountryFragment newInstance(Bundle oldData, SetupData setupData) {
        SetupCountryFragment fragment = new SetupCountryFragment();
        // A missing key yields "", so any chosen code counts as a change on Next.
        fragment.mOldCountry = oldData.getString("user-country-code", "");
        fragment.mSetupData = setupData;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retained across configuration changes, so the adapters, the selection and mSetupData
        // survive and onCreateView reuses them.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setup_country_fragment, null);
        mNextButton = ((Button)view.findViewById(R.id.setup_country_next_button));

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the choice into SetupData first, which also blanks the region, zip code
                // and provider id, before either branch below refills or resets them.
                updateSetupData(mSelectedCountry);
                // Auto-pick applies only to a country of type "country" with exactly one provider
                // and a loaded list. The provider id and now link go into SetupData, while the
                // channels link is written straight to Settings. A one-provider country of type
                // "region" skips this branch and falls to the country-change check.
                if(mSelectedCountry.numberOfProviders == 1 && mProviderAdapter != null &&
                        Settings.ProviderSetupType.valueOf(mSelectedCountry.gridSetupType) == Settings.ProviderSetupType.country &&
                        mProviderAdapter.getCount() > 0 && mSetupData != null ) {
                    Provider provider = mProviderAdapter.getItem(0);
                    mSetupData.setProviderId(provider.id);

                    Link nowLink = provider.getNowLink();
                    if (nowLink != null && nowLink.href != null) {
                        mSetupData.setNowHref(nowLink.href);
                    }

                    Link channelsLink = provider.getProviderChannelsLink();
                    if (channelsLink != null && channelsLink.href != null) {
                        Settings.setUserChannelsHref(getActivity(), channelsLink.href);
                    }
                } else if (!mOldCountry.equalsIgnoreCase(mSelectedCountry.countryCode)) {
                    // A different country invalidates the earlier region, zip code and provider
                    SetupActivity mainActivity = (SetupActivity) getActivity();
                    ((SetupRegionFragment) mainActivity
                            .getFragment(REGION)).mOldRegion = "";
                    ((SetupZipcodeFragment) mainActivity
                            .getFragment(ZIPCODE)).mOldZipCode = "";
                    ((SetupProviderFragment) mainActivity
                            .getFragment(PROVIDER)).mOldProvider = "";
                }
                fireOnNext();

            }
        });

        // The null checks keep the retained adapters and their contents when the view is rebuilt.
        if (mCountryAdapter == null) {
            mCountryAdapter = new CountryAdapter(getActivity());
        }
        if (mProviderAdapter == null) {
            mProviderAdapter = new ArrayAdapter<Provider>(getActivity(), 0);
        }


        mSpinner =((Spinner)view.findViewById(R.id.setup_country_spinner));
        mSpinner.setOnItemSelectedListener(this);
        mSpinner.setAdapter(mCountryAdapter);
        // Restores the spinner to the retained selection after a view rebuild.
        if (mSelectedCountry != null && mCountryAdapter.getPosition(mSelectedCountry) >= 0) {
            mSpinner.setSelection(mCountryAdapter.getPosition(mSelectedCountry));
        }


        // Both start disabled; setUiState below then sets the real state from the advisors.
        view.findViewById(R.id.setup_country_next_button).setEnabled(false);
        view.findViewById(R.id.setup_country_spinner).setEnabled(false);

        mUiStateToggler = new UiStateToggler(this);
        mUiDataStateAdvisor = new UiStateToggler.AdapterUiDataStateAdvisor(mCountryAdapter);
        // Returns false only while the selected country has exactly one provider and its provider
        // list is still empty, for example right after choosing such a country and before the
        // download returns.
        mUiProviderDataStateAdvisor = new UiStateToggler.AdapterUiDataStateAdvisor(mProviderAdapter){
            @Override
            public boolean shouldUiBeEnabled() {
                return (mSelectedCountry == null) || (mSelectedCountry.numberOfProviders != 1) || (mProviderAdapter == null) || (!mProviderAdapter.isEmpty());
            }
        };

        mUiStateToggler.addDataObserverSource(mUiDataStateAdvisor);
        mUiStateToggler.addDataObserverSource(mUiProviderDataStateAdvisor);
        mUiStateToggler.setUiState();

        // A response is dropped when the fragment is detached or the response is null. Otherwise
        // the country list is replaced wholesale and, if nothing is selected yet, a preselection
        // runs.
        VolleyDownloader<Grids> downloader = new VolleyDownloader<Grids>(new VolleyDownloader.ObjectReceiver(){
            @Override
            public void onDataReceived(Object resp) {
                if(getActivity() != null) {
                    if (resp != null) {
                        Grids grids = (Grids) resp;
                        mCountryAdapter.clear();
                        mCountryAdapter.addAll(grids.countries);
                        if(mSelectedCountry == null) {
                            setSelectedCountryFromSettings();
                        }
                    }
                }
            }
        });
        // Without server APIs or a matching URI no download starts, and the spinner stays empty.
        Uri gridsUri = null;
        if (ServerApiManager.getServerApis() != null) {
            gridsUri = ServerApiManager.getServerApis().getUri("application/com.sony.acr.grid.country+json", "lang", Settings.getUserLanguage());
        }
        if(gridsUri != null) {
            downloader.getObjectOnUiThread(gridsUri.toString(), Grids.class, getActivity());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives its views, so the spinner is detached from its adapter
        // and listener. Removing an observer that was never added throws IllegalStateException,
        // which is caught and logged.
        super.onDestroyView();
        try {
            if (mSpinner != null) {
                mSpinner.setAdapter(null);
                mSpinner.setOnItemSelectedListener(null);
                mSpinner = null;
            }
            mUiStateToggler.removeDataObserverSource(mUiDataStateAdvisor);
            mUiStateToggler.removeDataObserverSource(mUiProviderDataStateAdvisor);
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, "Tried to unregister observer which was not registered.", e);
        }
    }

    /**
     * Takes the code from SetupData, else from Settings, and selects the first adapter entry whose
     * countryCode equals it exactly. With no code at all the first country is selected; a code
     * with no match selects nothing.
     */
    private void setSelectedCountryFromSettings() {
        if (mSetupData != null) {
            String currentCountryCode;
            if (!TextUtils.isEmpty(mSetupData.getCountryCode())) {
                currentCountryCode = mSetupData.getCountryCode();
            } else {
                currentCountryCode = Settings.getUserCountryCode(getActivity());
            }
            if (mCountryAdapter != null) {
                if (!TextUtils.isEmpty(currentCountryCode)) {
                    for (int i = 0; i < mCountryAdapter.getCount(); i++) {
                        GridsCountry country = mCountryAdapter.getItem(i);
                        if (currentCountryCode.equals(country.countryCode)) {
                            if (getView() != null) {
                                ((Spinner)getView().findViewById(R.id.setup_country_spinner)).setSelection(i);
                            }
                            setSelectedCountry(country);
                            return;
                        }
                    }
                } else if (mCountryAdapter.getCount() > 0){
                    setSelectedCountry(mCountryAdapter.getItem(0));
                }
            }
        }
    }

    /**
     * For a country of type "country", disables Next and fetches its providers from the provider
     * link; Next is re-enabled only when a non-null response arrives while the fragment is
     * attached. Other types fetch nothing. gridSetupType must exactly name a ProviderSetupType
     * constant, or valueOf throws IllegalArgumentException.
     */
    private void setSelectedCountry(GridsCountry country) {
        mSelectedCountry = country;
        if(Settings.ProviderSetupType.valueOf(mSelectedCountry.gridSetupType) == Settings.ProviderSetupType.country) {
            mNextButton.setEnabled(false);
            VolleyDownloader<Providers> downloader = new VolleyDownloader<Providers>(new VolleyDownloader.ObjectReceiver(){
                @Override
                public void onDataReceived(Object resp) {
                    if(getActivity() != null) {
                        if (resp != null) {
                            Providers providers = (Providers) resp;
                            mProviderAdapter.clear();
                            mProviderAdapter.addAll(providers.providers);
                            mNextButton.setEnabled(true);
                        }
                    }
                }
            });
            downloader.getObjectOnUiThread(mSelectedCountry.getProviderLink().href, Providers.class, getActivity());
        }
    }

    /**
     * getView inflates a new view on each call and tags it with its country, which onItemSelected
     * reads back; getDropDownView reuses convertView.
     */
    private class CountryAdapter extends ArrayAdapter<GridsCountry> {
        public CountryAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_spinner_item, parent, false);
            GridsCountry country = getItem(position);
            ((TextView)view.findViewById(android.R.id.text1)).setText(country.name);
            view.setTag(country);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                view = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            GridsCountry country = getItem(position);
            ((TextView)view.findViewById(android.R.id.text1)).setText(country.name);
            return view;
        }
    }

    /**
     * Updates the setup data with the country setup type and the links to the region and provider
     * requested for the selected country.
     * @param selectedCountry The grids object containing information for the country selected
     */
    private void updateSetupData(GridsCountry selectedCountry) {
        // Both the country and mSetupData must be present, or nothing changes. Region countries
        // get a regions link and an empty provider link; all other types get the provider link and
        // keep any regions link already stored.
        if (selectedCountry != null && mSetupData != null) {
            mSetupData.setCountryCode(selectedCountry.countryCode);
            mSetupData.setProviderSetupType(Settings.ProviderSetupType.valueOf(selectedCountry.gridSetupType));
            mSetupData.setZipCode("");
            mSetupData.setRegionId("");
            mSetupData.setProviderId("");
            if (mSetupData.getProviderSetupType() == Settings.ProviderSetupType.region) {
                mSetupData.setRegionsListHref(selectedCountry.getRegionLink().href);
                mSetupData.setProviderListHref("");
            } else {
                mSetupData.setProviderListHref(selectedCountry.getProviderLink().href);
            }
        }
    }

    @Override
    public void setUiEnable(boolean enabled){
        // Called by the toggler; once the view is gone this does nothing.
        View view = getView();

        if (view != null) {
            view.findViewById(R.id.setup_country_next_button).setEnabled(enabled);
            view.findViewById(R.id.setup_country_spinner).setEnabled(enabled);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The country comes from the tag that getView set; a null view is ignored.
        if (view != null) {
            GridsCountry country = (GridsCountry)view.getTag();
            setSelectedCountry(country);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    @Override
    public int getNextStepInFlow() {
        // Mapping: no country stays on COUNTRY, one provider goes to ACCOUNT, "country" to
        // PROVIDER, "region" to REGION, "postalcode" to ZIPCODE.
        int returnValue = COUNTRY;
        if (mSelectedCountry != null) {

            // The one-provider test runs before the setup type is checked, so a country with one
            // provider of type "postalcode" goes straight to ACCOUNT and skips ZIPCODE.
            if (mSelectedCountry.numberOfProviders == 1) {
                returnValue = ACCOUNT;
            } else {

                Settings.ProviderSetupType providerSetupType = Settings.ProviderSetupType.valueOf(mSelectedCountry.gridSetupType);
                switch (providerSetupType) {
                    case country:
                        returnValue = PROVIDER;
                        break;
                    case region:
                        returnValue = REGION;
                        break;
                    case postalcode:
                        returnValue = ZIPCODE;
                        break;
                    default:
                        returnValue = COUNTRY;
                        break;
                }
            }
        }
        return returnValue;
    }
    @Override
    public int getCurrentStepInFlow() {
        return COUNTRY;
    }
}
