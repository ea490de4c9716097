package com.brilavex.teleport.sdk.core;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A compound external id: one airing id per interactive-content instance (stage, demo, prod), in
 * a JSON value {"version":1, "stage":id, "demo":id, "prod":id, "clients":{clientHash:instance}}.
 * The instance a client uses is the one "clients" names for its client hash, prod otherwise.
 */
public class CompoundXIDBase {

    private static final int VERSION = 1;

    /** Ordinals index the stage, demo and prod entries, in that order. */
    public enum InstanceDescription {
        C_XID_INSTANCE_STAGE("stage"),
        C_XID_INSTANCE_DEMO("demo"),
        C_XID_INSTANCE_PROD("prod");

        private final String mKey;

        InstanceDescription(String key) {
            mKey = key;
        }
    }

    private final JSONObject mJson;
    private final String mClientHash;
    private int mVersion = -1;
    private HashMap<InstanceDescription, String> mAirings;
    private InstanceDescription mInstance = InstanceDescription.C_XID_INSTANCE_PROD;

    private CompoundXIDBase(JSONObject json, String clientHash) {
        mJson = json;
        mClientHash = clientHash;
    }

    /**
     * @param clientId   the client the hash is of; only the hash is matched.
     * @param clientHash the client id's hash, or null when it is not known (prod is used).
     */
    public static CompoundXIDBase getInstance(JSONObject json, String clientId, String clientHash) {
        return new CompoundXIDBase(json, clientHash);
    }

    /** Reads the airings and this client's instance; false for a version it does not know. */
    public boolean parse() {
        mVersion = mJson.optInt("version", -1);
        if (mVersion != VERSION) {
            return false;
        }
        mAirings = new HashMap<>();
        JSONObject clients = mJson.optJSONObject("clients");
        String instance = clients != null && mClientHash != null ? clients.optString(mClientHash, null) : null;
        for (InstanceDescription description : InstanceDescription.values()) {
            if (mJson.has(description.mKey)) {
                mAirings.put(description, mJson.optString(description.mKey));
            }
            if (description.mKey.equals(instance)) {
                mInstance = description;
            }
        }
        return true;
    }

    public HashMap<InstanceDescription, String> getAirings() {
        return mAirings;
    }

    public int getVersion() {
        return mVersion;
    }

    /** The index of this client's instance among stage, demo and prod. */
    public int getIndex() {
        return mInstance.ordinal();
    }
}
