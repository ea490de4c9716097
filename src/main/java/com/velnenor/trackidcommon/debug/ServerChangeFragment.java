/*
 * A debug dialog that lists the server URLs from ServerApiManager as a single-choice list and
 * shows the current discovery URL above it. Tapping an entry only remembers it in mNewServerUrl.
 * The OK button then compares that choice with the current URL: a match shows a toast and leaves
 * the dialog open, while a different value is written to shared preferences under "server-url",
 * followed by a restart prompt and dismissal. show() adds the dialog only when none with the same
 * tag is present.
 */
package com.velnenor.trackidcommon.debug;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.trackid_common.R;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;

import java.util.List;

/**
 * A FragmentDialog that provides the user with the choice of which server to use.
 * It can only change the server to use when the application restarts, at the next cold start
 */
public class ServerChangeFragment extends DialogFragment {

    /**
     * Used both as the log tag and as the fragment tag that show() checks for an existing dialog.
     */
    private final static String TAG="ServerChangeFragment";
    /*
     * The server URL selected in the list, saved to the settings when confirmed.
     */
    private String mNewServerUrl=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Change the Server URL");
        View view=inflater.inflate(R.layout.change_server_fragment, container, false);
        // Each of these views is checked for null below, and the wiring for any view missing from
        // the layout is skipped.
        ListView mServerList = (ListView) view.findViewById(R.id.server_list_view);
        Button connectButton = (Button) view.findViewById(R.id.server_list_ok);
        TextView curServer = (TextView) view.findViewById(R.id.server_current);

        // This list backs the adapter directly, so list positions map onto its entries.
        final List<String> serverUrls = ServerApiManager.getServerList();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),
                                                                android.R.layout.simple_list_item_single_choice,
                                                                serverUrls);
        if(mServerList != null) {
            mServerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mServerList.setAdapter(adapter);
            mServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // The item is the URL string at that position; it is held only in memory until
                    // OK is pressed.
                    String tmp = (String) adapterView.getItemAtPosition(pos);
                    mNewServerUrl = tmp;
                    Log.d(TAG, "Server selected: " + tmp);
                }
            });
        }
        if(connectButton != null){
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current URL is the receiver because getDiscoveryUrl() never returns
                    // null, since it falls back to "Unknown".
                    if (getDiscoveryUrl().equals(mNewServerUrl)){
                        Toast.makeText(getActivity(),"Server already selected",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Only the saved setting changes here; nothing in this method switches the
                        // server used by the running process.
                        Settings.setSharedPrefsString(getActivity(), "server-url", mNewServerUrl);
                        Toast.makeText(getActivity(),"Please, kill application process and restart",Toast.LENGTH_SHORT).show();
                        getDialog().dismiss();
                    }
                }
            });
        }
        if(curServer != null){
            // Shows "Current: Unknown" when no discovery URL is set.
            curServer.setText("Current: "+getDiscoveryUrl());
        }
        return view;
    }

    /**
     * Convenience method to show the dialog.
     *
     * @param fm The FragmentManager to use.
     */
    public static void show(FragmentManager fm) {
        // Same guard as in BuildInfoFragment: a null manager or an existing dialog with this tag
        // means nothing is added.
        if (fm != null && fm.findFragmentByTag(ServerChangeFragment.TAG) == null) {
            ServerChangeFragment fragment = ServerChangeFragment.newInstance();
            fragment.show(fm, ServerChangeFragment.TAG);
        }
    }

    /**
     * @return A new instance of the ServerChangeFragment.
     */
    private static ServerChangeFragment newInstance() {
        ServerChangeFragment fragment = new ServerChangeFragment();
        return fragment;
    }

    /**
     * @return The discovery URL used.
     */
    private String getDiscoveryUrl() {
        // Both a null and an empty URL become "Unknown".
        String discoveryUrl = ServerApiManager.getDiscoveryUrl();
        return TextUtils.isEmpty(discoveryUrl) ? "Unknown" : discoveryUrl;
    }

}
