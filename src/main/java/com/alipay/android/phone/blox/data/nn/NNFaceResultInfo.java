/*
 * Wraps an array of NNFaceItem as the face result list.
 */
package com.alipay.android.phone.blox.data.nn;

import com.alipay.android.phone.blox.framework.InvokeByNative;

import java.util.Arrays;
import java.util.List;

public class NNFaceResultInfo {

    public List<NNFaceItem> items;

    @InvokeByNative
    public NNFaceResultInfo() {

    }

    @InvokeByNative
    public void setItems(Object result) {
        // Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
        // UnsupportedOperationException; any other type leaves items unchanged.
        if (result instanceof NNFaceItem[]) {
            items = Arrays.asList((NNFaceItem[]) result);
        }
    }

}
