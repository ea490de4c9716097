package com.velnenor.acr.kadokawa;

import com.velnenor.trackidcommon.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Validator that is made up of a set of internal validators
 * If <b>one</b> of the internal validators agrees with the URL, the method will return TRUE.
 */
public class CompoundUrlValidator implements UrlValidator {

    private List<UrlValidator> mValidators = new ArrayList<>();

    public void addValidator(UrlValidator validator) {
        mValidators.add(validator);
    }

    @Override
    public boolean isValid(String urlToCheck) {
        // With no validators, every URL is rejected.
        if (!ListUtils.isEmpty(mValidators)) {
            for (UrlValidator validator : mValidators) {
                // Validators are tried in insertion order; the first one that accepts ends the
                // check.
                if (validator.isValid(urlToCheck)) {
                    return true;
                }
            }
        }
        return false;
    }
}
