// Stand-in for the cloud-game SDK's queue slot model: the slot states a queue event carries.
package com.alibaba.cloudgame.service.model;

public class CGSlotObj {
    public static final int STATE_WAITING = 1;
    public static final int STATE_DISPATCHEDG = 2;
    public static final int STATE__CANCEL = 3;
}
