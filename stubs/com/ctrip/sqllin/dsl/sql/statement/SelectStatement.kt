// Stand-in for the SQLlin fork's SelectStatement: runs its SELECT when results are first read and
// decodes each row through the row type's serializer (an aggregate row is handed back as its value).
package com.ctrip.sqllin.dsl.sql.statement

import com.ctrip.sqllin.driver.DatabaseConnection
import com.ctrip.sqllin.dsl.serializers.CalcSerializer
import com.ctrip.sqllin.dsl.sql.clause.SelectClause
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

data class SelectStatement<T>(
    private val connection: DatabaseConnection,
    private val serializer: KSerializer<T>,
    private val tableName: String,
    private val clause: SelectClause?,
    private val isDistinct: Boolean,
    private val groupBy: String = "",
) {
    /**
     * The query runs on the first read of results, so rows written before that read are seen and
     * later writes are not. SQLlin instead runs the SELECT when the enclosing database block ends.
     */
    val results: List<T> by lazy {
        val sql = "SELECT ${if (isDistinct) "DISTINCT " else ""}${clause?.columns ?: "*"} FROM $tableName" +
            (clause?.tail ?: "") + groupBy + (clause?.orderTail ?: "")
        connection.query(sql, clause?.args ?: emptyList()).map { row ->
            @Suppress("UNCHECKED_CAST")
            if (serializer is CalcSerializer) row.values.firstOrNull() as T else serializer.deserialize(RowDecoder(row))
        }
    }
}

/** Column name to value of one entity, in the serializer's property order. */
fun <T> encodeRow(serializer: SerializationStrategy<T>, entity: T): Map<String, Any?> =
    RowEncoder().also { serializer.serialize(it, entity) }.values

private class RowEncoder : AbstractEncoder() {
    val values = LinkedHashMap<String, Any?>()
    private var name = ""
    override val serializersModule: SerializersModule = EmptySerializersModule()
    override fun encodeElement(descriptor: SerialDescriptor, index: Int): Boolean {
        name = descriptor.getElementName(index)
        return true
    }
    override fun encodeValue(value: Any) {
        values[name] = if (value is Boolean) (if (value) 1 else 0) else value
    }
    override fun encodeNull() {
        values[name] = null
    }
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) {
        values[name] = enumDescriptor.getElementName(index)
    }
}

private class RowDecoder(private val row: Map<String, Any?>) : AbstractDecoder() {
    private var index = -1
    private var name = ""
    override val serializersModule: SerializersModule = EmptySerializersModule()
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        while (++index < descriptor.elementsCount) {
            name = descriptor.getElementName(index)
            if (row.containsKey(name)) return index
        }
        return CompositeDecoder.DECODE_DONE
    }
    private fun value() = row[name]
    private fun number() = value() as Number
    override fun decodeNotNullMark() = value() != null
    override fun decodeNull(): Nothing? = null
    override fun decodeString() = value().toString()
    override fun decodeLong() = number().toLong()
    override fun decodeInt() = number().toInt()
    override fun decodeShort() = number().toShort()
    override fun decodeByte() = number().toByte()
    override fun decodeDouble() = number().toDouble()
    override fun decodeFloat() = number().toFloat()
    override fun decodeBoolean() = number().toInt() != 0
    override fun decodeEnum(enumDescriptor: SerialDescriptor) = enumDescriptor.getElementIndex(value().toString())
}
