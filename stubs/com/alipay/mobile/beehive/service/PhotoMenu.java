// Stand-in for the mPaaS beehive photo menu entry: a menu item's title.
package com.alipay.mobile.beehive.service;

public class PhotoMenu {
    public String title;
}
