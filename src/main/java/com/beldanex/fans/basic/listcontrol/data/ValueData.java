package com.beldanex.fans.basic.listcontrol.data;

/**
 * Base of the list rows: the row is its own payload and carries its nesting level and view type.
 */
public class ValueData implements IValue<ValueData> {
    protected int level;
    protected int type;

    @Override
    public ValueData getData() {
        return this;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }
}
