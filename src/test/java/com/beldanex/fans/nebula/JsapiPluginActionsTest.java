package com.beldanex.fans.nebula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.uicontroller.ScanActivity;
import com.beldanex.fans.uicontroller.gallery.GalleryHalfWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * JS calls a page makes through the H5 container to the JsapiPlugin that FansApplication
 * registers, answered in the plugin's form (error, errorMessage, data; refused parameters 2).
 */
@RunWith(RobolectricTestRunner.class)
public class JsapiPluginActionsTest {
    private FragmentActivity activity;
    private H5PageImpl page;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/index.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);
    }

    /** The page's first answer, waiting for handlers that answer from another thread. */
    private JSONObject call(String action, String params) throws InterruptedException {
        List<JSONObject> answers = new CopyOnWriteArrayList<>();
        page.dispatch(action, JSONObject.parseObject(params), answers::add);
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answers.get(0);
    }

    private int error(String action, String params) throws InterruptedException {
        return call(action, params).getIntValue("error");
    }

    /** faceVerify needs a zimId or a bizType; getZimMetaInfo answers the face SDK's meta info. */
    @Test
    public void faceActions() throws Exception {
        assertEquals(2, error("faceVerify", "{\"other\":1}"));
        JSONObject meta = call("getZimMetaInfo", "{}");
        assertEquals(0, meta.getIntValue("error"));
        assertEquals("", meta.getJSONObject("data").getString("metaInfo"));
    }

    /** payOrder without an order is refused; with one the pay SDK's cancel (6001) comes back; getAuthCode only for alipay. */
    @Test
    public void payAndAuthCode() throws Exception {
        assertEquals(2, error("payOrder", "{\"itemId\":\"i1\"}"));
        assertEquals(6001, error("payOrder", "{\"orderStr\":\"app_id=1&biz_content=x\"}"));
        assertEquals(2, error("getAuthCode", "{\"type\":\"wechat\"}"));
    }

    /** Without a login getUserInfo answers the unexpected result; unsubscribing needs token and type. */
    @Test
    public void accountActionsWithoutLogin() throws Exception {
        assertEquals(3, error("getUserInfo", "{}"));
        assertEquals(2, error("confirmUnsubscribeAccount", "{\"type\":\"phone\"}"));
    }

    /** encrypt/decrypt check their text; decrypt gives back what encrypt sealed and refuses a garbled text (3). */
    @Test
    public void encryptAndDecrypt() throws Exception {
        assertEquals(2, error("encrypt", "{\"plainText\":\" \"}"));
        assertEquals(2, error("decrypt", "{}"));
        String cipher = call("encrypt", "{\"plainText\":\"13800000000\"}").getJSONObject("data").getString("cipherText");
        assertNotEquals("13800000000", cipher);
        JSONObject back = new JSONObject();
        back.put("cipherText", cipher);
        assertEquals("13800000000", call("decrypt", back.toJSONString()).getJSONObject("data").getString("plainText"));
        back.put("cipherText", cipher.substring(0, 20) + (cipher.charAt(20) == 'A' ? 'B' : 'A') + cipher.substring(21));
        assertEquals(3, error("decrypt", back.toJSONString()));
    }

    /** System and app info, the layout metrics of a screen that is not home, and a remote config key. */
    @Test
    public void systemAndAppInfo() throws Exception {
        assertEquals("Android", call("getSystemInfo", "{}").getString("platform"));
        assertEquals("1.5.7", call("getAppInfo", "{}").getJSONObject("data").getString("appVersion"));
        JSONObject metrics = call("getDisplayMetrics", "{}").getJSONObject("data");
        assertEquals(48, metrics.getIntValue("titleBarHeight"));
        assertEquals(0, metrics.getIntValue("tabBarHeight"));
        assertEquals(2, error("getRemoteConfig", "{}"));
        assertEquals("", call("getRemoteConfig", "{\"key\":\"no_such_key\"}").getString("data"));
    }

    /** The push permission status follows the system switch; openSystemSettings opens the app's notification page. */
    @Test
    public void pushPermission() throws Exception {
        assertEquals(true, call("checkPermissionStatus", "{\"type\":\"push\"}").getJSONObject("data").getBoolean("enable"));
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(false, call("checkPermissionStatus", "{\"type\":\"push\"}").getJSONObject("data").getBoolean("enable"));
        assertEquals(2, error("checkPermissionStatus", "{\"type\":\"camera\"}"));

        assertEquals(0, error("openSystemSettings", "{\"type\":\"push\"}"));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** getAuthorizationStatus answers a type other than photoLibrary as a refused parameter. */
    @Test
    public void authorizationStatusOfOtherTypeIsAnswered() throws Exception {
        assertEquals(2, error("getAuthorizationStatus", "{\"type\":\"camera\"}"));
    }

    /** scan opens the scan screen for its result (1007). */
    @Test
    public void scanOpensTheScanScreen() throws Exception {
        page.dispatch("scan", new JSONObject(), answer -> { });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1007, started.requestCode);
    }

    /** downloadImage without a multimediaID is refused by the image plugin. */
    @Test
    public void downloadImageNeedsAnId() throws Exception {
        assertEquals(2, error("downloadImage", "{\"width\":100}"));
    }

    /** store keeps a value per user until removed. */
    @Test
    public void storeSetGetRemove() throws Exception {
        assertEquals(true, call("store", "{\"key\":\"k\",\"type\":\"set\",\"data\":\"v1\"}").getJSONObject("data").getBoolean("set"));
        assertEquals("v1", call("store", "{\"key\":\"k\",\"type\":\"get\"}").getJSONObject("data").getString("data"));
        call("store", "{\"key\":\"k\",\"type\":\"remove\"}");
        assertEquals("", call("store", "{\"key\":\"k\",\"type\":\"get\"}").getJSONObject("data").getString("data"));
        assertEquals(2, error("store", "{\"key\":\"k\"}"));
    }

    /** showHalfWebView opens the half-height gallery web window on the link's inner url. */
    @Test
    public void halfWebViewOpensGalleryWindow() throws Exception {
        assertEquals(0, error("showHalfWebView", "{\"url\":\"beldanex://web?url=https%3A%2F%2Fm.beldanex.com%2Fc\"}"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryHalfWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://m.beldanex.com/c", started.getStringExtra("url"));
        assertEquals(2, error("historyGalleryWindow", "{}"));
    }

    /** A reminder needs a title and an end not before its start. */
    @Test
    public void calendarReminderChecksItsTimes() throws Exception {
        assertEquals(2, error("addCalendarReminder", "{\"startTimestamp\":2000}"));
        assertEquals(2, error("addCalendarReminder", "{\"startTimestamp\":2000,\"endTimestamp\":1000,\"title\":\"t\"}"));
    }

    /** getPhotoInfo reads a local picture's size; it needs a src. */
    @Test
    public void photoInfo() throws Exception {
        File file = new File(activity.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject data = call("getPhotoInfo", "{\"src\":\"file://" + file.getPath() + "\"}").getJSONObject("data");
        assertEquals(30, data.getIntValue("width"));
        assertEquals(20, data.getIntValue("height"));
        assertEquals(2, error("getPhotoInfo", "{\"src\":\"\"}"));
    }

    /** playAudio needs a vid; stopping with nothing playing is fine. */
    @Test
    public void singleAudio() throws Exception {
        assertEquals(2, error("playAudio", "{\"loop\":true}"));
        assertEquals(0, error("stopAudio", "{}"));
    }
}
