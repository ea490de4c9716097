/*
 * Shows the terms from the app's assets in a WebView, inside a dialog that can be closed only with
 * its accept or decline button. Either button reports the choice to the target fragment's
 * onActivityResult with the target request code and then dismisses the dialog. A target fragment
 * must therefore be set before the dialog is shown.
 */
package com.velnenor.acr.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.velnenor.acr.R;

/**
 * Target Fragment must implement onActivityResult. It receives
 * RESULT_OK when the terms are accepted and RESULT_CANCELED otherwise.
 */
public class TermsDialogFragment extends DialogFragment
{
    /**
     * The android_asset path points the WebView at terms.html in the app's assets folder.
     */
    private static final String TERMS_URL = "file:///android_asset/terms.html";
    
    /**
     * Factory method to create a new instance of this class.
     * 
     * @return A new object of this class.
     */
    public static TermsDialogFragment newInstance() {
        TermsDialogFragment newDialog = new TermsDialogFragment();
        return newDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.terms_title);

        builder.setNegativeButton(R.string.terms_dontaccept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The result is called directly on the target, with no null check on
                        // getTargetFragment().
                        getTargetFragment().onActivityResult(
                                getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                        dismiss();
                    }
                }
        );

        builder.setPositiveButton(R.string.terms_accept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getTargetFragment().onActivityResult(
                                getTargetRequestCode(), Activity.RESULT_OK, null);
                        dismiss();
                    }
                }
        );

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.terms, null);
        WebView webView = (WebView) view.findViewById(R.id.terms_webview);
        webView.loadUrl(TERMS_URL);

        builder.setView(view);
                
        // Together with setCanceledOnTouchOutside(false) below, this stops the back key and taps
        // outside from closing the dialog. The dialog then ends only through a button, and the
        // target always gets a result.
        setCancelable(false);
        
        final AlertDialog dialog = builder.create();
        
        dialog.setCanceledOnTouchOutside(false);
        
        return dialog;
    }
}
