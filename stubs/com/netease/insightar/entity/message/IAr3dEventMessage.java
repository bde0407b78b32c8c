// Stand-in for the InsightAR SDK's 3D scene message: the message type the scene sent.
package com.netease.insightar.entity.message;

public interface IAr3dEventMessage {
    int type();
}
