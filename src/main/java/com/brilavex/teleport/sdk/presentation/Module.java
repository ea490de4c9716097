/*
 * A queued content item built from server JSON. create fills in the id, type, display time and
 * duration, parses the data field with the parser Manager registers for the type, and drops types
 * outside the whitelist. The shown, showable, added and flushed flags are volatile so that other
 * threads read current values. Equality and hashing combine id, duration, type, arrival order and
 * the case-insensitive HTML body.
 */
package com.brilavex.teleport.sdk.presentation;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brilavex.teleport.sdk.core.Manager;
import com.brilavex.teleport.sdk.utility.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Module {

	/** Json Module Mapping Tokens **/
	public static final String JSONMAP_NEW_DATA = "data_raw";
	public static final String JSONMAP_OLD_DATA = "data";
	public static final String JSONMAP_ID = "id";
	public static final String JSONMAP_TYPE = "type";
	public static final String JSONMAP_DISPLAY_TIME = "timestamp";
	public static final String JSONMAP_DURATION = "duration";
	public static final String JSONMAP_HTML = "html";
	
	/** Supported Module Content Types **/
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_HTML = "html";

	public static final String TYPE_POLL = "poll";
	public static final String TYPE_RESULT = "result";
	
	public static final String TYPE_QUIZGAME_QUESTION = "quizgame";
	public static final String TYPE_QUIZGAME_REWARD = "reward";
	
	/** Things like DURATION_FOREVER are for anything that is supposed to pop
	 * up immediately and not get removed.
	 */
	public static final int DURATION_FOREVER = 0;

	/** Currently supported Module Data Types **/
	public static List<String> mWhiteList = new ArrayList<String>();
  	  
    // 'Static ctor'.
    static {
	    mWhiteList.add(TYPE_TEXT);
	    mWhiteList.add(TYPE_IMAGE);
	    mWhiteList.add(TYPE_VIDEO);
	    mWhiteList.add(TYPE_HTML);
	    
	    mWhiteList.add(TYPE_QUIZGAME_QUESTION);
	    mWhiteList.add(TYPE_QUIZGAME_REWARD);
    }
	
    /** URL-encoded HTML data starts with this token **/
	private static final String JSON_HTML_PREFIX = "<!DOCTYPE+html";
	
	private static final String TAG = "Module";

	protected int id;
	protected String type;
	protected ModuleData data;
	protected int displayTime;
	protected int duration;
	protected int ttl;
	protected int arrivalOrder;
	protected Handler mHandler;
	private volatile int hashCode;
	
	protected volatile boolean wasShown = false;
	protected volatile boolean canShow   = false;
	protected volatile boolean isAdded   = false;
	protected volatile boolean wasFlushed = false;

	public int getArrivalOrder() {
		return arrivalOrder;
	}

	public void setArrivalOrder(int arrivalOrder) {
		this.arrivalOrder = arrivalOrder;
	}

	private Module() {
	}

	/**
	 * Returns null when populate rejects the data or the type is not whitelisted. A missing id,
	 * type, timestamp or duration field throws JSONException instead.
	 */
	public static Module create(JSONObject json) throws JSONException {
		Module mod = new Module();

		if (!mod.populate(json)) {
			mod = null;
		}

		if (mod != null && !mWhiteList.contains(mod.getType())) {
			mod = null;
		}

		return mod;
	}

	@SuppressLint("DefaultLocale")
	public boolean populate(final JSONObject json) throws JSONException {
		boolean fRet = false;
		
		this.id = json.getInt(JSONMAP_ID);
		this.type = json.getString(JSONMAP_TYPE);
		this.displayTime = json.getInt(JSONMAP_DISPLAY_TIME) * Constants.MILLISEC_IN_SEC;
		// Negative durations are clamped to 0, which equals DURATION_FOREVER.
		this.duration = Math.max(0, json.getInt(JSONMAP_DURATION) * Constants.MILLISEC_IN_SEC);

		ModuleDataParser mdp = Manager.getInstance().getModuleDataParser(type);
		if (mdp == null) {
			mdp = new BasicModuleDataParser();
		}

		final String thisName = mdp.getPrefDataName();
		  // optString gives an empty string for a missing field, which triggers the fallback
		  // below.
		  String dataStr = json.optString(thisName);
		  
		  // Handle inconsistent data structure
		  if(TextUtils.isEmpty(dataStr)) {
			  // Attempt the other module data acceptable type...
			  final String alternateFieldName = (thisName == JSONMAP_OLD_DATA) ? JSONMAP_NEW_DATA : JSONMAP_OLD_DATA;
			  dataStr = json.optString(alternateFieldName);
			  
			  /** Reject poll data found in the old field that is not HTML **/
			  if(this.type.equals("poll") && thisName.equals(JSONMAP_NEW_DATA) && alternateFieldName.equals(JSONMAP_OLD_DATA) && (dataStr != null) && !TextUtils.isEmpty(dataStr)) 
			  {			    
				  // Data should be expected as HTML data according to the current field name
				  if( !isHtml(dataStr) ) {
					  Log.d(TAG, "Module::populate: Exit. Inconsistent format");
					  return fRet;
				  }
			  }
		  }
		  
		// A null parse result makes populate return false. The Handler binds to the looper of the
		// calling thread.
		this.data = mdp.parse(this.id, dataStr);
		this.mHandler = new Handler();
		
		if (this.data != null) {
			fRet = true;
		}

		return fRet;
	}

	/**
	 * Check if string data is Raw HTML data
	 * @param tokenString - expected raw html data
	 * @return true if token string is HTML
	 */
	private boolean isHtml(final String tokenString)
	{
		boolean fRet = false;
		
		Log.d(TAG, "isHtml(): Entry");

		  // Null or empty input returns false without decoding.
		  if ((tokenString != null) && !TextUtils.isEmpty(tokenString) ) 
			{
				String decodedDataString = null;
				String decodedJsonPrefix = null;

				try
				{
					decodedJsonPrefix = URLDecoder.decode(JSON_HTML_PREFIX,"UTF-8");
					// Both prefix and data are decoded the same way, so "<!DOCTYPE+html>..." and a
					// plain "<!DOCTYPE html>..." both match.
					decodedDataString = URLDecoder.decode(tokenString,"UTF-8");
		        }
				catch (UnsupportedEncodingException e)
				{
					Log.d(TAG, "isHtml(): Exit: Unexpected Encoding Exception");
					e.printStackTrace();
					return fRet;
				}
				catch (IllegalArgumentException e)
				{
					// Not URL-encoded; compare the raw data as-is
					decodedDataString = tokenString;
				}
				
				if (decodedDataString.startsWith(decodedJsonPrefix)){
					Log.d(TAG, "isHtml(): Exit: Data is HTML");
					fRet = true;
				} else {
					Log.d(TAG, "isHtml(): Exit: Data is NOT HTML");
				}
			} else {
				Log.d(TAG, "isHtml(): Entry: Data is NULL/Empty");
			}
		  
		  return fRet;
	}
	
	public int getId() {
		return id;
	}

	public int getDuration() {
		return duration;
	}

	public String getType() {
		return type;
	}

	public int getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(int displayTime) {
		this.displayTime = displayTime;
	}

	public int getTtl() {
		return ttl;
	}

	public ModuleData getData() {
		return data;
	}

	public boolean wasShown() {
		return this.wasShown;
	}
	
	public void setWasShown(boolean shown) {
		this.wasShown = shown;
	}
	
	public boolean canShow() {
		return this.canShow;
	}
	
	public void setCanShow() {
		Log.d(TAG, "setCanShow(): Entry: ModuleID: " + this.getId() + ". Type: " + this.getType());
		this.canShow = true;
		Log.d(TAG, "setCanShow(): Exit: ModuleID: " + this.getId() + ". Type: " + this.getType());
	}
	
	public void setIsAdded() {
		Log.d(TAG, "setIsAdded(): Entry: ModuleID: " + this.getId() + ". Type: " + this.getType());
		this.isAdded = true;
		Log.d(TAG, "setIsAdded(): Exit: ModuleID: " + this.getId() + ". Type: " + this.getType());
	}
	
	public boolean isAdded() {
		return this.isAdded;
	}
	
	public String getSubType() {
		if (data instanceof HtmlModuleData) {
			return ((HtmlModuleData) data).getSubType();
		}

		return null;
	}

	@Override
	public boolean equals(Object o) {
		boolean fRet = false;

		if (o == null) {
			fRet = false;
		} else if (!(o instanceof Module)) {
			fRet = false;
		} else {
			final Module other = (Module) o;
			fRet = getId() == other.getId() && getDuration() == other.getDuration() && getType().equals(other.getType())
					&& getArrivalOrder() == other.getArrivalOrder();
			// Bodies matter only when at least one side has one; then both must be non-null and
			// equal ignoring case.
			if (this.data.getHtmlBody() != null || other.data.getHtmlBody() != null) {
				fRet = fRet && this.data.getHtmlBody() != null && other.data.getHtmlBody() != null
						&& this.data.getHtmlBody().equalsIgnoreCase(other.data.getHtmlBody());
			}
		}

		return fRet;
	}

	@Override
	public int hashCode() {
		// The hash is computed on the first call and cached. A result of 0 is recomputed each
		// time, and later changes to arrival order or display time do not update it.
		if (hashCode == 0){
			int result = 17; //non zero prime number.

			result = result * 31 + getId();
			result = result * 31 + getDuration();
			result = result * 31 + getType().hashCode();
			result = result * 31 + getArrivalOrder();
			
			if (this.data.getHtmlBody() != null) {
				final String body = this.data.getHtmlBody();
				for (int i = 0; i < body.length(); i++) {
					// Upper-casing and then lower-casing each character folds case the way
					// equalsIgnoreCase does, so 'A' and 'a' both contribute 97 and equal bodies
					// hash alike.
					result = 31 * result + Character.toLowerCase(Character.toUpperCase(body.charAt(i)));
				}
			}
			
			hashCode = result;
		}
			
		return hashCode;
	}

	public boolean wasFlushed() {
		return this.wasFlushed;
	}
}
