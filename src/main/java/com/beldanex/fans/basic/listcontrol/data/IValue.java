/*
 * Exposes a typed data payload plus settable integer level and type tags for list items.
 */
package com.beldanex.fans.basic.listcontrol.data;

public interface IValue<Value extends ValueData> {
    Value getData();
    void setLevel(int level);
    int getLevel();
    void setType(int type);
    int getType();
}
