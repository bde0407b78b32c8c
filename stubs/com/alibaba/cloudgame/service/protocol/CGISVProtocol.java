// Stand-in for the cloud-game SDK's ISV protocol: input settings sent over the remote bus to the game.
package com.alibaba.cloudgame.service.protocol;

import com.alibaba.cloudgame.service.model.CGInputConfig;

public interface CGISVProtocol {
    void remoteBusSetInput(CGInputConfig config);
}
