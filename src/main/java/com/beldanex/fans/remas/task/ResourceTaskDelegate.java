/*
 * Declares an empty class with no fields or methods.
 */
package com.beldanex.fans.remas.task;

public class ResourceTaskDelegate {
}
