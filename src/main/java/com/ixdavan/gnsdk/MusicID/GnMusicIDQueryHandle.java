package com.ixdavan.gnsdk.MusicID;

import com.ixdavan.gnsdk.Dsp.GnDspModule;
import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Manager.GnID;
import com.ixdavan.gnsdk.Manager.GnObject;
import com.ixdavan.gnsdk.Manager.GnSdk;
import com.ixdavan.gnsdk.Manager.GnUser;
import com.ixdavan.gnsdk.Metadata.GnMetadataObject;
import com.ixdavan.gnsdk.Metadata.GnResult;
import com.ixdavan.gnsdk.Metadata.IGnMetadataObject;

import java.util.List;

import jni.manager.GnsdkHandle;
import jni.manager.GnsdkInt;
import jni.manager.GnsdkManager;
import jni.musicid.GnsdkMusicID;

/**
 * {@link GnMusicIDQueryHandle} provides music match data.
 */
public class GnMusicIDQueryHandle extends GnObject{

    private GnsdkHandle queryHandle = new GnsdkHandle();
    private GnsdkMusicID.gnsdk_musicid_callback_fn musicid_callback_fn = null;
    private IGnMusicIDStatusDelegate musicIDStatusDelegate = null;

    protected GnMusicIDQueryHandle() throws GnException {

        GnSdk.initializeSDK(new GnDspModule());
        GnSdk.initializeSDK(new GnMusicIDModule());

        // This constructor uses the SDK default user and passes no callback and no user data.
        int error = GnsdkMusicID.gnsdk_musicid_query_create(GnSdk.getDefaultUser().getGnUserHandle().getNativeHandle().blob, null, null, queryHandle);
        GnException.Try(error);

    }

    protected  GnMusicIDQueryHandle(GnUser user, IGnMusicIDStatusDelegate delegate) throws GnException {

        // Both modules are initialized before the native query is created, and each constructor
        // repeats this step.
        GnSdk.initializeSDK(new GnDspModule());
        GnSdk.initializeSDK(new GnMusicIDModule());

        GnsdkHandle queryhandle = new GnsdkHandle();

        GnsdkHandle userhandle = user.getGnUserHandle().getNativeHandle();
        
        if (delegate != null) {
        	musicIDStatusDelegate =delegate;
        	
            // The callback reads the delegate field rather than the captured parameter. It
            // forwards only status, current_count and total_count, and drops user_data, query_id
            // and info. Keeping the callback in a field keeps it reachable for as long as this
            // object is.
            musicid_callback_fn = new GnsdkMusicID.gnsdk_musicid_callback_fn() {

                @Override
                public void callback_fn(byte[] user_data, byte[] query_id, int status, int current_count, int total_count, byte[] info) {
                    if (musicIDStatusDelegate != null)
                        musicIDStatusDelegate.status_callback_fn(status, current_count, total_count);
                }
            };
        }

        // musicid_callback_fn is still null when no delegate was given, so the query is then
        // created without a status callback.
        int error = GnsdkMusicID.gnsdk_musicid_query_create(userhandle.blob, musicid_callback_fn, null, queryhandle);
        GnException.Try(error);

        // The field is assigned only after the native create succeeds. If create fails, the field
        // keeps the empty handle it was initialized with.
        queryHandle = queryhandle;
    }
    
    /**
     * Retrieve an option value
     *
     * @param option_key : key to retrieve option value
     * @return option value
     */
    protected String optionGet(String option_key) throws GnException
    {
        // A one-element array serves as the out parameter for the native getter.
        String[] option_value = new String[1];
        int error = GnsdkMusicID.gnsdk_musicid_query_option_get(queryHandle.blob, option_key, option_value);
        GnException.Try(error);
        return option_value[0];
    }


    /**
     * Set an option value
     *
     * @param option_key : key to set option value
     * @param option_value : option value
     */
    protected void optionSet(String option_key, String option_value) throws GnException
    {
        int error = GnsdkMusicID.gnsdk_musicid_query_option_set(queryHandle.blob, option_key, option_value);
        GnException.Try(error);
    }

    /**
     * Append TOC offset values
     *
     * @param addTocOffset : TOC offsets
     */
    protected void addTocOffsets(List<Integer> addTocOffset) throws GnException
    {
        int error = 0;
        // Offsets are sent one at a time in list order. The first failing offset throws, and any
        // offsets before it stay added to the query. A null list or a null element throws
        // NullPointerException when it is unboxed.
        for (int offset : addTocOffset)
        {
            error = GnsdkMusicID.gnsdk_musicid_query_add_toc_offset(queryHandle.blob, offset);
            GnException.Try(error);
        }
    }
    /**
     * Set TOC string
     *
     * @param toc_string : toc string
     */
    protected void setToc(String toc_string) throws GnException
    {
        int error = GnsdkMusicID.gnsdk_musicid_query_set_toc_string(queryHandle.blob, toc_string);
        GnException.Try(error);
    }

    /**
     * Set the query GDO
     *
     * @param GDO : IGnMetadataObject
     */
    protected void setGDO(IGnMetadataObject GDO) throws GnException
    {

        // The native handle is reached by casting. An IGnMetadataObject that is not a
        // GnMetadataObject throws ClassCastException before any native call is made.
        int error = GnsdkMusicID.gnsdk_musicid_query_set_gdo(queryHandle.blob, ((GnMetadataObject) GDO).handle.blob);
        GnException.Try(error);
    }

    /**
     * Set the query GDO created from an ID
     *
     * @param GDO : GnID
     */
    protected void setGDO(GnID GDO) throws GnException
    {
        GnsdkHandle queryGDOHandle = new GnsdkHandle();
        
        // The ID, tag and source type are turned into a native GDO first. Only if that succeeds is
        // the GDO set on the query.
        int error = GnsdkManager.gnsdk_manager_gdo_create_from_id(GDO.ID, GDO.Tag, GDO.Source.getIDSourceType(), queryGDOHandle );
        GnException.Try(error);

        try {
            error = GnsdkMusicID.gnsdk_musicid_query_set_gdo(queryHandle.blob, queryGDOHandle.blob);
            GnException.Try(error);
        } finally {
            GnsdkManager.gnsdk_manager_gdo_release(queryGDOHandle.blob);
        }
    }

    /**
     * Set a text value; null is sent as an empty string
     *
     * @param text_key : text key
     * @param text_value : text value
     */
    protected void setText(String text_key, String text_value)  throws GnException
    {
        int error = 0;
        if (text_value == null)
            text_value = "";
        error = GnsdkMusicID.gnsdk_musicid_query_set_text(queryHandle.blob, text_key, text_value);
        GnException.Try(error);
    }


    /**
     * Set fingerprint data
     *
     * @param query_fingerprint_data : fingerprint data
     * @param fptype : type of fingerprint
     */
    protected void setFingerprint(String query_fingerprint_data, GnMusicIDTypes.GnFingerprintType fptype) throws GnException
    {
        int error = 0;
        error = GnsdkMusicID.gnsdk_musicid_query_set_fp_data(queryHandle.blob, query_fingerprint_data, fptype.getFingerprintType());
        GnException.Try(error);
    }

    /**
     * Retrieve fingerprint data
     *
     * @return fingerprint data
     */
    protected String getFingerprint() throws GnException {
        String[] fingerprintData = new String[10];
        int error = GnsdkMusicID.gnsdk_musicid_query_get_fp_data(queryHandle.blob, fingerprintData);
        GnException.Try(error);

        // Only the first element of the out array is returned.
        return fingerprintData[0];
    }

    /**
     * Begin fingerprint generation
     *
     * @param GNFingerprintType : type of fingerprint
     * @param sample_rate : fingerprint sample rate
     * @param sample_size : number of bytes per sample
     * @param num_channels : number of channels
     */
    protected void fingerprintBegin( GnMusicIDTypes.GnFingerprintType GNFingerprintType, int sample_rate, int sample_size, int num_channels)  throws GnException
    {
        int error = 0;
        error = GnsdkMusicID.gnsdk_musicid_query_fingerprint_begin(queryHandle.blob, GNFingerprintType.getFingerprintType(), sample_rate, sample_size, num_channels);
        GnException.Try(error);
    }

    /**
     * End fingerprint generation
     */
    protected void fingerprintEnd() throws GnException
    {
        int error = GnsdkMusicID.gnsdk_musicid_query_fingerprint_end(queryHandle.blob);
        GnException.Try(error);

    }

    /**
     *
     * @param bytes_per_sample : fp samples per buffer
     * @param sample_buffer : the sample buffer
     * @return number of samples consumed from the sample buffer
     */
    protected int fingerprintWrite(int bytes_per_sample, byte[] sample_buffer) throws GnException
    {
        // The sample bytes are wrapped in a handle for the native call.
        GnsdkHandle sampleBufferHandle = new GnsdkHandle(); 
        sampleBufferHandle.setBytes(sample_buffer);
        GnsdkInt samples_consumedInt = new GnsdkInt();
        int error = GnsdkMusicID.gnsdk_musicid_query_fingerprint_write(queryHandle.blob, sampleBufferHandle, bytes_per_sample, samples_consumedInt);
        GnException.Try(error);
        // The native side reports the consumed count through the first slot of the GnsdkInt.
        return samples_consumedInt._int[0];
    }

    /**
     * Find matching tracks
     *
     * @return query result
     */
    protected GnResult findTracks() throws GnException
    {

        GnsdkHandle results = new GnsdkHandle();
        // The results handle is wrapped in a GnResult only when the native find succeeds. On
        // failure Try throws and nothing is returned.
        int error = GnsdkMusicID.gnsdk_musicid_query_find_tracks(queryHandle.blob, results);
        GnException.Try(error);

        return new GnResult(results);
    }

    @Override
    protected void gnCleanup() {
        // The assert runs only when assertions are enabled. Otherwise a failing release code is
        // ignored here, and release() below never checks it at all.
        int error = GnsdkMusicID.gnsdk_musicid_query_release(queryHandle.blob);
        assert (error == 0);
    }

    public void release(){
        GnsdkMusicID.gnsdk_musicid_query_release(queryHandle.blob);
    }

    /**
     * Find matching albums
     *
     * @return query result
     */
    protected GnResult findAlbums() throws GnException
    {

        GnsdkHandle results = new GnsdkHandle();
        int error = GnsdkMusicID.gnsdk_musicid_query_find_albums(queryHandle.blob, results);
        GnException.Try(error);

        return new GnResult(results);
    }

    /**
     * Find matches
     *
     * @return query result
     */
    protected GnResult findMatches() throws GnException
    {

        GnsdkHandle results = new GnsdkHandle();
        int error = GnsdkMusicID.gnsdk_musicid_query_find_matches(queryHandle.blob, results);
        GnException.Try(error);

        return new GnResult(results);
    }

    /**
     * Deserialize a metadata object
     *
     * @param serializedBlob : serialized GDO
     * @return metadata object
     * @throws GnException
     */
    protected GnMetadataObject getGnMetaDataObject(String serializedBlob) throws GnException
    {
    	GnsdkHandle results = new GnsdkHandle();
        // Deserialization goes through the manager and does not use this query's handle.
        int error = GnsdkManager.gnsdk_manager_gdo_deserialize(serializedBlob, results);
        GnException.Try(error);
        return new GnMetadataObject(results);
    }
}
