/*
 * Embeds one tag/value pair as an XMP packet into a JPEG or an ISO media video file in place, and
 * reports start, success and error events with elapsed milliseconds. Both writers build the packet
 * with buildXmpPacket and write a rewritten copy to "<path>.tmp". They then delete the original
 * and rename the copy onto its path. Any exception along the way is caught by runCatching, logged,
 * and reported as an error event carrying its message. Nothing is thrown to the caller.
 */
package com.beldanex.fans.remas.util

import androidx.annotation.WorkerThread
import com.beldanex.fans.util.logDebug
import com.coremedia.iso.IsoFile
import com.coremedia.iso.boxes.UserBox
import com.mpaas.mas.adapter.api.MPLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import kotlin.jvm.JvmStatic
import org.apache.commons.imaging.formats.jpeg.xmp.JpegXmpRewriter

object MediaMetaDataUtils {
    private const val TAG = "MediaMetaDataUtils"

    @JvmStatic
    @WorkerThread
    fun writeImageXmp(path: String, tag: String, value: String) {
        // Elapsed time for the success or error event is measured from here, while the start event
        // always reports 0.
        val startTime = System.currentTimeMillis()
        reportImageEvent("start", 0)
        runCatching {
            val xmpPacket = buildXmpPacket(tag, value)
            val imageFile = File(path)
            // The temporary copy sits beside the original, so the final rename stays within one
            // directory.
            val tempFile = File("$path.tmp")

            try {
                FileOutputStream(tempFile).use { fileOutputStream ->
                    JpegXmpRewriter().updateXmpXml(imageFile, fileOutputStream, xmpPacket)
                }
            } catch (e: Exception) {
                tempFile.delete()
                throw e
            }

            // Deleting first frees the original path for the rename. If the rename then fails, the
            // content survives only in the .tmp file and an error event is reported.
            if (!imageFile.delete()) throw IOException("original file delete error")

            if (!tempFile.renameTo(imageFile)) throw IOException("temp file rename errro")
        }.onFailure {
            logDebug(TAG, "write xmp error: ${it.message}")
            reportImageEvent("error", System.currentTimeMillis() - startTime, it.message)
        }.onSuccess {
            reportImageEvent("success", System.currentTimeMillis() - startTime)
        }
    }

    @JvmStatic
    @WorkerThread
    fun writeVideoXmp(path: String, tag: String, value: String) {
        val startTime = System.currentTimeMillis()
        reportVideoEvent("start", 0)
        runCatching {
            val xmpPacket = buildXmpPacket(tag, value)
            val videoFile = File(path)
            val tempVideoFile = File("$path.tmp")


            // Parses the existing video so its boxes can be written out again with the XMP box
            // added.
            val isoFile = IsoFile(path)
            try {

                // The uuid bytes become the user type of the box, and the packet is stored as UTF-8
                // payload.
                val xmpBox = XmpBox(HexUtils.hexToBytes("BE7ACFCB97A942E89C71999491E3AFAC"))
                xmpBox.data = xmpPacket.toByteArray(Charset.forName("UTF-8"))
                isoFile.addBox(xmpBox)

                FileOutputStream(tempVideoFile).use { fileOutputStream ->
                    val fileChannel = fileOutputStream.channel

                    // Serializes every box of the parsed file, including the added one, into the temporary
                    // file.
                    isoFile.getBox(fileChannel)

                    fileChannel.close()
                }
            } finally {
                // The parsed file still refers to the original, so it is closed before that file is
                // deleted.
                isoFile.close()
            }

            if (!videoFile.delete()) throw IOException("original file delete error")

            if (!tempVideoFile.renameTo(videoFile)) throw IOException("temp file rename error")

        }.onFailure {
            logDebug(TAG, "write xmp error: ${it.message}")
            reportVideoEvent("error", System.currentTimeMillis() - startTime, it.message)
        }.onSuccess {
            reportVideoEvent("success", System.currentTimeMillis() - startTime)
        }
    }

    /**
     * Uppercases the key and uses it as both the namespace prefix and the property name, so key
     * "src" yields prefix SRC. The value is passed through XmlEscaper.escape before being placed
     * in the attribute.
     */
    fun buildXmpPacket(key: String, value: String): String {
        val escapedValue = XmlEscaper.escape(value)
        val tag = key.uppercase()
        val ns = "\n        xmlns:$tag=\"http://vendor.example/$tag/1.0/\""
        val itemNode = "\n        $tag:$tag=\"$escapedValue\"/>"

        return "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n" +
            "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\" x:xmptk=\"XMP Core 6.1.11\">\n" +
            "  <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n    <rdf:Description rdf:about=\"\"$ns$itemNode\n" +
            "    </rdf:RDF>\n" +
            "  </x:xmpmeta>\n" +
            "<?xpacket end=\"w\"?>"
    }

    /**
     * All parameters are sent as strings: timeCost 1500 becomes "1500", and a null msg becomes "".
     */
    fun reportEvent(type: String, stage: String, timeCost: Long, msg: String?) {
        val params = mapOf("type" to type, "stage" to stage, "tc" to timeCost.toString(), "msg" to (msg ?: ""))
        logDebug(TAG, "params:$params")
        MPLogger.event("aigc_xmp", "fensili", params)
    }

    fun reportImageEvent(stage: String, timeCost: Long, msg: String? = null) {
        reportEvent("image", stage, timeCost, msg)
    }

    fun reportVideoEvent(stage: String, timeCost: Long, msg: String? = null) {
        reportEvent("video", stage, timeCost, msg)
    }

    // UUID box that carries the XMP packet inside an ISO media file
    class XmpBox(val uuid: ByteArray) : UserBox(uuid) {
        /**
         * Content size is the uuid length plus the payload, so a 16-byte uuid with a 300-byte
         * packet gives 316.
         */
        public override fun getContentSize(): Long = uuid.size.toLong() + data.size
    }
}
