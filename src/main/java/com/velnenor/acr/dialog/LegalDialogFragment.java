package com.velnenor.acr.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.velnenor.acr.R;
import com.velnenor.acr.settings.DisplayLegalActivity;
import com.velnenor.trackidcommon.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Shows the legal.html asset with its placeholders filled in. The built page and its language are
 * kept across recreation.
 */
public class LegalDialogFragment extends DialogFragment {

	private static final String UTF_8 = "utf-8";

	private static final String MIMETYPE_HTML = "text/html";

	private static final String IXDAVAN_PLACEHOLDER = "%GRACENOTEPLACEHOLDER%";
	
	private static final String LEGAL_URL = "legal.html";

	/**
	 * Each name is both an asset file and a placeholder "%Name%" in legal.html that is replaced by
	 * that file's text.
	 */
	private static final String[] OSS_LICENSE_LOCATIONS = new String[] {
		"AndroidOpenSourceProjectLicense",
		"JacksonLicense",
		"JerseyLicense",
		"JettisonLicense",
		"Twitter4jLicense",
	    "JsonLicense"
	};
	
    private static final String LOG_TAG = "TrackTV - " + LegalDialogFragment.class.getSimpleName();

	/**
	 * This String is used to store the language we used to generate the info we
	 * have stored in mSavedWebPageContent.
	 */
	private String mSavedLastLanguage;
	
	private String mSavedWebPageContent;

	private String mUserAgreement;

	private AssetManager mAssets;

	private AsyncTask<Void, Void, String> mWebpageContentLoader;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.legal_title);
		
        builder.setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }
        );
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.legal, null);
		final WebView webView = (WebView) view.findViewById(R.id.legal_webview);
		        
        if(webView != null) {
            // Shows the page text at 75 percent of its normal size.
            webView.getSettings().setTextZoom(75);
        }
		
		builder.setView(view);
				
		final AlertDialog dialog = builder.create();
		
		final String currentLanguage = Locale.getDefault().getLanguage();
		// Content is rebuilt when none exists yet, the language is null, or the language changed
		// since the last build.
		if(mSavedWebPageContent == null
		        || currentLanguage == null
		        || !currentLanguage.equals(mSavedLastLanguage)) {
		    // Load new webpage content if we never load any or locale has been updated
			mSavedLastLanguage = currentLanguage;
			mUserAgreement = getResources().getString(R.string.ixdavan_user_agreement);
			mAssets = getResources().getAssets();
		    // Kept in a field so onDetach can cancel it and loadTextFileData can check for
		    // cancellation.
		    // Assigned before execute(), since doInBackground reads it.
		    mWebpageContentLoader = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    return buildWebpageData();
                }
			    
                @Override
                protected void onPostExecute(String data) {
                    // Cached before display, so a dialog recreated later shows it without
                    // reloading.
                    mSavedWebPageContent = data;
                    if(webView != null) {
                        webView.loadDataWithBaseURL(null, data, MIMETYPE_HTML, UTF_8, null);
                    }
                }
			};
			mWebpageContentLoader.execute();
		} else if (webView != null) {
		    // Load saved webpage content
			webView.loadDataWithBaseURL(null, mSavedWebPageContent, MIMETYPE_HTML, UTF_8, null);
		}
		
		// Retaining the instance keeps the cached content, language and running task across
		// configuration changes.
		setRetainInstance(true);
		return dialog;
	}

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Keeps the retained dialog from being dismissed when the view is destroyed.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Assumes the host is DisplayLegalActivity. Dismissing the dialog also closes the activity
        // unless it is already finishing.
        DisplayLegalActivity activity = (DisplayLegalActivity) getActivity();
        if(activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
    
    /**
     * Builds the legal page from the asset data, inserting the Ixdavan
     * user agreement and the open source licenses.
     * 
     * @see #loadTextFileData(String)
     */
    private String buildWebpageData() {
        String htmlData = loadTextFileData(LEGAL_URL);
        // The user agreement string replaces its placeholder in the loaded legal page.
        String returnValue = htmlData.replace(IXDAVAN_PLACEHOLDER,
                mUserAgreement);
        
        for(int i = 0; i < OSS_LICENSE_LOCATIONS.length; ++i) {
            String currentLicense = loadTextFileData(OSS_LICENSE_LOCATIONS[i]);
            // A missing or unread license leaves its placeholder text in the page.
            if(!TextUtils.isEmpty(currentLicense)) {
                returnValue = returnValue
                        .replace("%" + OSS_LICENSE_LOCATIONS[i] + "%", currentLicense);
            }
        }
        return returnValue;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // cancel(false) does not interrupt a running read; it only makes later loadTextFileData
        // calls return empty strings.
        mWebpageContentLoader.cancel(false);
    }

    /**
     * This method load the text data from a specified asset file. Of course the
     * file needs to be a text file.
     * 
     * @param legalFileLocation The full path to the file (including file name)
     *        starting from the root of the assets.
     * @return The data in the file if the file can be found. Will return an
     *         empty string if the file could not be found in the specified
     *         location.
     */
    private String loadTextFileData(String legalFileLocation) {
        Log.d(LOG_TAG, "Reading asset at: " + legalFileLocation);
        // Stays empty when the task is cancelled or the asset cannot be opened. A read failure
        // partway keeps the lines read so far.
        StringBuilder buffer = new StringBuilder();
        
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        // Don't load anything if the calling AsyncTask has been cancelled. The assets were taken
        // while attached, since getResources() throws once the fragment is detached.
        if(mWebpageContentLoader != null && !mWebpageContentLoader.isCancelled()
                && mAssets != null) {
            try {
                is = mAssets.open(legalFileLocation);
                isr = new InputStreamReader(is, UTF_8);
                bufferedReader = new BufferedReader(isr);
                // Every line, including the last, is written back with "\n", so "\r\n" endings
                // become "\n".
                String nextLine = bufferedReader.readLine();
                while (nextLine != null) {
                    buffer.append(nextLine);
                    buffer.append("\n");
                    nextLine = bufferedReader.readLine();
                }
            } catch (IOException e) {
                Log.w(LOG_TAG, "Could not read file at " + legalFileLocation);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.w(LOG_TAG, "Could not close file at " + legalFileLocation, e);
                    }
                }

                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        Log.w(LOG_TAG, "Could not close file at " + legalFileLocation, e);
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        Log.d(LOG_TAG, "Done reading asset at: " + legalFileLocation);
        return buffer.toString();
    }
}
