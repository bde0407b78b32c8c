/*
 * Wire response message for one nearby road: an id, a name, a distance and a direction. Fields are
 * filled by tag through fillTagValue or copied from another instance, and equals and hashCode both
 * use exactly these four fields, with the hash cached after its first non-zero result.
 */
package com.alipay.mobilegeocoding.rpc.geo.resp;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 道路信息: a road near the point (id, name, distance to it, direction)
 */
public final class RoadPB extends Message
{

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String id;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String name;

    @ProtoField(tag = 3, type = Message.Datatype.DOUBLE)
    public Double distance;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String direction;

    public static final int TAG_ID = 1;
    public static final int TAG_NAME = 2;
    public static final int TAG_DISTANCE = 3;
    public static final int TAG_DIRECTION = 4;

    public RoadPB()
    {
    }

    /**
     * Same tag switch as the constants above; it returns this for chaining, ignores unknown tags
     * and throws ClassCastException on a value of the wrong class, such as a Float for distance.
     */
    public RoadPB fillTagValue(final int tag, final Object value)
    {
        switch (tag)
        {
            case TAG_ID:
                id = (String)value;
                break;
            case TAG_NAME:
                name = (String)value;
                break;
            case TAG_DISTANCE:
                distance = (Double)value;
                break;
            case TAG_DIRECTION:
                direction = (String)value;
                break;
        }
        return this;
    }

    public RoadPB(final RoadPB other)
    {
        super(other);
        // With a null source every field stays null.
        if (other == null) {
            return;
        }

        id = other.id;
        name = other.name;
        distance = other.distance;
        direction = other.direction;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof RoadPB))
        {
            return false;
        }
        RoadPB other = (RoadPB)obj;
        // equals(a, b) treats two nulls as equal, so two empty messages are equal.
        return equals(id, other.id)
               && equals(name, other.name)
               && equals(distance, other.distance)
               && equals(direction, other.direction);
    }

    @Override
    public int hashCode()
    {
        int hashCode = this.hashCode;
        // Zero means not yet computed, so the hash is recomputed whenever the fields hash to 0,
        // and fields changed after a non-zero result leave the cached value unchanged. With only
        // name "b" set, 98 becomes 98*37*37 = 134162.
        if (hashCode == 0)
        {
            hashCode = ((id != null) ? id.hashCode() : 0);
            hashCode = hashCode * 37 + ((name != null) ? name.hashCode() : 0);
            hashCode = hashCode * 37 + ((distance != null) ? distance.hashCode() : 0);
            hashCode = hashCode * 37 + ((direction != null) ? direction.hashCode() : 0);
            this.hashCode = hashCode;
        }
        return hashCode;
    }
}
