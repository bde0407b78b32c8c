// Stand-in for the Youku player SDK's play-info answer (the cloud's stream list for a vid); the stand-in player sends none.
package com.youku.playerservice.axp.playinfo;

public class PlayInfoResult {
}
