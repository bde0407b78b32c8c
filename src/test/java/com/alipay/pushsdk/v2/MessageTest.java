/*
 * Parses push payloads through Message's two factories: the flat JSON form from bytes, and the
 * legacy form that wraps a bData string. It checks the monitor, silent and action flags these
 * factories derive.
 */
package com.alipay.pushsdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    @Test
    public void flatPushIsParsedAndDiagnosticNeedsBothCodes() throws Exception {
        Message msg = Message.createFromJSON(("{\"tMsgId\":\"m1\",\"title\":\"Hi\",\"style\":\"2\",\"bizType\":\"1\","
                + "\"uri\":\"fans://home\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals("Hi", msg.getTitle());
        assertTrue(msg.isMonitorMessage());
        // Style 2 alone, with no bizType, is not a monitor message.
        assertFalse(Message.createFromJSON("{\"style\":\"2\"}".getBytes(StandardCharsets.UTF_8)).isMonitorMessage());
    }

    @Test
    public void legacyPushNeedsAKeyAndSilentDiagnosisBecomesUploadTask() throws Exception {
        // With no k key, the legacy factory returns null instead of a message.
        assertNull(Message.createFromLegacy("{\"bData\":\"{}\"}"));
        JSONObject bData = new JSONObject().put("silent", true).put("action", "2")
                .put("params", new JSONObject().put("templateCode", "MANALISYS_DIAGNOSIS_TASK").toString());
        Message msg = Message.createFromLegacy(new JSONObject().put("k", "key1").put("bData", bData.toString()).toString());
        // A silent diagnosis-task template is treated as a monitor message, loses its silent flag,
        // and has its action 2 turned into 1.
        assertTrue(msg.isMonitorMessage());
        assertFalse(msg.isSilent());
        assertEquals(1, msg.getAction());
    }
}
