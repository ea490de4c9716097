/*
 * Finds a customer ID for the app by trying three sources in order. The first is a customization
 * settings stream served by a content provider for this package. The second is the same provider
 * for a fixed legacy package name, and the last is the customer_id string resource. Each provider
 * stream is parsed as XML by the inner handler, which writes straight into the customerID field.
 * The constructor does the lookup once and falls back to DEFAULT_VALUE if the field is still null.
 */
package com.velnenor.trackidcommon.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.velnenor.trackid_common.R;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.xml.sax.Attributes;

public class CustomerIDHelper {
    private static final String TAG = CustomerIDHelper.class.getSimpleName();
    private static final String LEGACY_APP_ID = "com.sonyericsson.trackid3.client";

    public static final String DEFAULT_VALUE = "-1";

    private Context context;
    /**
     * Written by CustomizedSettingsParser as a side effect of parsing, not by a return value.
     */
    private String customerID;

    public CustomerIDHelper(Context context) {
        this.context = context;
        findCustomerID();

        if (customerID == null) {
            customerID = DEFAULT_VALUE;
        }
    }

    private void findCustomerID() {
        String appID = context.getApplicationInfo().packageName;
        Uri customizationURI = Uri.parse("content://com.sonyericsson.provider.customization/" +
                "settings/" + appID);

        ContentResolver contentResolver = context.getContentResolver();
        CustomizedSettingsParser parser;
        InputStream is;
        try {
            is = contentResolver.openInputStream(customizationURI);
            parser = new CustomizedSettingsParser();
            // A parse that finds no setting element leaves customerID null, which sends the lookup
            // on to the legacy source.
            parser.parse(is);
        } catch (FileNotFoundException e) {
            // Fails when not customized
            log("Not a customized phone. Setting customerid to: -1");
        } catch (Exception e) {
            log("Exception finding customer ID : " + e.toString());
        }

        //Find TrackID specific customization, but still use all the other Customization(browser/
        //character etc).
        if (customerID == null || customerID.equals(DEFAULT_VALUE)) {
            // Reached when the first lookup left the field null or equal to DEFAULT_VALUE, so a
            // provider value of -1 also falls through to here.
            appID = LEGACY_APP_ID;
            customizationURI = Uri.parse("content://com.sonyericsson.provider.customization/" +
                    "settings/" + appID);
            ContentResolver tidContentResolver = context.getContentResolver();
            InputStream inputStream;
            try {
                inputStream = tidContentResolver.openInputStream(customizationURI);
                parser = new CustomizedSettingsParser();
                parser.parse(inputStream);
            } catch (FileNotFoundException e) {
                // Fails when not customized
                log("Not a customized phone. Setting customerid to: -1");
            } catch (Exception e) {
                log("Exception finding customer ID : " + e.toString());
            }
        }

        // The resource value overwrites customerID whenever neither provider produced a usable
        // one.
        if (customerID == null || customerID.equals(DEFAULT_VALUE)) {
            log("Reading customerid value from R.string.customer_id: " +
                    context.getString(R.string.customer_id));
            customerID = context.getString(R.string.customer_id);
        }
    }

    public String getCustomerID() {
        return customerID;
    }

    private void log(String s) {
        Log.d(TAG, s);
    }

    private class CustomizedSettingsParser extends XmlHandler {

        @Override
        protected void startElement(String localName, Attributes attributes) {
            // Not interested in all elements, just the setting element.
        }

        @Override
        protected void endElement(String localName, String element) {
            // Each closing setting element overwrites customerID, so if a document holds several,
            // the last one wins.
            if (localName.equals("setting")) {
                customerID = element;
                log("Setting customerid to: " + customerID);
            }
        }
    }
}
