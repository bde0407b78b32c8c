// Stand-in for mPaaS's repackaged ORMLite: the column types a field may name.
package com.alibaba.j256.ormlite.field;

public enum DataType {
    UNKNOWN, STRING, LONG, INTEGER, BOOLEAN, DOUBLE
}
