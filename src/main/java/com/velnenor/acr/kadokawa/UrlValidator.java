package com.velnenor.acr.kadokawa;

/**
 * Any validator to check the given URL. The interpretation of validation is left to the implementations
 */
public interface UrlValidator {
    /**
     * Checks if the given URL fulfills the conditions imposed by the implementation
     * @param address URL to check
     * @return true if valid, false otherwise
     */
    boolean isValid(String address);
}
