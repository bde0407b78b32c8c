/*
 * Parses a template whose file and sources are local paths and checks that prepareResources hands
 * back the very same instance, and that an empty string parses to null. Then it applies a
 * replacement source chosen by usage and checks that only the matching source changed, type
 * included.
 */
package com.beldanex.fans.biz.aigc.meta

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Template rules: local urls need no fetch; a source is replaced by usage, type included. */
@RunWith(RobolectricTestRunner::class)
class PagTemplateTest {
    /**
     * Two sources: index 0 is an image with usage avatar, index 1 is text with usage title; every
     * url is a local path.
     */
    private val json = """{"url":"/sdcard/t.pag","sourceList":[
        {"index":0,"type":"image","usage":"avatar","url":"/sdcard/a.png"},
        {"index":1,"type":"text","usage":"title","text":"hi"}]}"""

    @Test
    fun localTemplateIsReadyWithoutFetchAndUsageDecidesReplacement() {
        val template = PagTemplate.parseTemplate(json)!!
        // assertSame requires the same object back, not an equal copy.
        assertSame(template, runBlocking { PagTemplate.prepareResources(template) })
        assertNull(PagTemplate.parseTemplate(""))

        // The match is by usage title, not by type, so source 1 turns from text into an image,
        // loses its text and takes the new url, while source 0 keeps its own.
        PagTemplate.applySourceFile(SourceFile().apply { usage = "title"; type = "image"; url = "/sdcard/b.png" }, template)

        val title = template.sourceList!![1]!!
        assertEquals("image", title.type)
        assertEquals("/sdcard/b.png", title.url)
        assertNull(title.text)
        assertEquals("/sdcard/a.png", template.sourceList!![0]!!.url)
    }
}
