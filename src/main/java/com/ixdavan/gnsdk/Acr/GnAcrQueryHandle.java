/*
 * Wraps one native ACR query so that GnAcr can drive it with plain Java calls. The constructor
 * initializes the SDK modules, builds a callback object that turns native status and result events
 * into IGnAcrDelegate calls, and registers it while creating the native query into _handle. Every
 * later method passes _handle.blob to one native ACR function and hands the return code to
 * GnException.Try. audioInit supplies the stream format that later writeBytes calls are read with,
 * and release passes back the same callback object that was registered at creation.
 */
package com.ixdavan.gnsdk.Acr;

import com.ixdavan.gnsdk.Dsp.GnDspModule;
import com.ixdavan.gnsdk.FpCache.GnFpCacheModule;
import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Manager.GnObject;
import com.ixdavan.gnsdk.Manager.GnSdk;
import com.ixdavan.gnsdk.Manager.GnUser;
import com.ixdavan.gnsdk.Metadata.GnResult;
import com.ixdavan.gnsdk.StorageSqlite.GnStorageSqliteModule;

import jni.acr.GnsdkAcr;
import jni.manager.GnsdkHandle;

/**
* The facility to track state and results for music recognition queries.
*/
public class GnAcrQueryHandle extends GnObject {
    private GnsdkHandle _handle;
    /**
     * Kept as a field so the exact object registered at creation can be handed back to the release
     * call, and so it stays reachable while the query is live.
     */
    private GnsdkAcr.gnsdk_acr_callbacks_t _callback;

    protected GnAcrQueryHandle(GnUser gnuser, final IGnAcrDelegate acrDelegate) throws GnException {
        // The modules are initialized before the user handle is read or the query is created, and
        // before the delegate is checked.
        GnSdk.initializeSDK( new GnDspModule() );
        GnSdk.initializeSDK( new GnStorageSqliteModule() );
        GnSdk.initializeSDK( new GnFpCacheModule() );
        GnSdk.initializeSDK( new GnAcrModule() );

        GnsdkHandle user = gnuser.getGnUserHandle().getNativeHandle();
        _handle = new GnsdkHandle();

        // Because this check runs before the native query is created, a null delegate throws
        // without any query or callback being registered.
        if (acrDelegate == null){
            throw new GnException( "Exception in IGnAcrDelegate");
        }

        //Initialize the delegate functions
        _callback = new GnsdkAcr.gnsdk_acr_callbacks_t() {
            public void callback_status_fn(byte[] context, byte[] query_handle, int fp_status, int internal_error, int bytes_fingerprinted, float audiolevel_db, int percent_complete, String msg) {
                float result_level;
                // For status 210 the value is taken from internal_error instead of audiolevel_db
                if ( fp_status == 210 )
                    result_level = internal_error;
                else
                    result_level = audiolevel_db;
                // For every status other than 210, the level carried to the delegate is the audio
                // level in dB.
                GnAcrStatus status = new GnAcrStatus(fp_status,result_level,percent_complete,msg);
                acrDelegate.acrStatusReady(status);
            }

            public void callback_result_fn(byte[] context, byte[] query_handle, byte[] response_result_handle, int response_fp_status, int internal_error, float audiolevel_db) throws GnException {
                // A result event with no result handle produces no delegate call at all, so the
                // delegate sees nothing for it.
                if ( response_result_handle != null ) {
                    GnResult result = new GnResult(new GnsdkHandle(response_result_handle));
                    acrDelegate.acrResultReady(result);
                }
            }
        };

        //register the callback function
        GnException.Try(GnsdkAcr.gnsdk_acr_query_create( user.blob, _callback, null, _handle ) );
    }

    // GnAcrQueryHandle.audioInit()
    protected
    void
    audioInit( GnAcrAudioConfig audioConfig ) throws GnException
    {
        // Note the argument order here: source type, sample rate, sample format, channels. This
        // differs from the GnAcrAudioConfig constructor, which takes source type, format, rate,
        // channel.
        GnException.Try( GnsdkAcr.gnsdk_acr_query_init_audio_stream( _handle.blob, audioConfig.getAudioSourceType(), audioConfig.getSampleRate(), audioConfig.getAudioSampleFormat(), audioConfig.getChannel() ) );
    }

    // GnAcrQueryHandle.doManualLookup()
    protected
    void
    doManualLookup() throws GnException
    {
        GnException.Try(  GnsdkAcr.gnsdk_acr_query_manual_lookup( _handle.blob ) );
    }

    // GnAcrQueryHandle.writeBytes()
    protected
    void
    writeBytes(byte[] audio, int bytesAvailable) throws GnException
    {
        GnException.Try(  GnsdkAcr.gnsdk_acr_query_write_audio_data( _handle.blob, audio, bytesAvailable, 0L ) );
    }

    // GnAcrQueryHandle.setOption()
    protected
    void
    setOption(String key, String value ) throws GnException {
        GnException.Try(  GnsdkAcr.gnsdk_acr_query_option_set( _handle.blob, key, value ) );
    }

    // GnAcrQueryHandle.getOption()
    protected
    String
    getOption(String key ) throws GnException {
        // One-element array used as an out parameter, which the native getter fills.
        String[] value = new String[1];
        GnException.Try( GnsdkAcr.gnsdk_acr_query_option_get( _handle.blob, key, value ) );
        return value[0];
    }

    // GnAcrQueryHandle.release
    protected
    void
    release() throws GnException
    {
        // Passes the same callback instance that gnsdk_acr_query_create registered.
        GnException.Try( GnsdkAcr.gnsdk_acr_query_release( _handle.blob, _callback ) );
    }

    protected
    void
    gnCleanup()
    {
    }

    protected
    void
    waitForComplete(int milliseconds ) throws GnException
    {
        // The wait limit is given in milliseconds, while the interval options set through GnAcr
        // are in seconds.
        GnException.Try( GnsdkAcr.gnsdk_acr_query_wait_for_complete( _handle.blob, milliseconds ) );
    }
    protected
    void
    writeComplete() throws GnException
    {
        GnException.Try( GnsdkAcr.gnsdk_acr_query_write_complete( _handle.blob  ) );
    }
}
