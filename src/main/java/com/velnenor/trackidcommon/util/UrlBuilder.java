package com.velnenor.trackidcommon.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

/**
 * Utility class for creating urls with parameters.
 *
 */
public class UrlBuilder {

   /**
    * A HashMap, so parameter order in the output is unspecified. A repeated name overwrites the
    * earlier value.
    */
   private HashMap<String, String> mParameters = null;

   private String mUrl = null;

   public UrlBuilder(String url) {
      if (TextUtils.isEmpty(url)) {
         throw new IllegalArgumentException("Input url must not be null or empty but was " + url);
      }
      mUrl = url;
      mParameters = new HashMap<String, String>();
   }

   /**
    * Add a parameter to the underlying url which will be added when returning the url using {@link #toString()}.
    * Values that are empty or null are discarded because parameters with no data should have been
    * left out
    * @param name name of the parameter
    * @param value value of the parameter
    */
   public void addParameter(String name, String value) {
      if (TextUtils.isEmpty(name)) {
         throw new IllegalArgumentException("Name is not allowed to be null or empty and was " + name);
      }
      // An empty value is dropped silently, and any earlier value for the name is kept.
      if (!TextUtils.isEmpty(value)) {
         mParameters.put(name, value);
      }
   }

   /**
    * Return the url with the query parameters appended.
    */
   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder(mUrl);
      if (mParameters.size() > 0) {
         boolean first = true;
         // we might or might not have query strings already appended in the mUrl string
         int index = mUrl.indexOf("?");
         if (index == -1) {
            sb.append('?');
            first = true;
         } else {
            if (!mUrl.endsWith("?")) {
               first = false;
            }
         }
         Set<String> keySet = mParameters.keySet();
         for (String key : keySet) {
            if (first) {
               first = false;
            } else {
               sb.append('&');
            }
            String value = mParameters.get(key);
            // Names and values are appended as given, without URL encoding.
            sb.append(key).append('=').append(value);
         }
      }
      return sb.toString();
   }
}
