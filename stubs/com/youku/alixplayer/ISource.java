// Stand-in for the AliX player's ISource: a playable source with its url and duration.
package com.youku.alixplayer;

public interface ISource {
    double getDuration();

    String getUrl();
}
