/*
 * Checked exception Router.route throws when called off the main thread.
 */
package com.beldanex.fans.router;

public class RouteOnChildThreadException extends Exception {
}
