/*
 * Wire response message describing one road crossing by its two road names, a distance and a
 * direction. fillTagValue sets fields by tag number, the copy constructor duplicates another
 * instance, and equals and hashCode use exactly these four fields, with the hash cached in the
 * parent's hashCode field.
 */
package com.alipay.mobilegeocoding.rpc.geo.resp;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 路口信息: a crossing near the point (the two roads, distance to it, direction)
 */
public final class RoadInterPB extends Message
{

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String firstName;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String secondName;

    @ProtoField(tag = 3, type = Message.Datatype.DOUBLE)
    public Double distance;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String direction;

    public static final int TAG_FIRSTNAME = 1;
    public static final int TAG_SECONDNAME = 2;
    public static final int TAG_DISTANCE = 3;
    public static final int TAG_DIRECTION = 4;

    public RoadInterPB()
    {
    }

    public RoadInterPB fillTagValue(final int tag, final Object value)
    {
        switch (tag)
        {
            case TAG_FIRSTNAME:
                firstName = (String)value;
                break;
            case TAG_SECONDNAME:
                secondName = (String)value;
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

    public RoadInterPB(final RoadInterPB other)
    {
        super(other);
        // A null source leaves all four fields null; references are shared, which suits String and
        // Double since both are immutable.
        if (other == null) {
            return;
        }

        firstName = other.firstName;
        secondName = other.secondName;
        distance = other.distance;
        direction = other.direction;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof RoadInterPB))
        {
            return false;
        }
        RoadInterPB other = (RoadInterPB)obj;
        // Null-safe comparison of each field; distance goes through Double.equals, so 0.0 and -0.0
        // differ and NaN equals NaN.
        return equals(firstName, other.firstName)
               && equals(secondName, other.secondName)
               && equals(distance, other.distance)
               && equals(direction, other.direction);
    }

    @Override
    public int hashCode()
    {
        int hashCode = this.hashCode;
        // The hash is computed once and kept, so a field set afterwards does not change it. An
        // all-null message hashes to 0 and is recomputed on every call; with only firstName "a"
        // set, 97 becomes 97*37*37*37 = 4913341.
        if (hashCode == 0)
        {
            hashCode = ((firstName != null) ? firstName.hashCode() : 0);
            hashCode = hashCode * 37 + ((secondName != null) ? secondName.hashCode() : 0);
            hashCode = hashCode * 37 + ((distance != null) ? distance.hashCode() : 0);
            hashCode = hashCode * 37 + ((direction != null) ? direction.hashCode() : 0);
            this.hashCode = hashCode;
        }
        return hashCode;
    }
}
