package com.velnenor.trackidcommon.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import com.velnenor.trackidcommon.ConfigManager;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Nice helper class for all things SEN and perhaps a bit more.
 */
public class SENHelper {

    /**
     * Listen for status changes of logged statues
     */
    public interface LoggedInStatusListener {
        /**
         * Callback method invoked when the login status changes
         * @param isLoggedIn If user is logged in
         */
        public void loggedStatusChanged(boolean isLoggedIn);

        /**
         * Callback method that is invoked when the ticket from SEN expired and
         * the user need new one
         */
        public void ticketExpired();
    }

    /**
     * Callback to inform classes that logout have been done or cancelled
     */
    public interface LogoutCallback {
        void logoutDone();
        void logoutCancelled();
    }

    /**
     * The account ID for our Services
     */
    public static final String SERVICE_ID = "YOUR_SERVICE_ID";

    /**
     * Account type looked up in AccountManager to confirm a login.
     */
    public static final String SEN_ACCOUNT_TYPE = "com.sony.snei.np.android.account";

    /**
     * A ticket is due for renewal one day after it was stored.
     */
    private static final long ONE_DAY_IN_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Kept as a private copy; storeTicket and getTicket clone so callers cannot change it.
     */
    private byte[] mTicketData; // YAY, signed java bytes...
    private String mUsername; // short hand alias for the account username

    /**
     * Single background thread, so scheduled ticketExpired callbacks arrive off the caller's
     * thread.
     */
    private final ScheduledExecutorService mScheduler = Executors
            .newScheduledThreadPool(1);

    /**
     * Copy on write since mostly read operation will occur
     */
    private CopyOnWriteArrayList<LoggedInStatusListener> mStatusListeners;

    /**
     * Lazy initialize the Singleton class (Initialization on demand holder idiom)
     */
    private static class SingletonHolder {
        private static final SENHelper INSTANCE = new SENHelper();
    }

    private SENHelper() {
        mStatusListeners = new CopyOnWriteArrayList<>();
    }

    public static SENHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Will store the ticket for this session
     *
     * @param context
     * @param ticketData
     */
    public void storeTicket(Context context, byte[] ticketData) {
        // A null ticket keeps the previous one but still pushes the renewal time a day ahead.
        if (ticketData != null) {
            mTicketData = ticketData.clone();
        }

        storeNextTicketUpdateTime(context);
    }

    /**
     * Will return the ticket used in this session with SEN
     *
     * @return Ticket byte[]
     */
    public byte[] getTicket() {
        return mTicketData != null ? mTicketData.clone() : null;
    }

    /**
     * Checks if the user is logged in or not, will in the process also retrive the username
     * for faster access.
     *
     * @param context
     * @return True if we are logged in, else false
     */
    public boolean isLoggedIn(Context context) {
        boolean loggedIn = false;

        // A null ConfigManager counts as logged out.
        boolean isSENLoggedIn = false;
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager != null) {
            isSENLoggedIn = configManager.isLoggedInSEN();
        }

        if (isSENLoggedIn) {
            // Lets do just one last sanity check (even if it should never happen, we are lost if
            // it does)
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType(SENHelper.SEN_ACCOUNT_TYPE);
            // Exactly one account is required; zero or several clear the username and report
            // logged out.
            if (accounts != null && accounts.length == 1) {
                mUsername = accounts[0].name;
                loggedIn = true;
            } else {
                mUsername = null;
            }
        } else {
            mUsername = null;
        }

        return loggedIn;
    }

    /**
     * Get the current Base64 signed access token from SEN.
     *
     * @return
     */
    public String getAccessToken() {
        String acToken = null;

        byte[] ticket = getTicket();
        if (ticket != null) {
            // The SEN token is encoded with Base64.URL_SAFE
            acToken = Base64.encodeToString(ticket, Base64.URL_SAFE);
        }

        return acToken;
    }

    /**
     * Get the last seen username of the user
     *
     * @return User name, or null if not logged in
     */
    public String getUsername() {
        return mUsername;
    }

    /**
     * Set the login status to logged in
     *
     * @param context
     */
    public void setLoggedIn(Context context) {
        // Get access to the saved preferences
        ConfigManager configManager = ConfigManager.getInstance();
        // With no ConfigManager nothing is saved and listeners are not told.
        if (configManager != null) {
            // Save the preference as logged in
            configManager.setLoggedInSEN(true);

            // Lets do just one sanity check (even if it should never happen, we are lost if it
            // does)
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType(SENHelper.SEN_ACCOUNT_TYPE);
            // Listeners get true even when no single account is found and the username stays null.
            if (accounts != null && accounts.length == 1) {
                mUsername = accounts[0].name;
            } else {
                mUsername = null;
            }

            notifyStatusListeners(true);
        }
    }

    /**
     * Set the login status to logged out
     */
    public void setLoggedOut() {
        // Get access to the saved preferences
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager != null) {
            // Save the preference as logged out
            configManager.setLoggedInSEN(false);

            // Cleanup
            mUsername = null;
            // The stored expiration time is left in place; removeExpirationTime clears it
            // separately.
            mTicketData = null;

            notifyStatusListeners(false);
        }
    }

    /**
     * Add a status listener
     * @param listener Listener
     */
    public void addStatusListener(LoggedInStatusListener listener) {
        // The check keeps a listener from being registered, and so notified, twice.
        if (!mStatusListeners.contains(listener)) {
            mStatusListeners.add(listener);
        }
    }

    /**
     * Remove a status listener if it is existing
     * @param listener
     */
    public void removeStatusListener(LoggedInStatusListener listener) {
        mStatusListeners.remove(listener);
    }

    /**
     * Notify all listener about the information
     * @param isLoggedIn Status
     */
    private void notifyStatusListeners(boolean isLoggedIn) {
        // Iteration runs over a snapshot, so a listener may remove itself inside the callback.
        for (LoggedInStatusListener listener : mStatusListeners) {
            listener.loggedStatusChanged(isLoggedIn);
        }
    }

    /**
     * Calculate and preserve the next ticket renewal time
     * @param context
     */
    private void storeNextTicketUpdateTime(Context context) {

        // E.g. stored at t ms, renewal falls due at t + 86,400,000 ms.
        long nextTime = System.currentTimeMillis() + ONE_DAY_IN_MILLIS;

        Settings.setSharedPrefsLong(context, Settings.SETTING_SEN_TOKEN_EXPIRATION, nextTime);
        // Each store schedules another task; older tasks still run but fire only if the ticket has
        // expired by then.
        registerExpirationTask(context);
    }

    /**
     * Retrieves the time of the next ticket renewal
     * @param context
     * @return
     */
    private long getNextTicketUpdateTime(Context context) {

        return Settings.getSharedPrefsLong(context, Settings.SETTING_SEN_TOKEN_EXPIRATION);
    }

    /**
     * Register a runnable task that will be called when the ticket is expiring
     * @param context  Application context
     */
    public void registerExpirationTask(final Context context) {
        final long nextUpdate = getNextTicketUpdateTime(context);
        // 0 (never set) or -1 (null context) means no expiry, so nothing is scheduled.
        if (nextUpdate > 0) {
            long millisToNextTick = nextUpdate - System.currentTimeMillis();
            if (millisToNextTick > 0) {
                Runnable task = new Runnable() {

                    @Override
                    public void run() {
                        // Re-checked because the expiry may have been moved or removed after
                        // scheduling.
                        if (isTicketExpired(context)) {
                            for (LoggedInStatusListener listener : mStatusListeners) {
                                listener.ticketExpired();
                            }
                        }
                    }
                };

                if (mScheduler != null) {
                    mScheduler.schedule(task, millisToNextTick, TimeUnit.MILLISECONDS);
                }
            } else if (isTicketExpired(context)) {
                // Ticket is already expired
                for (LoggedInStatusListener listener : mStatusListeners) {
                    listener.ticketExpired();
                }
            }
        }
    }

    /**
     * Checks if current SEN ticked is still valid
     * @param context Application context
     * @return true if current time is after the ticket renewal time
     */
    public boolean isTicketExpired(Context context) {
        long currentTime = System.currentTimeMillis();
        long expirationTime = Settings.getSharedPrefsLong(context,
                Settings.SETTING_SEN_TOKEN_EXPIRATION);

        // Unset (0) or -1 is never expired; reaching the exact expiry time counts as expired.
        return expirationTime > 0 && currentTime >= expirationTime;
    }

    /**
     * Removes renewal time in the preference
     * @param context Application context
     */
    public void removeExpirationTime(Context context) {

        Settings.removePreference(context, Settings.SETTING_SEN_TOKEN_EXPIRATION);
    }
}
