package com.ixdavan.gnsdk.Epg;

import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Manager.GnID;
import com.ixdavan.gnsdk.Manager.GnSdk;
import com.ixdavan.gnsdk.Manager.GnUser;
import com.ixdavan.gnsdk.Metadata.GnMetadataObject;
import com.ixdavan.gnsdk.Metadata.GnResult;
import com.ixdavan.gnsdk.MetadataEPG.GnTvChannel;
import com.ixdavan.gnsdk.MetadataEPG.GnTvProgram;
import com.ixdavan.gnsdk.MetadataEPG.GnTvProvider;
import com.ixdavan.gnsdk.MetadataEPG.IGnTvChannel;
import com.ixdavan.gnsdk.MetadataEPG.IGnTvProgram;
import com.ixdavan.gnsdk.MetadataEPG.IGnTvProvider;
import com.ixdavan.gnsdk.MetadataVideo.IGnVideoContributor;
import com.ixdavan.gnsdk.MetadataVideo.IGnVideoSeries;
import com.ixdavan.gnsdk.MetadataVideo.IGnVideoWork;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jni.epg.GnsdkEpg;
import jni.manager.GnsdkInt;

/**
 * The Ixdavan Electronic Program Guide (EPG) SDK provides information about TV providers, channels, programs and airings. 
 *
 */
public class GnEpg
{
	/**
	 * Constructor using the default user and no status callback.
	 * @throws GnException 
	 */
	public GnEpg() throws GnException {
		// The no-argument handle constructor looks up the default user again on its own, so _user
		// and the query handle each hold their own lookup of the default user.
		_user = GnSdk.getDefaultUser();
		_gnEpgQueryHandle = new GnEpgQueryHandle();
	}

	/**
	 * Constructor using the default user and a status callback. 
	 * @param gnEpgStatusDelegate GnEpgStatusDelegate
	 * @throws GnException 
	 */
	public GnEpg(IGnEpgStatusDelegate gnEpgStatusDelegate) throws GnException {
		_user = GnSdk.getDefaultUser();
		// The status delegate may be null here, in which case the handle creates its native query
		// without a callback.
		_gnEpgQueryHandle = new GnEpgQueryHandle(_user, gnEpgStatusDelegate);
	}

	/**
	 * Constructor using the given user and no status callback. 
	 * @param user GnUser
	 * @throws GnException 
	 */
	public GnEpg(GnUser user) throws GnException {
		_user = user;
		// Passing a null delegate makes the handle create the native query without any status
		// callback.
		_gnEpgQueryHandle = new GnEpgQueryHandle(_user, null);
	}

	/**
	 * Constructor using the given user and a status callback. 
	 * @param user GnUser
	 * @param gnEpgStatusDelegate GnEpgStatusDelegate
	 * @throws GnException 
	 */
	public GnEpg(GnUser user, IGnEpgStatusDelegate gnEpgStatusDelegate) throws GnException {
		_user = user;
		_gnEpgQueryHandle = new GnEpgQueryHandle(_user, gnEpgStatusDelegate);
	}

	/**
	 * Retrieves information for a program.
	 * @param gdo_program Program for which information should be retrieved.
	 * @return Results
	 * @throws GnException 
	 */
	public GnResult findPrograms(IGnTvProgram gdo_program) throws GnException {
		// The cast accepts only GnTvProgram instances; any other IGnTvProgram implementation fails
		// with ClassCastException before a query is made.
		return _gnEpgQueryHandle.findPrograms((GnTvProgram) gdo_program);
	}

	/**
	 * Retrieves information for a program.
	 * @param programUID Program UID for which information should be retrieved.
	 * @return Results
 	 * @throws GnException
	 */
	public GnResult findPrograms(GnID programUID) throws GnException {
		return _gnEpgQueryHandle.findPrograms(programUID);
	}	

	/**
	 * Build a query to retrieve providers for a specific postal code.
	 * @param postal_code Postal code.
	 * @param gnEpgTvProviderCountry Country of the postal code.
	 * @return Results
	 * @throws GnException
	 */
	public GnResult findTvProvider(String postal_code, GnEpgTypes.GnEpgTvProviderCountry gnEpgTvProviderCountry) throws GnException {
		return _gnEpgQueryHandle.findTvProvider(postal_code, gnEpgTvProviderCountry);
	}
	
	/**
	 * Retrieves the channels of a TV provider.
	 * @param gdo_provider IGnTvProvider obtained through 
	 *   {@link #findTvProvider(String, GnEpgTypes.GnEpgTvProviderCountry)}.
	 * @return Results
	 * @throws GnException 
	 */
	public GnResult findChannels(IGnTvProvider gdo_provider) throws GnException{
		// The cast requires a GnTvProvider instance, such as one taken from a findTvProvider
		// result; other IGnTvProvider implementations throw ClassCastException.
		return _gnEpgQueryHandle.findChannels((GnTvProvider) gdo_provider);
	}

	/**
	 * Retrieves a channel by its UID.
	 * @param channelUID	Channel UID to look up.
	 * @return Results
	 * @throws GnException 
	 */
	public GnResult findChannels(GnID channelUID) throws GnException {
		return _gnEpgQueryHandle.findChannels(channelUID);
	}
	
	/**
	 * Retrieves channel information for a channel.
	 * @param channel GnTvChannel.
	 * @return Results
	 * @throws GnException
	 */
	public GnResult findChannels(IGnTvChannel channel) throws GnException {
		return _gnEpgQueryHandle.findChannels((GnTvChannel) channel);
	}
	
	/**
	 * Retrieves a list of channels using DVB IDs.
	 * @param dvbIDs List of DVB IDs.
	 * @return Results
	 * @throws GnException
	 */
	public GnResult findChannels(List<String> dvbIDs) throws GnException {
		// An empty list still runs the channel lookup with no DVB IDs added, and a null list
		// throws NullPointerException in the handle.
		return _gnEpgQueryHandle.findChannels(dvbIDs);
	}
	
	/**
	 * Build a query to retrieve media airings for a specified channel.
	 * @param channels List of of GnTvChannel.
	 * @param window_start Start of the time window.
	 *        Uses format YYYY:MM:DD:HH:MM.
	 * @param window_end End of the time window.
	 *        Uses format YYYY:MM:DD:HH:MM.
	 * @return Results
	 * @throws GnException 
	 */
	@Deprecated
	public GnResult findTvAirings(List<IGnTvChannel> channels, String window_start, String window_end) throws GnException {
		// Each time string must be exactly five colon-separated integers in the order given above,
		// e.g. "1:2:3:4:5" becomes {1,2,3,4,5}; anything else throws GnException.
		return _gnEpgQueryHandle.findTvAirings(channels, window_start, window_end);
	}
	
	/**
	 * Build a query to retrieve media airings for a specified channel.
	 * @param channels List of of GnTvChannel: Filter results based on specified TV channels.
	 * @param window_start Start of the time window.
	 * @param window_end End of the time window.
	 * @return Results
	 * @throws GnException 
	 */
	public GnResult findTvAirings(List<IGnTvChannel> channels, Calendar window_start, Calendar window_end) throws GnException {
		// The handle rejects a null start or end, a start later than the end, and a null or empty
		// channel list before any native call is made.
		return _gnEpgQueryHandle.findTvAirings(channels, window_start, window_end);
	}
	
	/**
	 * Build a query to retrieve contributor's media airings for a specified channels.
	 * @param gdo_contributor IGnVideoContributor obtained through MetadataVideo product..
	 * @param channels List of of GnTvChannel.
	 * @param window_start Start of the time window.
	 *        Uses format YYYY:MM:DD:HH:MM.
	 * @param window_end End of the time window.
	 *        Uses format YYYY:MM:DD:HH:MM.
	 * @return Results
	 * @throws GnException 
	 */
	@Deprecated
	public GnResult findTvAirings(IGnVideoContributor gdo_contributor, ArrayList<IGnTvChannel> channels, String window_start, String window_end) throws GnException {
		// setGDO skips a null contributor, so passing null adds no GDO step and only the channel
		// and time filters are applied by this call.
		_gnEpgQueryHandle.setGDO((GnMetadataObject) gdo_contributor);
		return _gnEpgQueryHandle.findTvAirings(channels, window_start, window_end);
	}
	
	/**
	 * Build a query to retrieve contributor's media airings for a specified channels.
	 * @param gdo_contributor IGnVideoContributor obtained through MetadataVideo product..
	 * @param channels List of IGnTvChannel.
	 * @param window_start Start of the time window.
	 * @param window_end End of the time window.
	 * @throws GnException
	 */
	public GnResult findTvAirings(IGnVideoContributor gdo_contributor, List<IGnTvChannel> channels, Calendar window_start, Calendar window_end) throws GnException {
		// The contributor is attached to the shared query handle before the airings search runs,
		// so it must be set first; a null contributor is skipped by setGDO.
		_gnEpgQueryHandle.setGDO((GnMetadataObject) gdo_contributor);
		return _gnEpgQueryHandle.findTvAirings(channels, window_start, window_end);
	}
	
	/**
	 * Build a query to retrieve work's media airings for a specified channels.
	 * @param gdo_work IGnVideoWork obtained through MetadataVideo product.
	 * @param channels List of of GnTvChannel.
	 * @param window_start Start of the time window.
	 *        Uses format YYYY:MM:DD:HH:MM.
	 * @param window_end End of the time window.
	 *        Uses format YYYY:MM:DD:HH:MM.
	 * @return Results
     *
	 * @throws GnException 
	 */
	@Deprecated
	public GnResult findTvAirings(IGnVideoWork gdo_work, ArrayList<IGnTvChannel> channels, String window_start, String window_end) throws GnException {
		_gnEpgQueryHandle.setGDO((GnMetadataObject) gdo_work);
		return _gnEpgQueryHandle.findTvAirings(channels, window_start, window_end);
	}
	
	/**
	 * Build a query to retrieve work's media airings for a specified channels.
	 * @param work IGnVideoWork obtained through MetadataVideo product..
	 * @param channels IGnTvChannel list obtained through the find channels method.
	 * @param window_start Start of the time window.
	 * @param window_end End of the time window.
	 * @throws GnException
	 */
	public GnResult findTvAirings(IGnVideoWork work, List<IGnTvChannel> channels, Calendar window_start, Calendar window_end) throws GnException {
		_gnEpgQueryHandle.setGDO((GnMetadataObject) work);
		return _gnEpgQueryHandle.findTvAirings(channels, window_start, window_end);
	}
	
	/**
	 * Build a query to retrieve series's media airings for a specified channels.
	 * @param gdo_series IGnVideoSeries
	 * @param channels List of of GnTvChannel.
	 * @param window_start Start of the time window.
	 *        Uses format YYYY:MM:DD:HH:MM.
	 * @param window_end End of the time window.
	 *        Uses format YYYY:MM:DD:HH:MM.
	 * @return Results
     *
	 * @throws GnException 
	 */
	@Deprecated
	public GnResult findTvAirings(IGnVideoSeries gdo_series, ArrayList<IGnTvChannel> channels, String window_start, String window_end) throws GnException {
		_gnEpgQueryHandle.setGDO((GnMetadataObject) gdo_series);
		return _gnEpgQueryHandle.findTvAirings(channels, window_start, window_end);
	}
	
	/**
	 * Build a query to retrieve series's media airings for a specified channels.
	 * @param series  IGnVideoSeries
	 * @param channels IGnTvChannel list obtained through the find channels method.
	 * @param window_start Start of the time window.
	 * @param window_end End of the time window.
	 * @throws GnException
	 */
	public GnResult findTvAirings(IGnVideoSeries series, List<IGnTvChannel> channels, Calendar window_start, Calendar window_end) throws GnException {
		_gnEpgQueryHandle.setGDO((GnMetadataObject) series);
		return _gnEpgQueryHandle.findTvAirings(channels, window_start, window_end);
	}
	
	/**
	 * Sets the maximum number of results to be returned by a query.
	 * @param value Maximum number of results you want to retrieve 
	 * @throws GnException 
	 */
	public void setRangeSize(int value) throws GnException {
		// The value is sent as its decimal string, e.g. 25 becomes "25"; no range check is done
		// here, so zero or negative values pass through.
		_gnEpgQueryHandle.setRangeSize(value);
	}
	
	/**
	 * Sets the position in the result set from which results are returned,
	 * so that the next set of results of a larger query can be requested.
	 * @param value Position in the result set 
	 * @throws GnException 
	 */
	public void setRangeStart(int value) throws GnException {
		// This writes the same "epg_option_range_start" key that getRangeStart reads back.
		_gnEpgQueryHandle.setRangeStart(value);
	}
	
	/** 
	 * Retrieves the version information for the Electronic Program Guide (EPG) SDK.
	 * @return Version number (string).
	 */
	public String getVersion()
	{
		return GnsdkEpg.gnsdk_epg_get_version();
	}

	/** 
	 * Retrieves the build date for the EPG SDK.
	 * @return Build date (string).
	 */
	public String getBuildDate()
	{
		return GnsdkEpg.gnsdk_epg_get_build_date();
	}
	
    /**
	 * Returns current position in the result set.
	 * @return position in the result set 
	 * @throws GnException 
	 */
	public String getRangeStart() throws GnException {
		// This returns the option as the native layer reports it, as a string, not as the int
		// given to setRangeStart.
		return _gnEpgQueryHandle.optionGet("epg_option_range_start");
	}
	
	/**
	 * Adds the specified search text to the query.
	 * @param option Option
	 * @param value Value provided with options.
	 * @throws GnException 
	 */
	public void setQueryText(String option, String value) throws GnException {
		_gnEpgQueryHandle.setQueryText(option, value);
	}

	/**
	 * Parses the current timestamp into its components.
	 */
	public GnsdkInt[] parseGDOTimestamp() throws GnException {
		return _gnEpgQueryHandle.parseGDOTimestamp();
	}
	
	/**
	 * Gets whether link data retrieval is enabled.
	 * @return True if the option is enabled, false otherwise
	 * @throws GnException
	 */
	public Boolean getOptionEnableLinkData() throws GnException {
		// Only the exact lowercase string "true" counts as enabled; any other stored value reads
		// as false.
		return _gnEpgQueryHandle.optionGet("gnsdk_epg_option_enable_link").equals("true");
	}
	
	/**
	 * Enables or disables link data retrieval.
	 * @param enable Set to true to enable the option, set to False to disable the option
	 * @exception GnException
	 */
	public void setOptionEnableLinkData(Boolean enable) throws GnException {
		// A null Boolean throws NullPointerException on unboxing, before any option is written.
		_gnEpgQueryHandle.optionSet("gnsdk_epg_option_enable_link", enable? "true" : "false");
	}

	/**
	 * One GnEpg owns one query handle, so range options and any GDO set by earlier calls are
	 * shared by every later query on this instance.
	 */
	private GnUser _user = null;
	private GnEpgQueryHandle _gnEpgQueryHandle = null;
}
