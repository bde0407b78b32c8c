/*
 * Enumerates fixed file categories, each bound to a lowercase name that getCategoryName returns
 * unchanged.
 */
package com.beldanex.fans.biz.photo.avatar;

public enum FileCategory {

	IMAGES("images"),

	VIDEOS("videos"),

	AUDIOS("audios"),

	DOCUMENTS("documents"),

	PREFERENCES("preferences"),

	DATABASE("database"),

	LIBRARY("library"),

	TMP("tmp");

	private final String mCategoryName;

	private FileCategory(String n) {

		mCategoryName = n;

	}

	public String getCategoryName() {

		return mCategoryName;

	}
}
