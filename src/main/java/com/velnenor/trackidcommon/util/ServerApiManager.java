package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.ServerApis;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Init of server API endpoints.
 */
public class ServerApiManager {

    private static final long DISCOVERY_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

    private static volatile ServerApis serverApis;

    private static final String PRODUCTION_URL = "https://acr.service.example/v0.7/";
    private static final String PRODUCTION_URL_META_08 = "https://acr.service.example/meta/v0.8/";

    private static final String STAGE_URL = "https://acr-stage.service.example/v0.7/";
    private static final String STAGE_URL_META_08 = "https://acr-stage.service.example/meta/v0.8/";

    private static final String DEV_NON_SECURITY_URL = "https://meta-dev.acr-origin.service.example/meta/v0.8/";
    private static final String DEV_SECURITY_URL = "https://acr-dev.service.example/meta/v0.8/";

    /**
     * Discovery defaults to the production meta v0.8 endpoint; the server chosen in
     * ServerChangeFragment, stored under Settings.SETTING_SERVER_URL, replaces it at bootstrap.
     */
    private static volatile String sDiscoveryUrl = PRODUCTION_URL_META_08;

    /**
     * Get the end points from the server.
     * Must be called on a worker thread never on UI thread (network no no).
     *
     * @return True on success otherwise false.
     */
    @SuppressWarnings("unused")
    public static final boolean bootstrap(Context context) {
        String chosenUrl = Settings.getSharedPrefsString(context, Settings.SETTING_SERVER_URL);
        if (!TextUtils.isEmpty(chosenUrl)) {
            sDiscoveryUrl = chosenUrl;
        }
        VolleyDownloader<ServerApis> discovery = new VolleyDownloader<ServerApis>();
        // Blocks until the download ends; a null result replaces any earlier endpoints, so
        // getServerApis then returns null.
        serverApis = discovery.getObjectAndBlock(sDiscoveryUrl, ServerApis.class);
        return serverApis != null;
    }

    /**
     * Returns the downloaded server APIs.
     * @return The server APIs, containing URLs to all endpoints.
     */
    public static synchronized ServerApis getServerApis() {
        return serverApis;
    }

    public static String getDiscoveryUrl() {
        return sDiscoveryUrl;
    }

    public static List<String> getServerList() {
        // A new list on every call, ordered production, stage, then dev.
        List<String> serverList = new ArrayList<String>();
        serverList.add(PRODUCTION_URL);
        serverList.add(PRODUCTION_URL_META_08);
        serverList.add(STAGE_URL);
        serverList.add(STAGE_URL_META_08);
        serverList.add(DEV_SECURITY_URL);
        serverList.add(DEV_NON_SECURITY_URL);

        return serverList;
    }

}
