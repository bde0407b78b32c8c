/*
 * Data for one share-grid entry: icon, label resource and type.
 */
package com.beldanex.fans.foundation.share;

public class ChannelModel {

    public int imageRes;
    //渠道对应的名称
    public int channel;
    //渠道类型
    public int shareType;

}
