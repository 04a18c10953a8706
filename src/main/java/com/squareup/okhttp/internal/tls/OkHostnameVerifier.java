package com.squareup.okhttp.internal.tls;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

/**
 * Verifies that the peer certificate of an SSL session matches a host name.
 */
public final class OkHostnameVerifier implements HostnameVerifier {
    /**
     * Has no state, so one shared instance serves all callers.
     */
    public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

    /**
     * Construction is closed off; callers share INSTANCE.
     */
    private OkHostnameVerifier() {
    }

    @Override
    public boolean verify(String host, SSLSession ssl) {
        try {
            // Only the first certificate, the peer's own, is checked. SSLPeerUnverifiedException
            // is an SSLException, so an unverified peer gives false.
            X509Certificate certificate = (X509Certificate) ssl.getPeerCertificates()[0];
            return verify(host, certificate);
        } catch (SSLException ignored) {
            return false;
        }
    }

    public boolean verify(String host, X509Certificate certificate) {
        // IP literals are matched against IP SANs only; names against DNS SANs or, failing those,
        // the CN.
        return verifyAsIpAddress(host)
                ? verifyIpAddress(host, certificate)
                : verifyHostName(host, certificate);
    }

    /**
     * Subject alternative name types.
     */
    private static final int ALT_DNS_NAME = 2;
    /**
     * In the X.509 GeneralName choice, 2 is dNSName and 7 is iPAddress.
     */
    private static final int ALT_IPA_NAME = 7;

    /**
     * Loosely matches IPv6 and IPv4 address literals.
     */
    private static final Pattern IP_ADDRESS = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    /**
     * Returns true if {@code host} is in IP address literal form.
     */
    static boolean verifyAsIpAddress(String host) {
        // Loose by design: any string with a colon matches, and so does "999.1".
        return IP_ADDRESS.matcher(host).matches();
    }

    /**
     * Returns true if {@code certificate} matches {@code ipAddress}.
     */
    private boolean verifyIpAddress(String ipAddress, X509Certificate certificate) {
        List<String> subjectAltNames = getSubjectAltNames(certificate, ALT_IPA_NAME);
        for (int i = 0, size = subjectAltNames.size(); i < size; i++) {
            // The comparison is on text, so two notations of the same IPv6 address do not match.
            if (ipAddress.equalsIgnoreCase(subjectAltNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if {@code certificate} matches {@code hostName}.
     */
    private boolean verifyHostName(String hostName, X509Certificate certificate) {
        // Locale.US keeps case folding independent of the device locale. matchesPattern compares
        // against this lowercased name.
        hostName = hostName.toLowerCase(Locale.US);
        boolean hasDns = false;
        List<String> subjectAltNames = getSubjectAltNames(certificate, ALT_DNS_NAME);
        for (int i = 0, size = subjectAltNames.size(); i < size; i++) {
            // Any DNS SAN sets this, even one that does not match, which rules out the CN below.
            hasDns = true;
            if (matchesPattern(hostName, subjectAltNames.get(i))) {
                return true;
            }
        }
        // The CN is used only when the certificate has no DNS SAN at all. A non-matching DNS SAN
        // rules it out.
        if (!hasDns) {
            X500Principal principal = certificate.getSubjectX500Principal();
            // fall back to the common name when there are no DNS names
            String cn = new DistinguishedNameParser(principal).find("cn");
            // A certificate with neither DNS SANs nor a CN matches no host name.
            if (cn != null) {
                return matchesPattern(hostName, cn);
            }
        }

        return false;
    }

    /**
     * Returns all IP and DNS subject alternative names (SANs) from
     * {@code certificate}.
     */
    public static List<String> allSubjectAltNames(X509Certificate certificate) {
        // IP SANs come first, then DNS SANs. Duplicates are kept.
        List<String> result = new ArrayList<>();
        result.addAll(getSubjectAltNames(certificate, ALT_IPA_NAME));
        result.addAll(getSubjectAltNames(certificate, ALT_DNS_NAME));
        return result;
    }

    /**
     * Returns a list of subject alternative names (SANs) from
     * {@code certificate} matching {@code type}.
     */
    private static List<String> getSubjectAltNames(X509Certificate certificate, int type) {
        List<String> result = new ArrayList<>();
        try {
            // Null here means the certificate has no SAN extension.
            Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (Object subjectAltName : subjectAltNames) {
                List<?> entry = (List<?>) subjectAltName;
                // Each entry is a [type, value] list. Short entries and null values are skipped.
                if (entry == null || entry.size() < 2) {
                    continue;
                }
                Integer altNameType = (Integer) entry.get(0);
                if (altNameType == null) {
                    continue;
                }
                // The Integer is unboxed, so values are compared, not references.
                if (altNameType == type) {
                    // For dNSName (2) and iPAddress (7) the value in the entry is a String.
                    String altName = (String) entry.get(1);
                    if (altName != null) {
                        result.add(altName);
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            // A certificate whose SANs cannot be parsed yields no names, so it matches nothing by
            // SAN.
            return Collections.emptyList();
        }
    }

    /*
     * Returns true if the hostName matches the pattern. The pattern may be
     * prefixed with *. which matches any single component of the hostName.
     * Only '*' is supported; '?' and other globbing characters in patterns are not supported.
     */
    private boolean matchesPattern(String hostName, String pattern) {
        // Rejects empty names, a leading dot and an empty last label such as "a.com..".
        if (hostName == null || hostName.length() == 0 || hostName.startsWith(".") || hostName.endsWith("..")) {
            return false; // Invalid domain name
        }
        if (pattern == null || pattern.length() == 0 || pattern.startsWith(".") || pattern.endsWith("..")) {
            return false; // Invalid pattern/domain name
        }

        // The trailing dot makes "a.com" and "a.com." compare equal.
        hostName = hostName.endsWith(".") ? hostName : hostName + '.'; // Canonicalize host name to fully qualified name
        pattern = pattern.endsWith(".") ? pattern : pattern + '.'; // and pattern

        // hostName is lowercased by the caller verifyHostName(); the pattern is lowercased here.
        pattern = pattern.toLowerCase(Locale.US);
        if (!pattern.contains("*")) {
            return hostName.equals(pattern); // Not a wildcard pattern, so do an exact match
        }

        // The length check stops "*.b.com." from matching "b.com.", which is one character
        // shorter.
        if (!pattern.startsWith("*.")                     // Wildcard pattern must start with *.
                || pattern.indexOf('*', 1) != -1          // Wildcard pattern must contain exactly one *.
                || hostName.length() < pattern.length()   // HostName must be at least as long as the pattern because asterisk has to
                || "*.".equals(pattern)) {                // represent as one or more characters. "*." is no valid use case.
            return false;
        }

        // For "*.b.com." the suffix is ".b.com.", with the leading dot kept, so "ab.com." cannot
        // match.
        String suffix = pattern.substring(1);
        if (!hostName.endsWith(suffix)) {
            return false; // HostName does not end with the wildcard
        }
        // "a.b.com." (8) minus ".b.com." (7) gives 1. The label before it, "a", holds no dot, so
        // it matches. For "x.a.b.com." the index is 3, and the dot at 1 makes it fail.
        int suffixStartIndexInHostName = hostName.length() - suffix.length();
        if (suffixStartIndexInHostName > 0) {
            // The wildcard covers exactly one label: "*.b.com" matches "a.b.com" but not
            // "x.a.b.com".
            int recentDotIndex = hostName.lastIndexOf('.', suffixStartIndexInHostName - 1);
            if (recentDotIndex != -1) {
                return false; // HostName should not contain another dot in the wildcard part
            }
        }

        return true;
    }
}
