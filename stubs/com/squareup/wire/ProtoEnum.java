// Stand-in for the maker's variant of the Wire runtime: an enum's number on the wire.
package com.squareup.wire;

public interface ProtoEnum {
    int getValue();
}
