package com.velnenor.acr.kadokawa;

import android.text.TextUtils;

import com.google.common.net.InternetDomainName;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validates a URL vs a base URL that restricts the allowed domains. The class is parametricable
 * accepting any domain, optionally allowing for subDomains and enforcing that the protocol is the same
 */
public class SameDomainUrlValidator implements UrlValidator {

    private static final String DOMAIN_PATTERN = "^(https?://)([^/?#]+)/.*";
    private static final String MAIN_DOMAIN_PATTERN = "^([^:]+)((?::\\d+)?)$";

    private Pattern mSubdomainHostnamePattern;

    private Pattern mExactHostnamePattern;

    /**
     * Creates a new instance of the validator with respect to the baseUrl.
     * Allows sub-domains and requires the same protocol.
     */
    public SameDomainUrlValidator(String baseUrl) {
        this(baseUrl, true, true);
    }

    /**
     * Creates a new instance of the validator with respect to the baseUrl.
     * @param baseUrl URL to restrict the domains
     * @param allowSubdomain if true, allows for any sub-domain
     * @param forceSameProtocol if true, checks that the protocol is the same.
     */
    public SameDomainUrlValidator(String baseUrl, boolean allowSubdomain, boolean forceSameProtocol) {

        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("Base URL must not be empty or null");
        }
        //1 get the protocol we are using

        baseUrl = baseUrl.toLowerCase(Locale.US);
        String mProtocol = getProtocol(baseUrl);


        //2 get the base domain
        String mDomain = getDomain(baseUrl);

        String mainDomain = getMainDomain(mDomain);

        if (forceSameProtocol) {
            mExactHostnamePattern = Pattern.compile("^" +
                    mProtocol +
                    Pattern.quote(mDomain) +
                    "/.*");
            if (allowSubdomain) {
                //allow for any subdomain as long as the protocol is correct
                mSubdomainHostnamePattern = Pattern.compile("^" + mProtocol + "([^/?#]+\\.)?"
                        + Pattern.quote(mainDomain) + "/.*");
            }
        } else {
            mExactHostnamePattern = Pattern.compile("^https?://" +
                    Pattern.quote(mDomain) +
                    "/.*");
            if (allowSubdomain) {
                //allow for any subdomain and any protocol (http and https)
                mSubdomainHostnamePattern = Pattern.compile("^https?://([^/?#]+\\.)?"
                        + Pattern.quote(mainDomain) + "/.*");
            }

        }
    }

    /**
     * Checks that the given URL is valid with respect to the creation parameters of the object.
     * @param urlToCheck URL to check
     * @return true if the URL passes the validation; false otherwise.
     */
    public boolean isValid(String urlToCheck) {

        boolean validUrl = false;
        if (mExactHostnamePattern != null && !TextUtils.isEmpty(urlToCheck)) {
            // Both the base URL and the checked URL are lowercased, so matching ignores case.
            Matcher matcher = mExactHostnamePattern.matcher(urlToCheck.toLowerCase(Locale.US));
            validUrl = matcher.matches();

            // The subdomain pattern is tried only when the exact host fails, and only if
            // allowSubdomain was set.
            if (!validUrl && mSubdomainHostnamePattern != null) {
                Matcher subDomainMatcher = mSubdomainHostnamePattern.matcher(urlToCheck.toLowerCase(Locale.US));
                validUrl = subDomainMatcher.matches();
            }
        }
        return validUrl;

    }

    private String getProtocol(String url) {
        String protocol = null;
        Pattern domainPattern = Pattern
                .compile(DOMAIN_PATTERN);
        Matcher matcher = domainPattern.matcher(url);
        if (matcher.matches()) {
            protocol = matcher.group(1);
        } else {
            // Retries with a trailing slash so base URLs without a path still give a protocol.
            matcher = domainPattern.matcher(url + "/");
            if (matcher.matches()) {
                protocol = matcher.group(1);
            }
        }
        return protocol;
    }

    private String getDomain(String url) {
        String domain = null;
        Pattern domainPattern = Pattern
                .compile(DOMAIN_PATTERN);
        Matcher matcher = domainPattern.matcher(url);
        if (matcher.matches()) {
            domain = matcher.group(2);
        } else {
            // Retries with a trailing slash so base URLs without a path still give a domain.
            matcher = domainPattern.matcher(url + "/");
            if (matcher.matches()) {
                domain = matcher.group(2);
            }
        }
        return domain;
    }

    private String getMainDomain(String domain) {
        String mainDomain = domain;
        Pattern domainPattern = Pattern
                .compile(MAIN_DOMAIN_PATTERN);
        Matcher matcher = domainPattern.matcher(domain);
        // The main domain is the registrable one, right below its public suffix (co.jp, com, ...),
        // with the port kept; a host under no public suffix, such as an IP address, stays whole.
        if (matcher.matches() && InternetDomainName.isValid(matcher.group(1))) {
            InternetDomainName host = InternetDomainName.from(matcher.group(1));
            if (host.isUnderPublicSuffix()) {
                mainDomain = host.topPrivateDomain() + matcher.group(2);
            }
        }
        return mainDomain;
    }
}
