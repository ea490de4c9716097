package com.ixdavan.gnsdk.Manager;

import com.ixdavan.gnsdk.Manager.Android.GnApplicationContext;

import java.util.HashSet;
import java.util.Set;

import jni.manager.GnsdkErrors;

/**
 * Stand-in for the recognition SDK's manager (the SDK is a native library that no registry
 * serves). initialize keeps the licence exactly as given and judges it in no way: there is no
 * service here to check it against. Modules initialize only once the SDK is.
 */
public class GnSdk {

    private static final Object sLock = new Object();
    private static GnApplicationContext sContext;
    private static String sLicense;
    private static GnUser sDefaultUser;
    private static final Set<Class<?>> sModules = new HashSet<>();

    public static void initialize(GnApplicationContext context, String license, int licenseLength)
            throws GnException {
        if (context == null || license == null || licenseLength < 0 || licenseLength > license.length()) {
            GnException.Try(GnsdkErrors.SDKMGRERR_InvalidArg);
        }
        synchronized (sLock) {
            sContext = context;
            sLicense = license.substring(0, licenseLength);
        }
    }

    public static void setDefaultUser(GnUser user) throws GnException {
        synchronized (sLock) {
            if (sLicense == null) {
                GnException.Try(GnsdkErrors.SDKMGRERR_NotInited);
            }
            sDefaultUser = user;
        }
    }

    public static GnUser getDefaultUser() throws GnException {
        synchronized (sLock) {
            if (sDefaultUser == null) {
                GnException.Try(GnsdkErrors.SDKMGRERR_NotInited);
            }
            return sDefaultUser;
        }
    }

    /** Initializes a module (Acr, FpCache, Dsp, ...): fails until the SDK is initialized. */
    public static void initializeSDK(Object module) throws GnException {
        synchronized (sLock) {
            if (sLicense == null) {
                GnException.Try(GnsdkErrors.SDKMGRERR_NotInited);
            }
            sModules.add(module.getClass());
        }
    }

    public static String getProductVersion() {
        return "stand-in 1.0";
    }

    public static void shutdown() throws GnException {
        synchronized (sLock) {
            if (sLicense == null) {
                GnException.Try(GnsdkErrors.SDKMGRERR_NotInited);
            }
            sModules.clear();
            sDefaultUser = null;
            sLicense = null;
            sContext = null;
        }
    }
}
