// Stand-in for the InsightAR SDK's common part of 3D scene messages: the type and the sender's id.
package com.netease.insightar.entity.message;

abstract class Base3dEventMessage implements IAr3dEventMessage {
    private final int type;
    private final int id;

    Base3dEventMessage(int type, int id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public int type() {
        return type;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ", id=" + id + "}";
    }
}
