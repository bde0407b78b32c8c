// Stand-in for the AliX player's Destructable: an object that frees its native side.
package com.youku.alixplayer.util;

public interface Destructable {
    void destruct();
}
