/*
 * Declares two int type constants, 2000 and 3000, on an interface.
 */
package com.beldanex.fans.foundation.share;

public interface Share {
    int TYPE_DOWNLOAD = 2000;
    int TYPE_DISCOVERY = 3000;
}
