// Stand-in for SQLlin's Table (maker's fork): the base of the generated table objects, naming the
// table and the serializer of its rows.
package com.ctrip.sqllin.dsl.sql

import kotlinx.serialization.KSerializer

abstract class Table<T>(val tableName: String) {
    abstract fun kSerializer(): KSerializer<T>
}
