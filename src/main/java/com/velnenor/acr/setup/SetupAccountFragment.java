/*
 * Runs the setup step where the user links a Facebook account, and requires a privacy consent tick
 * before the login button acts. A tap on the login button opens a Facebook session, or asks to log
 * out when already connected. Every session state change goes through statusCallback to
 * onSessionStateChange. That method acts only on new states: on an open session it starts user-API
 * setup in the background and requests the user's name. Once the name arrives, the page switches
 * to the connected view. Each lifecycle callback is forwarded to the UiLifecycleHelper, and three
 * small dialog fragments cover login failure, logout confirmation and missing consent.
 */
package com.velnenor.acr.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.R;
import com.velnenor.acr.login.LoginActivity;
import com.velnenor.trackidcommon.googleanalytics.GoogleAnalyticsHelper;
import com.velnenor.trackidcommon.util.FacebookHelper;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.UserApiManager;
import com.velnenor.trackidcommon.util.UserInteraction;
import com.velnenor.trackidcommon.util.Util;

import java.util.Arrays;

/**
 * "Setup: Log in to facebook" fragment.
 * ACR already saves the state of facebook connection, so accordingly sets the controls color and
 * captions
 */
public class SetupAccountFragment extends SetupFragment implements UiStateToggler.ObservedUiHolder,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Tag used by the warning logged in onClick when opening the session for read fails.
     */
    public static final String LOG_TAG = SetupAccountFragment.class.getSimpleName();

    /**
     * Bundle key under which onSaveInstanceState stores the consent checkbox state; onCreateView
     * reads it back.
     */
    private static final String EXTRA_CHECKBOX = "extra-checkbox";

    /**
     * Host activity captured in onCreate. It serves as the context for Settings, FacebookHelper
     * and the dialogs' fragment manager, so the view updaters check it for null.
     */
    private Activity mActivity;

    private TextView mFbLoginText;

    private CheckBox mPrivacyPolicyCheckBox;

    private Button mSkipLoginButton;

    private View mUserLoggedInContainer;

    private View mFacebookButtonView;

    private TextView mUserNameTextView;

    /**
     * Last session state seen by isSessionChanged. It starts null, so the first non-null state
     * always counts as a change.
     */
    private SessionState mPreviousSessionState;

    /**
     * Created in onCreate; every lifecycle callback below forwards to it so the Facebook session
     * follows the fragment.
     */
    private UiLifecycleHelper mUiHelper;

    /**
     * Looked up in the activity's layout, not the fragment's, and assigned only when
     * isNavigatingFromDrawer is true; otherwise it stays null.
     */
    private ImageView mSetupImage;

    private ImageView mSetupAccountImage;

    private LinearLayout mPrivacyPolicyContainer;

    /**
     * Holds the inflated view while getView() still returns null, which is the case during
     * onCreateView when the connected or not-connected view is first applied.
     */
    private View mRootView;

    /**
     * Shared by the UiLifecycleHelper and the open requests in onClick, so every route into a
     * session ends up in onSessionStateChange.
     */
    private Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    public static SetupAccountFragment newInstance(Bundle oldData, SetupData setupData) {
        SetupAccountFragment fragment = new SetupAccountFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();

        // The helper must exist and get its onCreate call before any forwarded lifecycle call; it
        // receives the saved state for the session.
        mUiHelper = new UiLifecycleHelper(getActivity(), statusCallback);
        mUiHelper.onCreate(savedInstanceState);
        // onPrepareOptionsMenu hides the log-out item, which this page replaces with its own button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root element are not applied
        // until the container attaches the view.
        View view = inflater.inflate(R.layout.setup_account_fragment, null);
        mRootView = view;

        mPrivacyPolicyContainer = (LinearLayout)view.findViewById(R.id.privacy_policy_container);
        mPrivacyPolicyCheckBox = (CheckBox)view.findViewById(R.id.checkbox_privacy_policy);
        mFacebookButtonView = view.findViewById(R.id.setup_fb_button);
        // The caption is found inside the button view by the shared button-text id, the same
        // lookup setButton performs.
        mFbLoginText = (TextView) mFacebookButtonView.findViewById(R.id.centered_icon_button_text);
        mUserNameTextView = (TextView)view.findViewById(R.id.setup_account_user_name);
        mSkipLoginButton = (Button)view.findViewById(R.id.setup_skip_login_button);
        mSetupAccountImage = (ImageView)view.findViewById(R.id.setup_account_image);
        mSetupAccountImage.setVisibility(View.VISIBLE);
        mUserLoggedInContainer = view.findViewById(R.id.setup_account_logged_in_container);
        TextView privacyPolicyTextView = ((TextView)view.findViewById(R.id.text_privacy_policy));
        // Html.fromHtml turns the markup in the string resource into spans, and LinkMovementMethod
        // makes any links in them respond to taps.
        Spanned privacyPolicyText = Html.fromHtml(
                getResources().getString(R.string.disclaimer_privacy_consent));
        privacyPolicyTextView.setText(privacyPolicyText);
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());


        if (mPrivacyPolicyCheckBox != null) {
            mPrivacyPolicyCheckBox.setOnCheckedChangeListener(this);
        }

        if (mFacebookButtonView != null) {
            mFacebookButtonView.setOnClickListener(this);
        }

        // Outside LoginActivity, the skip and previous buttons are wired up and the activity's
        // setup image is hidden. Inside LoginActivity both buttons are hidden and get no listener.
        if (isNavigatingFromDrawer()) {
            mSetupImage = (ImageView)getActivity().findViewById(R.id.setup_image);
            mSetupImage.setVisibility(View.GONE);
            mSkipLoginButton.setOnClickListener(this);
            ((Button)view.findViewById(R.id.setup_account_previous_button)).setOnClickListener(this);
        } else {
            mSkipLoginButton.setVisibility(View.GONE);
            ((Button)view.findViewById(R.id.setup_account_previous_button)).setVisibility(View.GONE);
        }

        // The connected view needs both the stored connected flag and an open active session. If
        // either is missing, the not-connected view is shown, which also clears the stored
        // Facebook data and the flag.
        Session activeSession = Session.getActiveSession();
        if (Settings.isFacebookConnected(mActivity)
                && activeSession != null && activeSession.isOpened()) {
            showConnectedView();
        } else {
            showNotConnectedView();
        }
        // The checkbox is restored only after the view is chosen, because showNotConnectedView
        // unticks it; in the reverse order the restored tick would be lost.
        if (savedInstanceState != null) {
            setChecked(savedInstanceState.getBoolean(EXTRA_CHECKBOX));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the current state of an opened, closed or just-created session to catch changes
        // that happened while paused. Other states, such as OPENING, are left to the callback.
        // isSessionChanged drops the replay if the state matches the last one seen.
        Session session = Session.getActiveSession();
        if (session != null
                && (session.isOpened() || session.isClosed() || session.getState() ==
                SessionState.CREATED)) {
            onSessionStateChange(session, session.getState(), null);
        }
        mUiHelper.onResume();
    }

    /**
     * True only while attached and hosted by an activity other than LoginActivity; the same
     * fragment inside LoginActivity yields false.
     */
    private boolean isNavigatingFromDrawer(){
        return isAdded() && getActivity().getComponentName() != null
                && !getActivity().getComponentName().getClassName().equals(LoginActivity.class.getName());
    }

    private void onSessionStateChange(Session session, SessionState state,
            Exception exception) {
        // A toast appears for any exception, even when the state itself is a repeat and the rest
        // of the method does nothing.
        if (exception != null) {
            Toast.makeText(getActivity(), getString(R.string.toast_could_not_log_in),
                    Toast.LENGTH_LONG).show();
        }
        if (isSessionChanged(session)) {
            // On an open session the view does not switch yet; showConnectedView runs from the
            // me-request callback once the user's name is known.
            if (session.isOpened()) {
                GoogleAnalyticsHelper.getInstance().trackScreenView("Facebook login confirmed");
                initializeUserApis();
                newFacebookMeRequest(session);
            } else if (mActivity != null && session.getState() == SessionState.CLOSED_LOGIN_FAILED) {
                if (!(exception instanceof FacebookOperationCanceledException)) {
                    LoginUnsuccessDialogFragment dialog = new LoginUnsuccessDialogFragment();
                    dialog.show(mActivity.getFragmentManager(), null);
                }

                // Close and clear the failed session
                session.closeAndClearTokenInformation();
                Session.setActiveSession(null);
            } else if (session.getState() == SessionState.CLOSED) {
                showNotConnectedView();
            } else if (session.getState() != SessionState.OPENING) {
                if (mPrivacyPolicyCheckBox!= null && !mPrivacyPolicyCheckBox.isChecked()) {
                    showNotConnectedView();
                }
            }
        }
    }

    /**
     * Records and reports a state only when it differs from the stored one. Example: OPENED
     * followed by the same OPENED replayed from onResume gives true, then false. A null session or
     * null state gives false and leaves the record unchanged.
     */
    private boolean isSessionChanged(Session session) {
        if (session != null) {
            SessionState newSessionState = session.getState();
            if (newSessionState != null && !newSessionState.equals(mPreviousSessionState)) {
                mPreviousSessionState = newSessionState;
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing unless attached with a known activity. Besides switching captions, colours and
     * containers, it deletes the saved Facebook user data and clears the connected flag, so
     * calling it changes stored state, not just the screen.
     */
    private void showNotConnectedView() {
        if (isAdded() && mActivity != null) {
            setButtonText(R.string.setup_skip_login);
            setButton(mFacebookButtonView, R.string.setup_account_facebook_login,
                    R.color.facebook_button_disabled_color);
            if (mFbLoginText != null) {
                mFbLoginText.setTextColor(getResources().getColor
                        (R.color.account_disabled_text_color));
            }
            setVisibility(mUserLoggedInContainer, View.GONE);
            setVisibility(mPrivacyPolicyContainer, View.VISIBLE);
            setChecked(false);
            FacebookHelper.clearUserData(mActivity);
            Settings.setFacebookConnected(mActivity, false);
            adjustLayoutForLowResolutionDevices(false);
        }
    }

    /**
     * Sets the skip button to the finish caption, shows the user's name and turns the Facebook
     * button into an enabled-coloured logout button.
     */
    private void showConnectedView() {
        if (isAdded() && mActivity != null) {
            setButtonText(R.string.setup_finish);
            setVisibility(mPrivacyPolicyContainer, View.GONE);
            setVisibility(mUserLoggedInContainer, View.VISIBLE);
            showUserName(FacebookHelper.getUserName());
            setButton(mFacebookButtonView, R.string.setup_account_logout,
                    R.color.facebook_button_color);
            if (mFbLoginText != null) {
                mFbLoginText.setTextColor(getResources().getColor(android.R.color.white));
            }
            adjustLayoutForLowResolutionDevices(true);
            // In drawer mode, swaps the activity-level setup image for the account image.
            if (isNavigatingFromDrawer()) {
                setVisibility(mSetupAccountImage, View.VISIBLE);
                setVisibility(mSetupImage, View.GONE);
            }
        }
    }

    private void setButtonText(int buttonText) {
        if (mSkipLoginButton != null) {
            mSkipLoginButton.setText(buttonText);
        }
    }

    private void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void setChecked(boolean checked) {
        if (mPrivacyPolicyCheckBox != null) {
            mPrivacyPolicyCheckBox.setChecked(checked);
        }
    }

    /**
     * A colorId of 0 keeps the current background. The Facebook button is set enabled only when
     * the consent checkbox is not visible; this method never disables it.
     */
    private void setButton(View buttonView, int textId, int colorId) {
        if (buttonView != null) {
            if (colorId != 0) {
                buttonView.setBackgroundResource(colorId);
            }
            TextView buttonTextView = (TextView)buttonView
                    .findViewById(R.id.centered_icon_button_text);
            if (buttonTextView != null) {
                buttonTextView.setText(textId);
            }
            if (buttonView.getId() == R.id.setup_fb_button &&
                    mPrivacyPolicyCheckBox != null &&
                    mPrivacyPolicyCheckBox.getVisibility() != View.VISIBLE) {
                buttonView.setEnabled(true);
            }
        }
    }

    /**
     * An empty name falls back to the stored account name. A non-empty name is stored only when
     * none is stored yet, so an existing stored name is not overwritten here. If both are empty,
     * the view shows empty text.
     */
    private void showUserName(String userName) {
        if (mUserNameTextView != null) {
            if (TextUtils.isEmpty(userName)) {
                userName = Settings.getAccountUserName(mActivity);
            }
            if (!TextUtils.isEmpty(userName) &&
                    TextUtils.isEmpty(Settings.getAccountUserName(mActivity))) {
                Settings.setAccountUserName(mActivity, userName);
            }
            mUserNameTextView.setText(userName);
            mUserNameTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tightens spacing only on screens at or below DisplayMetrics.DENSITY_HIGH that are not
     * flagged as tablets. The connected layout halves the margins; the not-connected layout, which
     * also shows the consent box, quarters most of them.
     */
    private void adjustLayoutForLowResolutionDevices(boolean fbConnected) {
        // getView() is null while onCreateView is still running, hence the fallback to the kept
        // root view.
        View view = getView() != null ? getView() : mRootView;
        Resources resources;
        if (getActivity() != null) {
            resources = getActivity().getResources();
        } else {
            resources = null;
        }

        if (view != null && resources != null) {
            int densityDpi = resources.getDisplayMetrics().densityDpi;
            boolean isTablet = resources.getBoolean(R.bool.is_tablet);

            if (densityDpi <= DisplayMetrics.DENSITY_HIGH && !isTablet) {
                View setupAccountContainer = view.findViewById(R.id.setup_account_container);
                int paddingTopPixels = resources
                        .getDimensionPixelSize(R.dimen.setup_main_frame_top_padding);
                int paddingVerticalPixels = resources
                        .getDimensionPixelSize(R.dimen.setup_margin);
                // Integer division truncates. Example: a 42px top padding becomes 21px when
                // connected and 10px when not.
                paddingTopPixels = fbConnected ? paddingTopPixels / 2 : paddingTopPixels / 4;
                setupAccountContainer.setPadding(paddingVerticalPixels, paddingTopPixels,
                        paddingVerticalPixels, 0);

                View titleTextView = view.findViewById(R.id.setup_account_title);
                ViewGroup.LayoutParams titleParams = titleTextView.getLayoutParams();
                int titleTopMarginPixels = resources
                        .getDimensionPixelSize(R.dimen.setup_title_top_margin);
                titleTopMarginPixels = fbConnected ? titleTopMarginPixels / 2 :
                        titleTopMarginPixels / 4;
                ((ViewGroup.MarginLayoutParams)titleParams)
                        .setMargins(0, titleTopMarginPixels, 0, 0);

                View descriptionTextView = view.findViewById(R.id.setup_account_text);
                ViewGroup.LayoutParams descriptionParams = descriptionTextView.getLayoutParams();
                int sectionMarginPixels = resources
                        .getDimensionPixelSize(R.dimen.setup_section_margin);
                int decsriptionTopMarginPixels = resources
                        .getDimensionPixelSize(R.dimen.setup_text_top_margin);
                sectionMarginPixels = fbConnected ? sectionMarginPixels / 2 :
                        sectionMarginPixels / 4;
                // The description's top margin stays full when connected and is halved otherwise,
                // while its bottom margin uses the reduced section margin.
                decsriptionTopMarginPixels =
                        fbConnected ? decsriptionTopMarginPixels :
                        decsriptionTopMarginPixels / 2;
                ((ViewGroup.MarginLayoutParams)descriptionParams)
                        .setMargins(0, decsriptionTopMarginPixels, 0, sectionMarginPixels);

                LinearLayout privacyPolicyContainer = (LinearLayout)view
                        .findViewById(R.id.privacy_policy_container);
                LinearLayout.LayoutParams ppParams = (LinearLayout.LayoutParams)privacyPolicyContainer
                        .getLayoutParams();
                // The consent container gets the same reduced bottom margin as the description,
                // even in the connected view where it is hidden.
                ppParams.setMargins(0, 0, 0, sectionMarginPixels);

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login screen reports back through this result, so the helper must receive
        // it to finish opening the session.
        mUiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void fireOnPrevious() {
        // In drawer mode, restores the activity's setup image that this page hid before handing
        // back to the previous step.
        if (isNavigatingFromDrawer()) {
            mSetupAccountImage.setVisibility(View.GONE);
            mSetupImage.setVisibility(View.VISIBLE);
        }
        super.fireOnPrevious();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hide the logout item from the options menu.
        MenuItem logoutItem = menu.findItem(R.id.menu_log_out);
        if (logoutItem != null) {
            logoutItem.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so the helper pauses with the fragment.
        mUiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded so the helper releases its session tracking.
        mUiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper saves its session data first; the consent tick is added for onCreateView to
        // restore.
        mUiHelper.onSaveInstanceState(outState);
        if (mPrivacyPolicyCheckBox != null) {
            outState.putBoolean(EXTRA_CHECKBOX, mPrivacyPolicyCheckBox.isChecked());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the kept root view so it is not held after the view hierarchy is gone.
        mRootView = null;
    }

    @Override
    public void setUiEnable(boolean enabled) {
    }

    @Override
    public int getNextStepInFlow() { return 0; }

    @Override
    public int getCurrentStepInFlow() { return ACCOUNT; }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setup_fb_button:
                View previousButton = getView().findViewById(R.id.setup_account_previous_button);
                if (!UserInteraction.getInstance().isAllowedToReact(previousButton)) {
                    return;
                }
                // The action proceeds when consent is ticked or when the consent container is
                // hidden, which is the case in the connected view. This lets a connected user log
                // out without ticking the box again.
                if ((mPrivacyPolicyCheckBox != null && mPrivacyPolicyCheckBox.isChecked())
                        || (mPrivacyPolicyContainer != null &&
                        mPrivacyPolicyContainer.getVisibility() != View.VISIBLE)) {
                    // Without a network connection the tap only shows a toast and no session is
                    // touched.
                    if (!Util.isOnline(getActivity())) {
                        Toast.makeText(getActivity(), getString(R.string.no_network_connection_available_title), Toast.LENGTH_LONG).show();
                        return;
                    }
                    GoogleAnalyticsHelper.getInstance().trackScreenView("Facebook login");
                    Session session = Session.getActiveSession();
                    // Creates and registers a Session when none is active, for example after a
                    // failed login cleared it.
                    if (session == null) {
                        session = new Session(mActivity);
                        Session.setActiveSession(session);
                    }
                    boolean facebookConnected = Settings.isFacebookConnected(mActivity);
                    // A connected user with an open session is asked to confirm logout instead of
                    // logging in again.
                    if (facebookConnected && session.isOpened()) {
                        new LogoutDialogFragment().show(mActivity.getFragmentManager(), null);
                        return;
                    } else if (!session.isOpened()) {
                        // Opens with only the public_profile permission. If the session refuses to
                        // open for read, the code falls back to openActiveSession with the login
                        // UI allowed.
                        try {
                            session.openForRead(new Session.OpenRequest(mActivity)
                                    .setCallback(statusCallback).setPermissions(
                                            Arrays.asList("public_profile")));
                        } catch (UnsupportedOperationException e) {
                            // The local and remote sessions are not in sync
                            Log.w(LOG_TAG, "The local and remote sessions are not in sync");
                            Session.openActiveSession(mActivity, true, statusCallback);
                        }
                    } else {
                        // An open session without the stored connected flag is opened again
                        // through openActiveSession, so the state flow still reaches
                        // onSessionStateChange.
                        Session.openActiveSession(mActivity, true, statusCallback);
                    }
                } else if (mPrivacyPolicyCheckBox != null && !mPrivacyPolicyCheckBox.isChecked()) {
                    // Consent is unticked and its container is visible, so the user is only
                    // reminded to accept the privacy terms.
                    new PrivacyPolicyDialogFragment().show(mActivity.getFragmentManager(), null);
                }
                break;
            case R.id.setup_account_previous_button:
                if(UserInteraction.getInstance().isAllowedToReact(view)){
                    fireOnPrevious();
                }
                break;
            case R.id.setup_skip_login_button:
                // Ends setup; the same button reads as skip or finish depending on which view is
                // shown.
                fireOnSetupDone();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only recolours the Facebook button to reflect consent; whether the tap proceeds is
        // decided in onClick.
        if (mFacebookButtonView != null && mFbLoginText != null) {
            if (isChecked) {
                mFacebookButtonView.setBackgroundResource(R.color.facebook_button_color);
                mFbLoginText.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                mFacebookButtonView.setBackgroundResource(R.color.facebook_button_disabled_color);
                mFbLoginText.setTextColor(getResources().getColor
                                (R.color.account_disabled_text_color));
            }
        }
    }

    /**
     * Informs the user that login failed; its only button dismisses it.
     */
    public static class LoginUnsuccessDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.setup_account_login_failed_dialog_title))
                    .setMessage(getString(R.string.setup_account_login_failed_dialog_text))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Asks the user to confirm logging out of Facebook.
     */
    public static class LogoutDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.setup_account_logout))
                    .setMessage(getString(R.string.setup_account_logout_confirm_text))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // On confirmation, clears the Facebook token and active session, stops
                            // the history database observer started after user-API setup, and
                            // invalidates the user APIs.
                            Session currentSession = Session.getActiveSession();
                            currentSession.closeAndClearTokenInformation();
                            Session.setActiveSession(null);
                            AcrApplication.getHistoryManager().stopDatabaseObserver();
                            UserApiManager.invalidateUserApis();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }

    /**
     * This dialog is shown to user, if user still has not confirmed all privacy protection statements.
     */
    public static class PrivacyPolicyDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.privacy_policy_dialog_title))
                    .setMessage(getString(R.string.privacy_policy_dialog_text))
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            return builder.create();
        }
    }

    /**
     * Makes a request to Facebook API for retrieving the user's name and id
     */
    private void newFacebookMeRequest(final Session session) {

        // Runs asynchronously. Only a user with a non-empty name sets the connected flag, stores
        // the name in Settings and FacebookHelper, and switches to the connected view; any other
        // result shows a toast and leaves the view unchanged.
        Request.newMeRequest(session, new Request.GraphUserCallback() {

            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (user != null && !TextUtils.isEmpty(user.getName())) {

                    Settings.setFacebookConnected(mActivity, true);
                    Settings.setAccountUserName(mActivity, user.getName());

                    // Save user ID and name
                    FacebookHelper.saveUserData(user.getId(), user.getName());
                    showConnectedView();
                } else {
                    Toast.makeText(mActivity.getApplicationContext(),
                            getString(R.string.toast_user_not_retrieved),
                            Toast.LENGTH_LONG).show();
                }
            }
        }).executeAsync();
    }

    /**
     * Starts a background thread to initialize User APIs if they have not been initialized before.
     */
    private void initializeUserApis() {

        // Skips starting a task when the user APIs are already set up.
        if (UserApiManager.isInitialized()) {
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            /**
             * Initializes User APIs on a background-thread.
             *
             * @param params Contextual parameters for this task
             *
             * @return true if the User APIs were initialized successfully
             */
            @Override
            protected Boolean doInBackground(Void... params) {
                // Checked again on the worker thread, since another task may have finished setup
                // after this one was queued.
                if (UserApiManager.isInitialized()) {
                    return true;
                } else {
                    return UserApiManager.initUserApis();
                }
            }

            /**
             * Invoked when doInBackground has been completed.
             *
             * @param result true if User APIs was successfully initialized or false if not
             */
            @Override
            protected void onPostExecute(Boolean result) {
                // Guards against a null result before unboxing. The history observer starts only
                // after a successful setup, and the logout dialog stops it again.
                if (result != null && result) {
                    // Notify ACR History Manager to start its observation of database change
                    AcrApplication.getHistoryManager().startDatabaseObserver();
                }
            }
        }.execute();
    }

}
