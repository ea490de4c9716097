/*
 * Drives a multi-page setup flow in which each page is a SetupFragment keyed by an int page index,
 * which is also its fragment tag. onCreate restores any saved page, SetupData and navigation
 * stack, then starts a server init task. The pages are built only when onInitCompleted calls
 * continueStartup. Forward moves go through onNextSetupStep, which asks the current fragment for
 * the next index, and back moves through onBackPressed; both keep mNavigationStack in step with
 * the FragmentManager back stack. Losing connectivity hands off to NoNetworkActivity with the
 * state packed into the returning intent, and onSetupComplete commits SetupData to Settings and
 * finishes.
 */
package com.velnenor.acr.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.ApplicationInitializer;
import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.ServerApiFailActivity;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.settings.Settings;
import com.velnenor.acr.util.ChannelNamesUtils;
import com.velnenor.trackidcommon.googleanalytics.GoogleAnalyticsHelper;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Util;

import java.util.Stack;

public class SetupActivity extends MacaronActivity implements SetupFragment.SetupFragmentListener, ServerApiInitListener {
    private static final String LOG_TAG = "TrackTV - " + SetupActivity.class.getSimpleName();

    /**
     * Maps each page index to its fragment, filled by initFragments or rebuildFragments in
     * continueStartup; it stays empty until init completes, so getFragment returns null before
     * then.
     */
    private SparseArray<SetupFragment> mFragments = new SparseArray<SetupFragment>();
    private int mCurrentPage;
    /**
     * Set when state came from a SaveData; while mIsRecreating is false it makes continueStartup
     * replay the whole navigation stack.
     */
    private boolean isRestored;
    /**
     * True only when rebuilding from savedInstanceState, where the FragmentManager restores its
     * own back stack, so continueStartup neither replays nor pushes pages when the stack is
     * non-empty.
     */
    private boolean mIsRecreating;
    private SetupFragment mCurrentFragment;
    private SetupData mSetupData;
    /**
     * Page indices in visiting order with the shown page on top; each entry matches one back stack
     * transaction committed by switchFragment.
     */
    private Stack<Integer> mNavigationStack = new Stack<Integer>();
    private static final String FRAGMENT_RESTORE_KEY = "fragment.restore";
    /**
     * Static, so one task reference is shared by every instance of this activity; cancelAsyncTask
     * cancels and clears it.
     */
    private static ServerApiInitAsyncTask mInitTask;
    private Intent mReturnActivityIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the online check so the unconditional unregisterReceiver in onDestroy
        // has a matching registration, even when the offline branch finishes at once.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (Util.isOnline(this)) {
            setContentView(R.layout.setup_activity);
            // State sources in order of precedence: savedInstanceState wins; without it, extras
            // replace the retained object whenever any extras exist, even if they carry no
            // SaveData.
            SaveData save = (SaveData)getLastCustomNonConfigurationInstance();
            Bundle extras = getIntent().getExtras();
            if (savedInstanceState != null) {
                save = (SaveData)savedInstanceState.getParcelable(FRAGMENT_RESTORE_KEY);
                mIsRecreating = true;
            } else if (extras != null){
                save = (SaveData)extras.getParcelable(FRAGMENT_RESTORE_KEY);
            }

            if (save != null) {
                mSetupData = save.getSetupData();
                mCurrentPage = save.getPage();
                mNavigationStack = save.getNavigation();
                isRestored = true;
            }

            // The page UI stays hidden until this task reports back through onInitCompleted or
            // onInitResultReceived.
            mInitTask = new ServerApiInitAsyncTask((AcrApplication)getApplication(), this);
            mInitTask.execute();
            GoogleAnalyticsHelper.getInstance().trackActivityStart(this);
            // Optional intent to launch once setup completes; NoNetworkActivity and
            // ServerApiFailActivity receive the same key when this activity hands off to them.
            mReturnActivityIntent = (Intent)getIntent().getParcelableExtra("return-activity-intent");
            getActionBar().hide();
        } else {
            startNoNetworkActivity(false);
        }
    }

    /**
     * Launches the NoNetworkActivity and sends some data to it that it can pass back upon
     * return.
     * @param shouldReturnToSameState if there was a state you want to return to, such as being on
     * the 2nd page in the Setup flow, true, else false.
     */
    public void startNoNetworkActivity(boolean shouldReturnToSameState) {
        Intent intent = new Intent(this, NoNetworkActivity.class);
        Intent returningIntent = getIntent();
        // The state goes onto this activity's own intent, so when NoNetworkActivity relaunches it
        // the extras branch in onCreate picks the SaveData up again.
        if(shouldReturnToSameState) {
            returningIntent.putExtra(FRAGMENT_RESTORE_KEY, new SaveData(mCurrentPage, mSetupData, mNavigationStack));
        }
        intent.putExtra("return-activity-intent", returningIntent);
        startActivity(intent);
        finish();
    }

    /**
     * oldData carries the user's currently stored settings so pages can prefill and detect
     * changes, such as SetupCountryFragment comparing its old country code on Next.
     */
    private void continueStartup() {
        Bundle oldData = new Bundle();
        oldData.putString("user-country-code", Settings.getUserCountryCode(this));
        oldData.putString("user-provider-id", Settings.getUserProviderId(this));
        oldData.putString("user-zipcode", Settings.getUserZipCode(this));
        oldData.putString("user-selected-region-id", Settings.getUserSelectedRegionId(this));

        FragmentManager fm = getSupportFragmentManager();

        // No SetupData means a fresh start; otherwise state was restored, and fragments the
        // FragmentManager still holds are reused by tag.
        if (mSetupData == null) {
            // Skips the welcome page and starts at country once welcome was dismissed or
            // setup was done before.
            mCurrentPage = ((Settings.hasWelcomeScreenBeenDismissed(this) || Settings.isSetup(this)) ?
                    SetupFragment.COUNTRY : SetupFragment.WELCOME);
            mSetupData = new SetupData();
            initFragments(oldData);
        } else {
            rebuildFragments(oldData);
            mCurrentFragment = (SetupFragment) fm.findFragmentByTag(Integer.toString(
                    mCurrentPage));
        }

        // Replay case: each stacked page is committed again with isRecreating true, rebuilding the
        // back stack without pushing onto mNavigationStack. For a stack [1, 2, 4] this commits
        // three transactions and leaves the stack unchanged.
        if (isRestored && mNavigationStack != null && !mNavigationStack.isEmpty() && !mIsRecreating) {
            for (int index = 0; index < mNavigationStack.size(); index++) {
                switchFragment(mNavigationStack.get(index), false, true);

            }
            // The replay sets no current fragment: the page on top of the stack is the current one.
            mCurrentFragment = mFragments.get(mCurrentPage);
            isRestored = false;
        } else if (!mIsRecreating || mNavigationStack.isEmpty()) {
            switchFragment(mCurrentPage, false, false);
        }
        // Cleared so that later calls behave as a normal start.
        mIsRecreating = false;
    }

    /**
     * Reuses any page fragment the FragmentManager still holds under its index tag and creates
     * only the missing ones, so mFragments points at the instances actually attached.
     */
    private void rebuildFragments(Bundle oldData) {
        FragmentManager fm = getSupportFragmentManager();
        appendFragment(SetupFragment.WELCOME, oldData, fm);
        appendFragment(SetupFragment.COUNTRY, oldData, fm);
        appendFragment(SetupFragment.REGION, oldData, fm);
        appendFragment(SetupFragment.ZIPCODE, oldData, fm);
        appendFragment(SetupFragment.PROVIDER, oldData, fm);
        appendFragment(SetupFragment.ACCOUNT, oldData, fm);
    }

    private void appendFragment(int index, Bundle oldData, FragmentManager fm) {
        Fragment frag = fm.findFragmentByTag(Integer.toString(index));
        if(frag == null) {
            switch(index){
                case SetupFragment.WELCOME:
                    frag = SetupWelcomeFragment.newInstance();
                    break;
                case SetupFragment.COUNTRY:
                    frag = SetupCountryFragment.newInstance(oldData, mSetupData);
                    break;
                case SetupFragment.REGION:
                    frag = SetupRegionFragment.newInstance(oldData, mSetupData);
                    break;
                case SetupFragment.ZIPCODE:
                    frag = SetupZipcodeFragment.newInstance(oldData, mSetupData);
                    break;
                case SetupFragment.PROVIDER:
                    frag = SetupProviderFragment.newInstance(oldData, mSetupData);
                    break;
                case SetupFragment.ACCOUNT:
                    frag = SetupAccountFragment.newInstance(oldData, mSetupData);
                    break;
                // An unknown index leaves frag null, and that null is still appended below.
                default:
                    Log.w(LOG_TAG, "can not find this kind of fragment: index = " + index);
                    break;
            }
        }

        mFragments.append(index, (SetupFragment)frag);
    }

    /**
     * Creates fresh fragments for all six pages; WELCOME takes no arguments, while the other five
     * all receive oldData and the same mSetupData reference.
     */
    private void initFragments(Bundle oldData) {
        mFragments.append(SetupFragment.WELCOME, SetupWelcomeFragment.newInstance());
        mFragments.append(SetupFragment.COUNTRY,
                SetupCountryFragment.newInstance(oldData, mSetupData));
        mFragments.append(SetupFragment.REGION,
                SetupRegionFragment.newInstance(oldData, mSetupData));
        mFragments.append(SetupFragment.ZIPCODE,
                SetupZipcodeFragment.newInstance(oldData, mSetupData));
        mFragments.append(SetupFragment.PROVIDER,
                SetupProviderFragment.newInstance(oldData, mSetupData));
        mFragments.append(SetupFragment.ACCOUNT,
                SetupAccountFragment.newInstance(oldData, mSetupData));
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Carries the page, data and stack across a configuration change; onCreate reads them back
        // through getLastCustomNonConfigurationInstance.
        return new SaveData(mCurrentPage, mSetupData, mNavigationStack);
    }

    /**
     * Used by subfragments to access another setup fragment.
     * @param type the page index of the wanted fragment.
     * @return the Fragment specified by type, or null if there is none.
     */
    public Fragment getFragment(int type) {
        Fragment match = null;

        // Only the six page constants are matched; any other type returns null.
        switch (type) {
            case SetupFragment.WELCOME:
                match = mFragments.get(SetupFragment.WELCOME);
                break;
            case SetupFragment.COUNTRY:
                match = mFragments.get(SetupFragment.COUNTRY);
                break;
            case SetupFragment.REGION:
                match = mFragments.get(SetupFragment.REGION);
                break;
            case SetupFragment.ZIPCODE:
                match = mFragments.get(SetupFragment.ZIPCODE);
                break;
            case SetupFragment.PROVIDER:
                match = mFragments.get(SetupFragment.PROVIDER);
                break;
            case SetupFragment.ACCOUNT:
                match = mFragments.get(SetupFragment.ACCOUNT);
                break;
            default:
                break;
        }
        return match;
    }

    /**
     * Used by subfragments to allow the setup directive to move to the next fragment.
     */
    @Override
    public void onNextSetupStep(int callerPage) {
        // The flag is set before the caller check, so even an ignored or backward step marks setup
        // as in progress.
        Settings.setSetupInProgress(this, true);
        // Only the page being shown may advance the flow; a request from any other page is treated
        // as a back press. For example, a country page with several providers and gridSetupType
        // "region" yields REGION.
        if (mCurrentFragment != null && mCurrentPage == callerPage) {
            mCurrentPage = mCurrentFragment.getNextStepInFlow();
            switchFragment(mCurrentPage, true, false);
        } else {
            onBackPressed();
        }
    }

    /**
     * Used by subfragments to instruct the setup directive to move backwards.
     */
    @Override
    public void onPreviousSetupStep(int callerPage) {
        // Requests from pages other than the shown one are ignored.
        if (mCurrentPage == callerPage) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        int resultCode = 0;
        // With more than one page stacked, super.onBackPressed pops the FragmentManager back stack
        // and the matching index is popped here; for example, [1, 3] becomes [1] and page 1
        // becomes current. At the root page the activity finishes instead, returning RESULT_OK
        // only if setup was completed before.
        if (mNavigationStack.size() > 1) {
            ImageView setupImage = (ImageView) findViewById(R.id.setup_image);
            if (setupImage != null) {
                setupImage.setVisibility(View.VISIBLE);
            }
            super.onBackPressed();
            mNavigationStack.pop();
            mCurrentPage = mNavigationStack.lastElement();
            mCurrentFragment = mFragments.get(mCurrentPage);
        } else {
            resultCode = Settings.isSetup(this) ? RESULT_OK : RESULT_CANCELED;
            setResult(resultCode);
            if (!isFinishing()) {
                finish();
            }
        }
    }

    private void switchFragment(int fragmentIndex, boolean useAnimations, boolean isRecreating) {
        // Skipped while finishing or changing configuration; in that case neither the transaction
        // nor the stack push happens.
        if (!isFinishing() && !isChangingConfigurations()) {
            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();

            // A page already attached under its tag is not replaced, yet the transaction is still
            // committed with addToBackStack, so the back stack keeps one entry per stacked index.
            SetupFragment newFragment = (SetupFragment) fm.findFragmentByTag(Integer
                    .toString(fragmentIndex));
            if (newFragment == null) {
                newFragment = mFragments.get(fragmentIndex);

                // The account page is always shown without the slide animations.
                if (useAnimations && !(newFragment instanceof SetupAccountFragment)) {
                    ft.setCustomAnimations(R.animator.slide_in_right,
                            R.animator.slide_out_left,
                            R.animator.slide_in_left,
                            R.animator.slide_out_right);
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                }
                if (newFragment != null) {
                    ft.replace(R.id.setup_holder, newFragment, Integer.toString(fragmentIndex));
                }
            }
            ft.addToBackStack(null);

            // commitAllowingStateLoss lets this run after onSaveInstanceState, for example when
            // the init task reports late, without an IllegalStateException.
            ft.commitAllowingStateLoss();

            // During a replay the stack already holds this index, so it is not pushed twice;
            // continueStartup sets mCurrentFragment afterwards.
            if (!isRecreating) {
                mCurrentFragment = newFragment;
                mNavigationStack.push(fragmentIndex);
            }
        }
    }

    /**
     * Used by subfragments to signal the setup is complete.
     */
    @Override
    public void onSetupComplete() {
        AcrApplication application = (AcrApplication)getApplication();
        if (application != null) {
            application.setTeleportAndKadokawaSetting();
        }

        // Clears the flag set by onNextSetupStep, then writes the collected SetupData into
        // Settings.
        Settings.setSetupInProgress(this, false);
        mSetupData.commitToSettings(this);
        ChannelNamesUtils.getInstance().prepare(getApplicationContext());
        setResult(RESULT_OK);
        if (!isFinishing()) {

            // Launches the screen passed in through the return-activity-intent extra, when there
            // is one.
            if(mReturnActivityIntent != null) {
                startActivity(mReturnActivityIntent);
            }

            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate, where its presence also sets mIsRecreating.
        outState.putParcelable(FRAGMENT_RESTORE_KEY,
                new SaveData(mCurrentPage, mSetupData, mNavigationStack));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the task start and receiver registration in onCreate.
        cancelAsyncTask();
        unregisterReceiver(mNetworkReceiver);
        super.onDestroy();
    }

    private void cancelAsyncTask() {
        if (mInitTask != null) {
            mInitTask.cancel(true);
            mInitTask = null;
        }
    }

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an explicit no-connectivity broadcast triggers the hand-off; the current page,
            // data and stack go along so the flow can resume where it left off.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) && !isFinishing()) {
                startNoNetworkActivity(true);
            }
        }
    };

    @Override
    public void onInitResultReceived(ApplicationInitializer.InitializationResult result) {
        AcrApplication app = (AcrApplication) getApplication();
        // PromoteUpdate only shows a prompt and keeps the activity open. ForceUpdate and
        // UnexpectedError finish it; UnexpectedError first hands this activity's intent to
        // ServerApiFailActivity. Any other result changes nothing here.
        if (result == ApplicationInitializer.InitializationResult.PromoteUpdate) {
            app.showPromoteUpdate(this);
            cancelAsyncTask();
        } else if (result == ApplicationInitializer.InitializationResult.ForceUpdate) {
            app.showForceUpdate(this);
            cancelAsyncTask();
            finish();
        } else if (result == ApplicationInitializer.InitializationResult.UnexpectedError) {
            Intent intent = new Intent(this, ServerApiFailActivity.class);
            intent.putExtra("return-activity-intent", this.getIntent());
            startActivity(intent);
            cancelAsyncTask();
            finish();
        }
    }

    @Override
    public void onInitCompleted() {
        // Reveals the setup screen and hides the progress bar before building the pages; views
        // missing from the layout are skipped.
        LinearLayout linearLayout = ((LinearLayout)findViewById(R.id.setup_screen));
        ProgressBar progressBar = ((ProgressBar)findViewById(R.id.setup_progressbar));
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        continueStartup();
    }
}
