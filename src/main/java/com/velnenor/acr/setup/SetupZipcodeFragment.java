/*
 * Collects a zip code during setup: the field starts from the code typed earlier or the one passed
 * in, a text watcher copies each edit into mCurrentZipcode and enables the next button only while
 * Settings accepts the code, and a valid code is written into the shared SetupData before moving
 * on. The watcher is built once in onCreate, attached in onResume and detached in onPause. The
 * instance is retained across rotation, so the typed value survives a configuration change.
 */
package com.velnenor.acr.setup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.velnenor.acr.R;
import com.velnenor.acr.settings.Settings;

/**
 * The fragment used to obtain the region zipcode.
 */
public class SetupZipcodeFragment extends SetupFragment {

    // Member variables //

    private String mCurrentZipcode;
    /**
     * Last accepted code. It starts as the bundle's "user-zipcode" entry and is updated each time
     * next succeeds, so a recreated view can show it again.
     */
    public String mOldZipCode = "";
    private EditText mEditText;
    private TextWatcher mTextWatcher;
    private SetupData mSetupData;

    // Factory //

    public static SetupZipcodeFragment newInstance(Bundle bundle, SetupData setupData) {
        SetupZipcodeFragment fragment = new SetupZipcodeFragment();
        // The "" default means a missing key gives an empty string rather than null; the bundle
        // itself must not be null.
        fragment.mOldZipCode = bundle.getString("user-zipcode", "");
        // The SetupData is shared with other setup steps; the next button writes the accepted zip
        // code into it.
        fragment.mSetupData = setupData;
        return fragment;
    }

    // Lifecycle //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Make sure the zip code is not lost when screen is rotated.
        setRetainInstance(true);

        // Only afterTextChanged does work: it copies the whole text and then re-checks whether the
        // next button should be enabled.
        mTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable editable) {
                mCurrentZipcode = editable.toString();
                determineUiEnabled();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setup_zipcode_fragment, null);
        Button prevButton = (Button) rootView.findViewById(R.id.setup_zipcode_prev_button);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireOnPrevious();
            }
        });
        Button nextButton = (Button) rootView.findViewById(R.id.setup_zipcode_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid code makes the click do nothing, so the flow never moves on without a
                // valid code.
                if (Settings.isZipCodeValid(mCurrentZipcode)) {
                    mSetupData.setZipCode(mCurrentZipcode);
                    // Keeping the accepted value here lets a later view fall back to it when
                    // mCurrentZipcode is empty.
                    mOldZipCode = mCurrentZipcode;
                    fireOnNext();
                }
            }
        });
        mEditText = (EditText) rootView.findViewById(R.id.setup_edit_zipcode);
        // A retained mCurrentZipcode wins over mOldZipCode. For example, on first display with
        // "user-zipcode" = "12345", both the field and mCurrentZipcode become "12345", so the
        // button check in onResume already sees a code.
        if (!TextUtils.isEmpty(mCurrentZipcode)) {
            mEditText.setText(mCurrentZipcode);
        } else {
            mCurrentZipcode = mOldZipCode;
            mEditText.setText(mOldZipCode);
        }

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    closeKeyboard();
                }
            }
        });

        return rootView;
    }

    /**
     * Hides the soft keyboard through the window token of the fragment's view, and does nothing
     * once that view is gone.
     */
    private void closeKeyboard() {
        if(getView() != null) {
            InputMethodManager imm =
                (InputMethodManager)getActivity().getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watcher is attached after onCreateView has set the initial text, so that setText
        // does not fire it; the explicit check below covers the initial state instead.
        mEditText.addTextChangedListener(mTextWatcher);
        // Set the correct state for the next button on resume.
        determineUiEnabled();
    }

    @Override
    public void onPause() {
        // Removing the watcher here pairs with the add in onResume; without it, each resume would
        // attach another copy.
        mEditText.removeTextChangedListener(mTextWatcher);
        super.onPause();
    }

    /**
     * Does nothing before the view exists or after it is gone. The button is looked up on each
     * call rather than kept in a field.
     */
    private void determineUiEnabled() {
        if (mEditText != null && getView() != null) {
            if (Settings.isZipCodeValid(mCurrentZipcode)) {
                getView().findViewById(R.id.setup_zipcode_next_button).setEnabled(true);
            } else {
                getView().findViewById(R.id.setup_zipcode_next_button).setEnabled(false);
            }
        }
    }

    // Overrides //

    @Override
    public int getNextStepInFlow() {
        // This screen always hands over to the provider page.
        return PROVIDER;
    }

    @Override
    public int getCurrentStepInFlow() {
        return ZIPCODE;
    }
}
