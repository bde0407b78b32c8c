/*
 * Declares an empty type with no fields or methods.
 */
package com.beldanex.fans.biz.argallery;

public class FetchGalleryCommand {

}
