// Stand-in for the SQLlin fork's CalcSerializer: marks a select whose rows are one aggregate value
// (COUNT, SUM), which the statement hands back as that value.
package com.ctrip.sqllin.dsl.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class CalcSerializer(way: String) : KSerializer<Any?> {
    override val descriptor = PrimitiveSerialDescriptor("Calc$way", PrimitiveKind.DOUBLE)
    override fun deserialize(decoder: Decoder): Any? = error("read by SelectStatement")
    override fun serialize(encoder: Encoder, value: Any?) = error("not written")
}
