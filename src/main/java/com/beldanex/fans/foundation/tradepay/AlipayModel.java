/*
 * Holds the item id that AlipayManager sends to fetch order info.
 */
package com.beldanex.fans.foundation.tradepay;

public class AlipayModel {
    public String itemId;
}
