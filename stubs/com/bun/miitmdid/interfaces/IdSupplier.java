// Stand-in for the MSA OAID SDK's identifier supplier: what the SDK hands its listener.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();
}
