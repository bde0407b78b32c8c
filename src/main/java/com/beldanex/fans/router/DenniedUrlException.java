/*
 * Checked exception DomainManager throws when a host is in its denied set.
 */
package com.beldanex.fans.router;

public class DenniedUrlException extends Exception {
}
