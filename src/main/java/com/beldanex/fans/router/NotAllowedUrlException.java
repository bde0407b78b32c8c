/*
 * Checked exception DomainManager throws when a host is absent from its allowed set.
 */
package com.beldanex.fans.router;

public class NotAllowedUrlException extends Exception {
}
