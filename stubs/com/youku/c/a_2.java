// Stand-in for the Youku player's media player type (obfuscated name a_2, kept as the
// listener imports it): the player an error is reported for.
package com.youku.c;

public interface a_2 {
}
