package com.velnenor.trackidcommon.util;

import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.AuthData;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.UserApis;

/**
 * Manages the lifecycle of the {@link UserApis}.
 */
public class UserApiManager {

   /**
    * Writes go under userApisLock. isInitialized and getCurrentLanguage read without it.
    */
   private static UserApis userApis = null;
   private static String currentLanguage = null;
   private static final Object userApisLock=new Object();

   /**
    * Tries to initialize/update the {@link UserApis} model object which will be kept in cache until
    * it is invalidated.
    * @return true if we successfully could fetch the api or false if not.
    */
   public static final boolean initUserApis(){
      synchronized (userApisLock) {
         boolean success=false;

         ServerApis serverApis=ServerApiManager.getServerApis();
         if (serverApis != null) {
            Uri userUri=serverApis.getUri("application/com.sony.acr.user.profile+json");
            if (userUri != null) {
               // Access data is looked up by the profile URI string.
               AuthData auth=AuthenticationManager.getInstance().getAccessData(userUri.toString());
               ConfigManager confMgr=ConfigManager.getInstance();
               // Without a user id or config, this returns false and leaves the cached value and
               // language untouched.
               if (auth != null && !TextUtils.isEmpty(auth.user_id) && confMgr != null) {
                  // The language is recorded before the fetch, so it changes even if the fetch
                  // fails.
                  currentLanguage = confMgr.getUserLanguage();
                  // A failed fetch replaces the cache with null.
                  userApis = UserApis.fetch(serverApis.getUri("application/com.sony.acr.user.profile+json", "uid",
                        auth.user_id, "lang", currentLanguage));
                  if (userApis != null) {
                     success = true;
                  } else {
                     success = false;
                  }
               }
            }
         }

         return success;
      }
   }

   /**
    * Get the cached version of {@link UserApis} API links.
    * @param rel A relation type
    * @return Return the link with a given relation type.
    */
   public static Link getApiLinkWithRel(String rel){
      synchronized (userApisLock) {
         return (userApis != null && rel != null) ? userApis.getLinkWithRel(rel) : null;
      }
   }

   /**
    * Get the cached version of {@link UserApis} API links with and fill in the template
    * parameters if any present.
    * @param rel A relation type
    * @param paramsToFillInInUrl A variable length list of (key,value) that will be filled in any
    *                            url parameters that are expressed in the link href like
    *                            {key1}, {key2}, ..
    * @return Return the href as a {@link Uri} of the link with a given relation
    * type with the parameters matched against the template parameters.
    */
   public static Uri getApiLinkWithRel(String rel, String ... paramsToFillInInUrl){
      synchronized (userApisLock) {
         Uri uri = null;
         if (userApis != null && rel != null) {
            Link link = userApis.getLinkWithRel(rel);
            if (link != null && !TextUtils.isEmpty(link.href)) {
               // Fills {key} placeholders in the href from the key/value pairs.
               uri = Util.templateUri(link.href, paramsToFillInInUrl);
            }
         }
         return uri;
      }
   }

   /**
    * Invalidates the current cached version of {@link UserApis}.
    */
   public static void invalidateUserApis(){
      synchronized (userApisLock) {
         userApis=null;
      }
   }


   /**
    * Checks if we have a {@link UserApis} instance in cache.
    * @return true if it is initialized from cache or false if not
    */
   public static boolean isInitialized(){
      // Read outside the lock, so it may briefly lag a concurrent init or invalidate.
      return userApis!=null;
   }

   public static String getCurrentLanguage(){
      return currentLanguage;
   }


}
