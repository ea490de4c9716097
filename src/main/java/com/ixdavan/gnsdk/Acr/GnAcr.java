package com.ixdavan.gnsdk.Acr;

import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Manager.GnSdk;
import com.ixdavan.gnsdk.Manager.GnUser;

import jni.acr.GnsdkAcr;

/**
* The GnAcr class is used to work with the ACR API for audio fingerprinting and recognition.
* GnAcr is used with two integration points, IGnAcrDelegate for status and results, GnAcrAudioConfig for input audio configuration.
*
* @see GnAcrAudioConfig
*/
public class GnAcr {

    /**
    * The value to be passed to <code>setPreferredMaxQueryInterval</code> for no time limit.
    */
    public final static int GnAcrTimeoutInfinite = -1;

    /**
    * The value to be passed to <code>setOptimizationMode</code> to switch to the default optimization.
    */
    public final static String GnAcrOptimizationDefault = "default";

    /**
    * The value to be passed to <code>setOptimizationMode</code> to switch to optimizing based on accuracy.
    */
    public final static String GnAcrOptimizationAccuracy = "accuracy";

    /**
    * The value to be passed to <code>setOptimizationMode</code> to switch to optimizing based on speed of matching.
    */
    public final static String GnAcrOptimizationSpeed = "speed";

    /**
    * The value to be passed to <code>setOptimizationMode</code> to switch to adaptive optimization.
    */
    public final static String GnAcrOptimizationAdaptive = "adaptive";

    /**
     * Set in both constructors and never reassigned, so every option, audio and lookup call goes
     * to the one native query.
     */
    private GnAcrQueryHandle _gnAcrQueryHandle = null;
    private GnAcrAudioConfig _config = null;

    /**
     * Uses the SDK default user. A null delegate makes the query handle constructor throw
     * GnException.
     */
    public GnAcr(IGnAcrDelegate acrDelegate) throws GnException {
        _gnAcrQueryHandle = new GnAcrQueryHandle(GnSdk.getDefaultUser(), acrDelegate);
    }

    public GnAcr(GnUser user, IGnAcrDelegate acrDelegate) throws GnException {
        _gnAcrQueryHandle = new GnAcrQueryHandle(user, acrDelegate);
    }

    /**
    * Destroys the ACR object.
    */
    public void release() throws GnException {
        _gnAcrQueryHandle.release();
    }

    /**
    * Obtains the version number.
    */
    public static String getVersion() {
        // Static, so it needs no instance and no query handle.
        return GnsdkAcr.gnsdk_acr_get_version();
    }

    /**
    * Sets the soft limit (in seconds) before the Ixdavan Service is queried for the contents of the stream.
    * <p>
    * @param seconds the time duration in seconds, or <code>GnAcrTimeoutInfinite</code>.
    */
    public void setPreferredMaxQueryInterval(int seconds) throws GnException {
        // Options travel as decimal strings, so GnAcrTimeoutInfinite is sent as "-1". No range
        // check is made here.
        _gnAcrQueryHandle.setOption("gnsdk_acr_max_time_btwn_lookup", Integer.toString(seconds));
    }

    /**
    * Finds the soft limit (in seconds) before remote lookup is attempted.
    */

    public int getPreferredMaxQueryInterval() throws GnException {
        // Integer.parseInt throws NumberFormatException if the stored option is null or not a
        // decimal integer. The same holds for every int getter in this class.
        return Integer.parseInt(_gnAcrQueryHandle.getOption("gnsdk_acr_max_time_btwn_lookup"));
    }

    /**
    * Sets the soft limit (in seconds) before local lookup is attempted.
    */
    public void setPreferredMaxLocalQueryInterval(int seconds) throws GnException {
        _gnAcrQueryHandle.setOption("gnsdk_acr_max_time_btwn_local_lookup", Integer.toString(seconds));
    }

    /**
    * Finds the soft limit (in seconds) before local lookup is attempted.
    */
    public int getPreferredMaxLocalQueryInterval() throws GnException {
        return Integer.parseInt(_gnAcrQueryHandle.getOption("gnsdk_acr_max_time_btwn_local_lookup"));
    }

    /**
    * Sets the number of NOT FOUND status cycles before no-match mode is entered.
    */
    public void setNoMatchModeTriggerLimit(int count) throws GnException {
        _gnAcrQueryHandle.setOption("gnsdk_acr_no_match_count", Integer.toString(count));
    }

    /**
    * Obtains the number of NOT FOUND status cycles before no-match mode is entered.
    */
    public int getNoMatchModeTriggerLimit() throws GnException {
        return Integer.parseInt(_gnAcrQueryHandle.getOption("gnsdk_acr_no_match_count"));
    }

    /**
    * Sets the length of time between queries once the application enters no-match mode.
    */
    public void setNoMatchModeTimeIncrement(int seconds) throws GnException {
        _gnAcrQueryHandle.setOption("gnsdk_acr_no_match_time_increment", Integer.toString(seconds));
    }

    /**
    * Obtains the length of time between queries once the application enters no-match mode.
    */
    public int getNoMatchModeTimeIncrement() throws GnException {
        return Integer.parseInt(_gnAcrQueryHandle.getOption("gnsdk_acr_no_match_time_increment"));
    }

    /**
    * Sets the max limit for no-match mode, in that waiting time never goes beyond this limit in no-match mode.
    */
    public void setNoMatchModeMaxTime(int seconds) throws GnException {
        _gnAcrQueryHandle.setOption("gnsdk_acr_no_match_max_time", Integer.toString(seconds));
    }

    /**
    * Obtains the max limit for no-match mode.
    */
    public int getNoMatchModeMaxTime() throws GnException {
        return Integer.parseInt(_gnAcrQueryHandle.getOption("gnsdk_acr_no_match_max_time"));
    }

    /**
    * Sets the optimization of recognition states.
    * <p>
    * @param optimizeSetting one of the GnAcrOptimization strings found in this class.
    */
    public void setOptimizationMode(String optimizeSetting)throws GnException {
        // The string is passed through unchecked. Use one of the GnAcrOptimization constants.
        _gnAcrQueryHandle.setOption("gnsdk_acr_optimize", optimizeSetting);
    }

    /**
    * Obtains the optimization of recognition states.
    * @return one of the GnAcrOptimization strings found in this class.
    */
    public String getOptimizationMode() throws GnException {
        return _gnAcrQueryHandle.getOption("gnsdk_acr_optimize");
    }

    /**
    * When set to true, instructs ACR not to perform online lookups of Ixdavan media identifiers that were not found in the local cache.
    */
    public void setLookupCacheOnly(Boolean locationOnly) throws GnException {
        // The option is stored as "1" or "0". A null locationOnly throws NullPointerException when
        // it is unboxed.
        _gnAcrQueryHandle.setOption( "lookup_location_cache_only", locationOnly ? Integer.toString(1) : Integer.toString(0) );
    }

    /**
    * Returns true if Cache Only is set.
    */
    public Boolean getLookupCacheOnly() throws GnException {
        // Only the exact string "1" reads as true. Any other stored value reads as false, and a
        // null value throws NullPointerException.
        return _gnAcrQueryHandle.getOption("lookup_location_cache_only").equals(Integer.toString(1));
    }

    private void setOptionEnableContentData(boolean enable) throws GnException {
        _gnAcrQueryHandle.setOption("gnsdk_acr_option_enable_content", enable ? Integer.toString(1) : Integer.toString(0));
    }

    private boolean getOptionEnableContentData() throws GnException {
        return ( _gnAcrQueryHandle.getOption("gnsdk_acr_option_enable_content").equals(Integer.toString(1)) );
    }

    /**
    * Sets whether the ACR application wants external IDs returned.
    */
    public void setOptionEnableExternalIDs(boolean enable) throws GnException {
        // Uses the same "1"/"0" encoding as the lookup cache option.
        _gnAcrQueryHandle.setOption("gnsdk_acr_option_enable_xids", enable ? Integer.toString(1) : Integer.toString(0) );
    }

    /**
    * Returns true or false if the ACR application wants external IDs returned.
    */
    public boolean getOptionEnableExternalIDs() throws GnException {
        return ( _gnAcrQueryHandle.getOption("gnsdk_acr_option_enable_xids").equals(Integer.toString(1)) );
    }

    /**
    * Sets up the audio attributes used to process the incoming audio.
    * @param audioConfig the configuration object that describes the audio attributes.
    */
    public void audioInit(GnAcrAudioConfig audioConfig) throws GnException
    {
        // The config is stored before the native call, so if audioInit throws, getAudioConfig
        // still returns the rejected config.
        _config = audioConfig;
        _gnAcrQueryHandle.audioInit(_config);
    }

    /**
    * Writes the provided audio bytes to be processed, using the format, rate, and channel count configured in the <code>audioInit</code> method.
    * @param audio the reference to the array of audio bytes.
    * @param bytesAvailable the number of bytes available for write.
    */
    public void writeBytes(byte audio[], int bytesAvailable) throws GnException {
        // bytesAvailable is passed as the byte count instead of audio.length, so a larger reused
        // buffer can be handed in.
        _gnAcrQueryHandle.writeBytes(audio, bytesAvailable);
    }

    /**
    * Forces ACR to perform a lookup.
    */
    public void doManualLookup() throws GnException {
        _gnAcrQueryHandle.doManualLookup();
    }

    /**
    * Returns the audio configuration.
    */
    public GnAcrAudioConfig getAudioConfig() throws GnException {
        // Returns null until audioInit has been called.
        return _config;
    }

    /**
    * Forces ACR to block for the specified time for the recognition to complete.
    */
    private void waitForComplete(int milliseconds) throws GnException
    {
        _gnAcrQueryHandle.waitForComplete(milliseconds);
    }

    /**
    * Tells the ACR that all audio data has been received.
    */
    private void writeComplete() throws GnException
    {
        _gnAcrQueryHandle.writeComplete();
    }
}
