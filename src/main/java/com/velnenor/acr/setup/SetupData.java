/*
 * Holds the answers gathered across the setup steps: country, provider setup type, provider id,
 * zip code, region id and three link hrefs. The same object is handed from step to step, and each
 * step writes its answers through the setters. commitToSettings copies all eight values into
 * Settings in one pass. The Parcelable methods flatten and rebuild the same eight fields, so the
 * parcel write order and read order must stay identical.
 */
package com.velnenor.acr.setup;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.acr.settings.Settings;

/**
 * Container class for transferring settings between SetupFragments.
 */
public class SetupData implements Parcelable {
    private String mCountryCode;
    private Settings.ProviderSetupType mProviderSetupType;
    private String mProviderId;
    private String mZipCode;
    private String mRegion;

    /**
     * Link hrefs used by later steps: the region step fetches regions from mRegionsListHref and
     * writes mProviderListHref, which the provider step then fetches.
     */
    private String mRegionsListHref;
    private String mProviderListHref;
    private String mNowHref;

    public void setCountryCode(final String countryCode) {
        mCountryCode = countryCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setProviderId(final String providerId) {
        mProviderId = providerId;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public void setProviderSetupType(final Settings.ProviderSetupType type) {
        mProviderSetupType = type;
    }

    public Settings.ProviderSetupType getProviderSetupType() {
        return mProviderSetupType;
    }

    public void setZipCode(final String zipCode) {
        mZipCode = zipCode;
    }

    public String getZipCode() {
        return mZipCode;
    }

    /**
     * Stored as mRegion. It reaches Settings through commitToSettings and travels through the
     * parcel.
     */
    public void setRegionId(final String regionId) {
         mRegion = regionId;
    }

    public String getRegionId() {
        return mRegion;
    }

    public void setRegionsListHref(final String href) {
        mRegionsListHref = href;
    }

    public String getRegionsListHref() {
        return mRegionsListHref;
    }

    public void setProviderListHref(final String href) {
        mProviderListHref = href;
    }

    public String getProviderListHref() {
        return mProviderListHref;
    }

    public void setNowHref(final String href) {
        mNowHref = href;
    }

    /**
     * Passes every field on as it is held, so a field that was never set is handed to Settings as
     * null.
     */
    public void commitToSettings(final Context context) {
        Settings.setUserCountryCode(context, mCountryCode);
        Settings.setUserProviderSetupType(context, mProviderSetupType);
        Settings.setUserZipCode(context, mZipCode);
        Settings.setUserSelectedRegionId(context, mRegion);
        Settings.setUserProviderId(context, mProviderId);

        Settings.setUserRegionsListHref(context, mRegionsListHref);
        Settings.setUserProviderListHref(context, mProviderListHref);
        Settings.setUserNowHref(context, mNowHref);
    }

    /**
     * Returns 0 because the parcel holds only strings and one serializable value, with no file
     * descriptors.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * The setup type goes through writeSerializable and every other field through writeString. The
     * private constructor reads them back in this exact order, so a new field must be added at the
     * same position in both.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCountryCode);
        dest.writeSerializable(mProviderSetupType);
        dest.writeString(mProviderId);
        dest.writeString(mZipCode);
        dest.writeString(mRegion);

        dest.writeString(mRegionsListHref);
        dest.writeString(mProviderListHref);
        dest.writeString(mNowHref);
    }

    /**
     * Required by Parcelable; rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<SetupData> CREATOR = new Parcelable.Creator<SetupData>() {
        @Override
        public SetupData createFromParcel(Parcel in) {
            return new SetupData(in);
        }

        @Override
        public SetupData[] newArray(int size) {
            return new SetupData[size];
        }
    };

    private SetupData(Parcel in) {
        mCountryCode = in.readString();
        // readSerializable returns Object, so the setup type needs a cast; a null written above
        // reads back as null.
        mProviderSetupType = (Settings.ProviderSetupType) in.readSerializable();
        mProviderId = in.readString();
        mZipCode = in.readString();
        mRegion = in.readString();

        mRegionsListHref = in.readString();
        mProviderListHref = in.readString();
        mNowHref = in.readString();
    }

    /**
     * Empty instance for a fresh setup run; every field starts null.
     */
    public SetupData() {
    }
}
