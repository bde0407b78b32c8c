// Stand-in for the Youku player SDK's play definitions: the network type the player fetches with.
package com.youku.playerservice.axp.axpinterface;

public class PlayDefinition {
    public enum NetworkType {
        HTTP, HTTPS
    }
}
