/*
 * Checks a URL host against a denied set and an allowed set, throwing for an empty host, a denied
 * host, or a host not in the allowed set.
 */
package com.beldanex.fans.router;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

class DomainManager {

    private Set<String> allowedDomains = new HashSet<String>();
    private Set<String> deniedDomains = new HashSet<String>();

    public void checkPermission(String domain) throws Exception {
        if (domain == null || domain.length()==0) {
            throw new InvalidParameterException();
        }
        // Denial is checked first, so a host in both sets is rejected as denied.
        if (deniedDomains.contains(domain)) {
            throw new DenniedUrlException();
        }
        if (!allowedDomains.contains(domain)) {
            throw new NotAllowedUrlException();
        }
    }

}
