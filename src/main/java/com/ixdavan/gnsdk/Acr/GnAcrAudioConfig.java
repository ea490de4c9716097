package com.ixdavan.gnsdk.Acr;

/**
* The GnAcrAudioConfig class configures the audio formats, samples rates, and channels for use by the ACR.
*/
public class GnAcrAudioConfig {

    // Static variables
    /**
    * The value to obtain a microphone as an audio source.
    */
    public final static int GnAcrAudioSourceMic   = 1;

    /**
    * The value to obtain a line-in feed as an audio source.
    */
    public final static int GnAcrAudioSourceLineIn    = 2;

    /**
    * The sample format value for 8 bit PCM audio.
    */
    public final static int GnAudioSampleFormatPCM8       = 0;

    /**
    * The sample format value for 16 bit PCM audio.
    */
    public final static int GnAudioSampleFormatPCM16  = 1;

    /**
     * The only constructor assigns all four fields, so these zero defaults never survive
     * construction.
     */
    private int    audioSourceType = 0;
    private int    format          = 0;
    private int    sampleRate      = 0;
    private int    channel         = 0;

    /**
    * Creates a GnAcrAudioConfig object with the parameters specified.
    * @param nSourceType one of the type names <code>GnAcrAudioSourceMic</code> or <code>GnAcrAudioSourceLineIn</code>.
    * @param nFormat one of the type names <code>GnAudioSampleFormatPCM16</code> or <code>GnAudioSampleFormatPCM8</code>.
    * @param nRate the sample rate.
    * @param nChannel mono (1) or stereo (2).
    */
    public GnAcrAudioConfig(int nSourceType, int nFormat, int nRate, int nChannel ) {
        // No validation is done here. The values reach the native stream init exactly as given.
        audioSourceType = nSourceType;
        format = nFormat;
        sampleRate = nRate;
        channel = nChannel;
    }

    /**
    * Obtains the audio source type.
    */
    public int getAudioSourceType( ) {
        return audioSourceType;
    }

    /**
    * Obtains the audio sample format.
    */
    public int getAudioSampleFormat( ) {
        return format;
    }

    /**
    * Obtains the audio sample rate.
    */
    public int getSampleRate( ) {
        return sampleRate;
    }

    /**
    * Obtain the audio channel format, mono or stereo.
    */
    public int getChannel( ) {
        // This is the channel count, 1 or 2, not a channel index.
        return channel;
    }

    /**
    * Returns a default set of audio configuration data: microphone, 44100-PCM-16bit-MONO.
    */
    public static GnAcrAudioConfig defaultConfigMobile() {
        // 44100 samples per second, 2 bytes per sample and 1 channel give 88200 bytes of audio per
        // second for writeBytes. Stereo would double this to 176400.
        return new GnAcrAudioConfig( GnAcrAudioConfig.GnAcrAudioSourceMic, GnAcrAudioConfig.GnAudioSampleFormatPCM16, 44100, 1 );
    }
}
