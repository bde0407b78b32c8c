// Stand-in for the mPaaS storage center's file categories: the folder each kind of file goes to.
package com.alipay.android.phone.mobilesdk.storagecenter;

public enum FileCategory {
    DOCUMENTS("documents"),
    IMAGES("images");

    private final String categoryName;

    FileCategory(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
