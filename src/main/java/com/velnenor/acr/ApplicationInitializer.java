package com.velnenor.acr;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.velnenor.acr.macaron.MacaronManager;
import com.velnenor.acr.models.Countries;
import com.velnenor.acr.models.Country;
import com.velnenor.acr.models.CountryDetails;
import com.velnenor.acr.models.Enablers;
import com.velnenor.acr.models.Features;
import com.velnenor.acr.settings.Settings;
import com.velnenor.acr.util.ChannelNamesUtils;
import com.velnenor.trackidcommon.googleanalytics.GoogleAnalyticsHelper;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.UpdateInfo;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.Iterator;
import java.util.List;

/**
 * Class which initializes server api:s, settings and services of the application.
 */
public class ApplicationInitializer {
	private static final String LOG_TAG = Config.APPLICATION_TAG + ApplicationInitializer.class.getSimpleName();
	
	/* Application context. */
	private Context mContext;
	
	/** 
	 * Lock object which is notified when the Kadokawa country url has been stored.
	 */
	public static final Object sAppInitLock = new Object();
	
	public ApplicationInitializer(Context ctx) {
		mContext = ctx;
	}
	
	public enum InitializationResult {
		UpdateNone,
		PromoteUpdate,
		ForceUpdate,
		GoToSetup,
		NotSet,
		UnexpectedError
	}
	
	/**
	 * Will bootstrap the server api:s and also check if there is an update which should be forced.
	 * @return InitializationResult where ForceUpdate means that the app requires an update.
	 */
    public InitializationResult initializeServerApiAndCheckForceUpdate() {
		// UnexpectedError is returned only when bootstrap fails; otherwise checkUpdate decides.
		InitializationResult result = InitializationResult.UnexpectedError;
		if (ServerApiManager.bootstrap(mContext)) {
			result = checkUpdate();
			// Channel names are prefetched only when no update is offered, not on PromoteUpdate.
			if (result == InitializationResult.UpdateNone) {
				//The application isn't outdated we can prefetch the ChannelNames.
				ChannelNamesUtils.getInstance().prepare(mContext);
			}
		}
		
		return result;
	}
    
    /**
     * Initializes default shared preferences.
     * @return true if initialized, otherwise false.
     */
    public boolean initSettings() {
    	Log.d(LOG_TAG, "initSettings");
		return Settings.initializePreferences(mContext.getApplicationContext());
    }
    
    /**
     * Initialize google analytics helper.
     */
    public void initGoogleAnalytics() {
    	Log.d(LOG_TAG, "initGoogleAnalytics");
		// Analytics is not initialized while a monkey test drives the UI.
		if (mContext != null && !ActivityManager.isUserAMonkey()) {
			String sampleRate = mContext.getString(R.string.ga_sampleFrequency);

			GoogleAnalyticsHelper.getInstance()
					.initHelper(mContext.getApplicationContext(), sampleRate);
		}
    }
    
    /**
     * Initializes macaron manager.
     * @return true if macaron manager is initialized, otherwise false.
     */
    public boolean initMacaron() {
    	Log.d(LOG_TAG, "initMacaron");
		return MacaronManager.init(mContext);
    }
    
    /*
	 * Start checking for update and return appropriate check value
	 */
	private InitializationResult checkUpdate() {
		Log.d(LOG_TAG, "checkUpdate");
		UpdateInfo updateInfo = null;
		String applicationPlatform = Config.getApplicationPlatform();
		String applicationId = Config.getApplicationId();
		String applicationVersion = Config.getApplicationVersion(mContext);
		String platformVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);
		String model = android.os.Build.MODEL;
		String manufacturer = android.os.Build.MANUFACTURER;
		

		ServerApis serverApis = ServerApiManager.getServerApis();
		if (serverApis != null) {
			// Parameters follow the content type as name/value pairs. platformVersion is the SDK
			// level as text, for example "19".
			Uri uri = serverApis.getUri(
					"application/com.sony.acr.update+json",
					"platform", applicationPlatform,
					"applicationId", applicationId,
					"applicationVersion", applicationVersion,
					"platformVersion", platformVersion,
					"model", model,
					"manufacturer", manufacturer, 
					"cc", 
					Settings.getUserCountryCode(mContext), 
					"lang",
					Settings.getUserLanguage());

			if (uri != null) {
				VolleyDownloader<UpdateInfo> updateInfoHelper = new VolleyDownloader<UpdateInfo>();
				updateInfo = updateInfoHelper.getObjectAndBlock(uri.toString(), UpdateInfo.class);				
			}
		}
		
		// No server APIs, no URI or no response all fall through to UpdateNone.
		InitializationResult result = InitializationResult.UpdateNone;
		
		//Check if we need to update. Defaults to no update.
		if (updateInfo != null) {
			if (updateInfo.action != null) {
				// Action strings are compared case-sensitively. Unknown values and null also mean
				// UpdateNone.
				if (updateInfo.action.equals("promoteUpdate")) {
					result = InitializationResult.PromoteUpdate;
				} else if (updateInfo.action.equals("forceUpdate")) {
					result = InitializationResult.ForceUpdate;
				}
			}
		} 
		return result;
	}
    
    /**
     * Verifies if the application setup is ok.
     * @return true if setup is ok, otherwise false.
     */
    public boolean verifySetup() {
    	Log.d(LOG_TAG, "verifySetup");
		return Settings.isSetup(mContext);
    }
    
    /**
     * Check if teleport and kadokawa is enabled and add to settings.
     */
    public void checkTeleportAndKadokawaSetting() {
		ServerApis serverApis = ServerApiManager.getServerApis();
		Uri countryUri = null;
		if (serverApis != null) {
			countryUri = serverApis.getUri(
					"application/com.velnenor.acr.countries+json",
					"lang",
					Settings.getUserLanguage());	
		}
		
		// This is a two-stage download: first the country list, then the details of the user's
		// country. Each runs on its own thread, and settings change only when both succeed.
		VolleyDownloader<Countries> countryDownloader = new VolleyDownloader<Countries>(
				new VolleyDownloader.ObjectReceiver() {

					@Override
					public void onDataReceived(Object response) {
						List<Country> supportedCountries = null;
						if(mContext != null && response != null) {
							Countries countries = (Countries) response;
							supportedCountries = countries.getCountries();
						}
						String userCountryCode = null;
						if (!ListUtils.isEmpty(supportedCountries)) {
							userCountryCode = Settings.getUserCountryCode(mContext);
							for (Country country : supportedCountries) {
								// Matching ignores case, so "jp" matches "JP". A null user country
								// code matches nothing.
								if(country.countryCode != null && country.countryCode.equalsIgnoreCase(userCountryCode)) {
									Link countryDetailsLink = country.getFullLink();
									if(countryDetailsLink != null) {
										VolleyDownloader<CountryDetails> countryDetailsDownloader = 
											new VolleyDownloader<CountryDetails>(new VolleyDownloader.ObjectReceiver() {
												
												@Override
												public void onDataReceived(Object response) {
													if(mContext != null && response != null) {
														CountryDetails countryDetails = (CountryDetails) response;
														Enablers enablers = countryDetails.enablers;
														Features features = null;
														if(enablers != null) {
															features = enablers.features;
														}
														if(features != null) {
															// Written only when features are present. Otherwise
															// earlier teleport and kadokawa settings stay as
															// they were.
															Settings.setTeleportEnabled(mContext, features.tvTeleport);
															Settings.setKadokawaEnabled(mContext, features.kadokawa);															
															// The Kadokawa URL is stored only when Kadokawa is
															// enabled and the link exists. A disabled feature
															// leaves any stored URL unchanged.
															if (features.kadokawa && countryDetails.getKadokawaLink() != null) { 
																Settings.setKadokawaCountryUrl(mContext, countryDetails.getKadokawaLink().href);
																//Notify any threads waiting for changes
																synchronized (ApplicationInitializer.sAppInitLock) {
																	ApplicationInitializer.sAppInitLock.notifyAll();
																}
															}											
														}
													}
												}
											});
										
										// An empty details link skips the second download.
										if (!TextUtils.isEmpty(countryDetailsLink.href)) {
											countryDetailsDownloader.getObjectOnNewThread(countryDetailsLink.href, CountryDetails.class);
										}										
									}
									// Only the first matching country is used
									break;
								}						
							}								
						}
					}				
				});
		
		// Without server APIs no URI exists, nothing is downloaded and settings remain untouched.
		if(countryUri != null) {
			countryDownloader.getObjectOnNewThread(countryUri.toString(), Countries.class);
		}
    }
}
