/*
 * Wraps one native EPG query handle. Each constructor first initializes the link, SQLite storage
 * and EPG modules, then creates the native query into _handle, optionally wiring a status delegate
 * that can abort the request. The setter methods place inputs on that shared handle: postal code,
 * GDO, channel IDs, time window and options. Each find method then runs the query and wraps the
 * native response handle in a GnResult. GnEpg relies on this order by calling setGDO just before
 * findTvAirings, and gnCleanup releases the native query.
 */
package com.ixdavan.gnsdk.Epg;

import com.ixdavan.gnsdk.Link.GnLinkModule;
import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Manager.GnID;
import com.ixdavan.gnsdk.Manager.GnObject;
import com.ixdavan.gnsdk.Manager.GnSdk;
import com.ixdavan.gnsdk.Manager.GnUser;
import com.ixdavan.gnsdk.Metadata.GnMetadataObject;
import com.ixdavan.gnsdk.Metadata.GnResult;
import com.ixdavan.gnsdk.MetadataEPG.GnTvChannel;
import com.ixdavan.gnsdk.MetadataEPG.GnTvProgram;
import com.ixdavan.gnsdk.MetadataEPG.GnTvProvider;
import com.ixdavan.gnsdk.MetadataEPG.IGnTvChannel;
import com.ixdavan.gnsdk.StorageSqlite.GnStorageSqliteModule;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import jni.epg.GnsdkEpg;
import jni.manager.GnsdkHandle;
import jni.manager.GnsdkInt;
import jni.manager.GnsdkManager;

/**
 * 
 * Internal EPG class for the JNI implementation. 
 * 
 */
public class GnEpgQueryHandle extends GnObject
{
	/**
	 * Uses the default user and no status callback, so no progress is reported and the query
	 * cannot be aborted from Java.
	 */
	protected GnEpgQueryHandle() throws GnException
	{
		// All three modules are initialized before gnsdk_epg_query_create is called, the same
		// order the other constructor uses.
		GnSdk.initializeSDK(new GnLinkModule());

		GnSdk.initializeSDK(new GnStorageSqliteModule());
		
		GnSdk.initializeSDK(new GnEpgModule());
		
		// _handle is an out-parameter that the native create call fills; a failing status from
		// that call goes through GnException.Try.
		GnException.Try(GnsdkEpg.gnsdk_epg_query_create(GnSdk.getDefaultUser().getGnUserHandle().getNativeHandle().blob, null, null, _handle));
	}
	
	protected GnEpgQueryHandle(GnUser user, final IGnEpgStatusDelegate callbackdelegate) throws GnException
	{
		GnSdk.initializeSDK(new GnLinkModule());
		
		GnSdk.initializeSDK(new GnStorageSqliteModule());
		
		GnSdk.initializeSDK(new GnEpgModule());

		// The user must be non-null, since its native handle is read here and a null user throws
		// NullPointerException.
		GnsdkHandle epgUserHandle = user.getGnUserHandle().getNativeHandle();
		if(callbackdelegate != null)
		{
			// Adapts the native status callback to the delegate, passing through status, percent
			// complete and bytes sent.
			GnsdkEpg.gnsdk_epg_callback_fn callbackFn = new GnsdkEpg.gnsdk_epg_callback_fn()
			{
				@Override
				public void callback_fn(byte[] user_data, 
										byte[] callback_data, 
										int status, 
										int percent_complete, 
										int bytes_total_sent, 
										byte[] abort_ptr)
				{
					// The one-element array lets the delegate hand back an abort flag by
					// reference; it starts false, so a delegate that leaves it alone lets the
					// query continue.
					Boolean[] abort = { new Boolean(false) };
					
					callbackdelegate.status_callback_fn(status, percent_complete, bytes_total_sent, abort);
					
					// Only an abort request is written back: the first byte of abort_ptr becomes
					// 1, and it is never reset to 0 here.
					if (true == abort[0].booleanValue())
						abort_ptr[0] = 1;
				}
			};
	
			// create query handle overload with callback
			GnException.Try(GnsdkEpg.gnsdk_epg_query_create(epgUserHandle.blob, callbackFn, null, _handle));
		}
		else
		{
			GnException.Try(GnsdkEpg.gnsdk_epg_query_create(epgUserHandle.blob, null, null, _handle));
		}
	}
	
	@Override
    protected void gnCleanup()
    {
		// The native release result is checked only when assertions are enabled; otherwise a
		// nonzero result is ignored.
		int result = GnsdkEpg.gnsdk_epg_query_release(_handle.blob);
		
        /* must be zero */
        assert result == 0;
    }

	/**
	 * The one-element array is an out-parameter that the native getter fills with the option's
	 * string value.
	 */
	protected String			optionGet(String option_key) throws GnException								{ String[] value = new String[1]; GnException.Try(GnsdkEpg.gnsdk_epg_query_option_get(_handle.blob,option_key,value)); return value[0]; }
	protected void				optionSet(String option_key, String option_value) throws GnException		{ GnException.Try(GnsdkEpg.gnsdk_epg_query_option_set(_handle.blob, option_key, option_value)); }
	protected void				setPostalCode(String country, String postal_code) throws GnException		{ GnException.Try(GnsdkEpg.gnsdk_epg_query_set_postalcode(_handle.blob, country, postal_code)); }
	protected void				addChannelId(String source, String channel_id, String index) throws GnException		{ GnException.Try(GnsdkEpg.gnsdk_epg_query_add_channel_id(_handle.blob, source, channel_id, index)); }
	/**
	 * Range options are stored as decimal strings, so a size of 20 is sent as "20".
	 */
	protected void				setRangeSize(int range_size) throws GnException 							{ optionSet("epg_option_range_size", Integer.toString(range_size)); }
	protected void 				setRangeStart(int range_start) throws GnException 							{ optionSet("epg_option_range_start", Integer.toString(range_start)); }
	/**
	 * Expects at least five ints in the order year, month, day, hour, minute, the same order
	 * findTvAirings passes; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	protected void 				setRangeStart(int[] epgRangeStart) throws GnException  						{GnException.Try(GnsdkEpg.gnsdk_epg_query_set_time_start(_handle.blob, epgRangeStart[0], epgRangeStart[1], epgRangeStart[2], epgRangeStart[3], epgRangeStart[4]));}
	protected void 				setRangeEnd(int[] epgRangeEnd) throws GnException  							{GnException.Try(GnsdkEpg.gnsdk_epg_query_set_time_end(_handle.blob, epgRangeEnd[0], epgRangeEnd[1], epgRangeEnd[2], epgRangeEnd[3], epgRangeEnd[4]));}
	/**
	 * A null gdo makes no native call and raises no error.
	 */
	protected void 				setGDO(GnMetadataObject gdo) throws GnException  							{if (gdo != null) GnException.Try(GnsdkEpg.gnsdk_epg_query_set_gdo(_handle.blob, gdo.handle.blob));}
	
	protected GnResult findChannels(List<String> dvbIDs) throws GnException
	{
		// Each DVB ID gets source "dvb" and its list position as a string index, so ["a","b"] are
		// added with indexes "0" and "1"; an empty list adds no IDs but still runs the query.
		int index = 0;
		GnsdkHandle responseHandle = new GnsdkHandle();
		String Source = "dvb";
		for(String str : dvbIDs)
		{
			GnException.Try(GnsdkEpg.gnsdk_epg_query_add_channel_id(_handle.blob, Source, str, Integer.toString(index++)));
		}
		GnException.Try(GnsdkEpg.gnsdk_epg_query_find_channels(_handle.blob, responseHandle));
		return new GnResult(responseHandle);
	}
	
	protected GnResult findPrograms(GnTvProgram gdo_program) throws GnException
	{
		GnsdkHandle responseHandle = new GnsdkHandle();
		// There is no null check, so a null program throws NullPointerException when its handle is
		// read.
		GnException.Try(GnsdkEpg.gnsdk_epg_query_set_gdo(_handle.blob, gdo_program.handle.blob));
		GnException.Try(GnsdkEpg.gnsdk_epg_query_find_programs(_handle.blob, responseHandle));
		
		return  new GnResult(responseHandle);	
	}
	
	protected GnResult findPrograms(GnID programUID) throws GnException
	{
		GnsdkHandle responseHandle = new GnsdkHandle();
		GnsdkHandle handle = new GnsdkHandle();
		
		// A temporary GDO is built from the ID, tag and source type and released in finally right
		// after being set on the query, so it is freed even when set_gdo fails.
		GnException.Try(GnsdkManager.gnsdk_manager_gdo_create_from_id(programUID.ID, programUID.Tag, programUID.Source.getIDSourceType(), handle));
		try {
			GnException.Try(GnsdkEpg.gnsdk_epg_query_set_gdo(_handle.blob, handle.blob));
		} finally {
			GnsdkManager.gnsdk_manager_gdo_release(handle.blob);
		}
		GnException.Try(GnsdkEpg.gnsdk_epg_query_find_programs(_handle.blob, responseHandle));
		
		return  new GnResult(responseHandle);	
	}	

	protected GnResult findTvProvider(String postal_code, GnEpgTypes.GnEpgTvProviderCountry gnEpgTvProviderCountry) throws GnException
	{
		// The country string comes from the enum and is passed before the postal code, matching
		// the native argument order.
		GnException.Try(GnsdkEpg.gnsdk_epg_query_set_postalcode(_handle.blob, gnEpgTvProviderCountry.getTvProviderCountry(), postal_code));
		
		GnsdkHandle responseHandle = new GnsdkHandle();

		GnException.Try(GnsdkEpg.gnsdk_epg_query_find_tvproviders(_handle.blob, responseHandle));
		
		return  new GnResult(responseHandle);	
	}

	protected GnResult findChannels(GnID channelUID) throws GnException
	{
		GnsdkHandle responseHandle = new GnsdkHandle();
		GnsdkHandle handle = new GnsdkHandle();
		
		GnException.Try(GnsdkManager.gnsdk_manager_gdo_create_from_id(channelUID.ID, channelUID.Tag, channelUID.Source.getIDSourceType(), handle));
		try {
			GnException.Try(GnsdkEpg.gnsdk_epg_query_set_gdo(_handle.blob, handle.blob));
		} finally {
			GnsdkManager.gnsdk_manager_gdo_release(handle.blob);
		}
		GnException.Try(GnsdkEpg.gnsdk_epg_query_find_channels(_handle.blob, responseHandle));
		
		return  new GnResult(responseHandle);	
	}

	protected GnResult findChannels(GnTvChannel gdo_channel) throws GnException
	{
		GnsdkHandle responseHandle = new GnsdkHandle();
		GnException.Try(GnsdkEpg.gnsdk_epg_query_set_gdo(_handle.blob, gdo_channel.handle.blob));
		GnException.Try(GnsdkEpg.gnsdk_epg_query_find_channels(_handle.blob, responseHandle));
		
		return  new GnResult(responseHandle);	
	}
	
	protected GnResult findChannels(GnTvProvider gdo_provider) throws GnException
	{
		GnsdkHandle responseHandle = new GnsdkHandle();
		GnException.Try(GnsdkEpg.gnsdk_epg_query_set_gdo(_handle.blob, gdo_provider.handle.blob));
		GnException.Try(GnsdkEpg.gnsdk_epg_query_find_channels(_handle.blob, responseHandle));
		
		return  new GnResult(responseHandle);	
	}	
	
	/**
	 * Unlike the Calendar overload, this one checks neither the order of the window nor the
	 * channel list. The start time is set before the end string is parsed, so a bad end string
	 * throws after the start is already on the handle.
	 */
	protected GnResult findTvAirings(List<IGnTvChannel> channels, String window_start, String window_end) throws GnException{
		GnsdkHandle responseHandle = new GnsdkHandle();
		int retStart[], retEnd[];
		retStart = parseTime(window_start);
		GnException.Try(GnsdkEpg.gnsdk_epg_query_set_time_start(_handle.blob, retStart[0], retStart[1], retStart[2], retStart[3], retStart[4]));
		retEnd = parseTime(window_end);
		GnException.Try(GnsdkEpg.gnsdk_epg_query_set_time_end(_handle.blob, retEnd[0], retEnd[1], retEnd[2], retEnd[3], retEnd[4]));
		
		int index = 0;
		Iterator<IGnTvChannel> i = channels.iterator();
		while (i.hasNext())
		{
			// Each channel is cast to GnTvChannel, so any other IGnTvChannel implementation throws
			// ClassCastException; indexes run "0", "1" and so on.
			GnException.Try(GnsdkEpg.gnsdk_epg_query_add_tvchannel_gdo(_handle.blob, ((GnTvChannel)i.next()).handle.blob, Integer.toString(index++)));
		}
		
		GnException.Try(GnsdkEpg.gnsdk_epg_query_find_tvairings(_handle.blob, responseHandle));
		return  new GnResult(responseHandle);	
	}
	
	protected GnResult findTvAirings(List<IGnTvChannel> channels, Calendar window_start, Calendar window_end) throws GnException{
		
		// All argument checks run before any native call, so a rejected call leaves the handle
		// untouched.
		if (window_start == null || window_end == null)
		{
			throw new GnException("Invalid date argument");
		}
		
		// compareTo compares instants, so an equal start and end is accepted.
		if (window_start.compareTo(window_end) > 0)
		{
			throw new GnException("Start date must be before end date");
		}

		if (channels == null || channels.isEmpty())
		{
			throw new GnException("At least one channel must be specified");
		}
				
		GnsdkHandle responseHandle = new GnsdkHandle();
		// Calendar.MONTH is zero-based, so January (0) is sent as 1. HOUR_OF_DAY gives 0–23, and
		// the fields are read in each Calendar's own time zone.
		GnException.Try(GnsdkEpg.gnsdk_epg_query_set_time_start(_handle.blob, window_start.get(Calendar.YEAR), window_start.get(Calendar.MONTH) + 1, window_start.get(Calendar.DAY_OF_MONTH), window_start.get(Calendar.HOUR_OF_DAY), window_start.get(Calendar.MINUTE)));
		GnException.Try(GnsdkEpg.gnsdk_epg_query_set_time_end(_handle.blob, window_end.get(Calendar.YEAR), window_end.get(Calendar.MONTH) + 1, window_end.get(Calendar.DAY_OF_MONTH), window_end.get(Calendar.HOUR_OF_DAY), window_end.get(Calendar.MINUTE)));
				
		int index = 0;
		Iterator<IGnTvChannel> i = channels.iterator();
		while (i.hasNext())
		{
			GnException.Try(GnsdkEpg.gnsdk_epg_query_add_tvchannel_gdo(_handle.blob, ((GnTvChannel)i.next()).handle.blob, Integer.toString(index++)));

		}
		
		GnException.Try(GnsdkEpg.gnsdk_epg_query_find_tvairings(_handle.blob, responseHandle));
		return  new GnResult(responseHandle);	
	}
	
   
    @Deprecated
    private int[] parseTime(String timetoparse) throws GnException {
    	int[] result = new int[5];
    	int index = 0;
    	try {
    		// Splits on ':' and skips empty tokens, so "1::2" yields two fields, not three. A
    		// sixth field overflows the array, and both that overflow and a non-numeric token are
    		// rethrown as the parse error. A null string also ends in the parse error.
    		StringTokenizer st = new StringTokenizer(timetoparse, ":");
        	while (st.hasMoreTokens()) {
        		result[index++] = Integer.parseInt(st.nextToken());
        	}
    	} catch (Exception e) {
    		throw new GnException("Can't parse string!");
    	}
    	
    	// Exactly five fields are required; "1:2:3" leaves index at 3 and is rejected.
    	if (index != 5) // time string not fully constructed
			throw new GnException("Can't parse string!");
    	
    	return result;
    }

    void setQueryText(String option, String value) throws GnException{
        // The option key and text are passed unchanged to the native query.
        GnException.Try(GnsdkEpg.gnsdk_epg_query_set_text(_handle.blob, option, value));                     
    }
 
    GnsdkInt[] parseGDOTimestamp() throws GnException{
    	// Parses the text of Calendar.getInstance().toString() for the current moment; the six
    	// GnsdkInt out-parameters receive the components the native parser extracts.
    	String t = Calendar.getInstance().toString();
        GnsdkInt[] i = new GnsdkInt[6];
        for (int n = 0; n < i.length; n++) {
            i[n] = new GnsdkInt(); // out-parameters that the parser fills
        }
        GnException.Try(GnsdkEpg.gnsdk_epg_timestamp_parse(t,i[0],i[1],i[2],i[3],i[4],i[5]));
        return i;
    }
    
    /**
     * Created empty at construction, filled by gnsdk_epg_query_create, used by every query call
     * and released in gnCleanup.
     */
    private GnsdkHandle _handle = new GnsdkHandle();

}
