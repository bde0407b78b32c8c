/*
 * Integer codes for the three picture source choices.
 */
package com.beldanex.fans.biz.exhibition.selector;

public class Constant {
    public static final int CANCEL = 0;//取消
    public static final int CAMERA = 1;//拍照
    public static final int ALBUM = 2;//相册
}
