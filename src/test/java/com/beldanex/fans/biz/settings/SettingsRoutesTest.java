/*
 * Opens settings screens the way their links do and checks each against canned gateway answers.
 * setUp registers the application, starts a fresh TestGateway and builds a plain host activity;
 * tearDown closes the gateway. Pages are opened either through open, which routes a link from the
 * host, or through LauncherLink.open. Gateway answers are keyed by OP plus the operation name, and
 * gateway.bodies keeps the request body sent for each operation. A test can therefore both fake a
 * reply and check what was sent. Tests that replace the ConfigService put a plain one back in
 * finally, so the override cannot reach later tests.
 */
package com.beldanex.fans.biz.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.R;
import com.beldanex.fans.ScreenCheck;
import com.beldanex.fans.foundation.member.DefaultMemberService;
import com.beldanex.fans.foundation.security.DefaultCryptoService;
import com.beldanex.fans.uiwidget.DigitCodeInputBox;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.OperationPasswordActivity;
import com.beldanex.fans.uicontroller.SettingBizActivity;
import com.beldanex.fans.uicontroller.UpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.security.auth.x500.X500Principal;

import jdk.security.jarsigner.JarSigner;
import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The settings pages as their links open them: the about page asks the gateway for a newer version
 * and its update row opens the upgrade prompt; the operation-password link asks
 * for the current password, checks it at the gateway and then asks for a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRoutesTest {
    /**
     * Prefix of every gateway operation name used here; an answer is registered under OP plus the
     * operation, for example OP plus appVersionInfo.
     */
    private static final String OP = "com.pelrilia.antchain.mymobileprod.service.";
    private TestGateway gateway;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        gateway = new TestGateway();
        // Each test gets its own host, so the started-activity queue that open reads never carries
        // intents over from another test.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    /**
     * Routes the link from the host and checks that the router chose the expected activity. It
     * then builds that activity from the same intent, so the page sees the link's data and extras.
     * It reads getNextStartedActivity, so it only suits links that start their page without asking
     * for a result.
     */
    private <T extends FragmentActivity> T open(String link, Class<T> expected) {
        PageRouteManager.gotoPage(host, Uri.parse(link));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The about page from the launcher's link lists its three rows at once; a tap on 版本更新 opens the upgrade prompt. */
    @Test
    public void aboutPageFindsANewVersionAndOpensTheUpgradePrompt() throws Exception {
        // The canned answer names version 9.9.9 and the update text faster; the update row and the
        // upgrade prompt take their content from it.
        gateway.answers.put(OP + "appVersionInfo", "{\"bizStatusCode\":20303,\"latestVersion\":\"9.9.9\","
                + "\"updateDescription\":\"faster\",\"packageUrl\":\"http://127.0.0.1:9/fans.apk\"}");
        SettingBizActivity about = LauncherLink.open("beldanex://page/about", SettingBizActivity.class);
        RecyclerView list = about.findViewById(R.id.main_list);
        // The rows only take their final state after the gateway answer arrives. The test
        // therefore waits both for three rows and for the update row's right title to switch to
        // the new-version label.
        LauncherLink.waitFor(() -> list.getChildCount() == 3
                && "发现新版本".contentEquals(((TextView) list.getChildAt(1).findViewById(R.id.right_title)).getText()));
        assertEquals(3, list.getChildCount());
        // Row 0 shows the installed version, 1.5.7, which is also the version the check sends.
        assertEquals("V 1.5.7", ((TextView) list.getChildAt(0).findViewById(R.id.item_app_version)).getText().toString());
        assertEquals("协议规则中心", ((TextView) list.getChildAt(2).findViewById(R.id.item_title)).getText().toString());
        View update = list.getChildAt(1);
        assertEquals("版本更新", ((TextView) update.findViewById(R.id.item_title)).getText().toString());
        assertEquals("发现新版本", ((TextView) update.findViewById(R.id.right_title)).getText().toString());
        // The version check sends the installed version as appVersion in its request body.
        assertTrue(gateway.bodies.get(OP + "appVersionInfo").contains("\"appVersion\":\"1.5.7\""));

        // A tap on the update row starts UpgradeActivity from the application context, so the
        // application's shadow holds the intent.
        update.performClick();
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), prompt.getComponent().getClassName());
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, prompt).setup().get();
        // faster comes from updateDescription in the canned answer, showing that the answer's text
        // travels into the prompt.
        assertEquals("faster", ((TextView) upgrade.findViewById(R.id.update_desc)).getText().toString());
    }

    /** With the rating row configured for every brand, a tap on it opens the app's store page. */
    @Test
    public void aboutPageRatingRowOpensTheStorePage() throws Exception {
        // ConfigService is replaced by one that answers only the rating-row key and returns null
        // for any other name.
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        context.registerService(ConfigService.class.getName(), new ConfigService() {
            @Override
            public String getConfig(String name) {
                return "android_brand_score_app_config".equals(name) ? "*" : null;
            }
        });
        try {
            SettingBizActivity about = LauncherLink.open("beldanex://page/about", SettingBizActivity.class);
            RecyclerView list = about.findViewById(R.id.main_list);
            // With the rating row configured, the list has four rows instead of three, and the
            // rating row sits at position 1.
            LauncherLink.waitFor(() -> list.getChildCount() == 4);
            list.getChildAt(1).performClick();
            // The store page is a market details uri for the app's own package name.
            assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
        } finally {
            // A plain ConfigService goes back even when an assertion fails, so the override stays
            // within this test.
            context.registerService(ConfigService.class.getName(), new ConfigService());
        }
    }

    /** The permission page from the launcher's link lists its rows under the tip. */
    @Test
    public void permissionPageListsItsRowsUnderTheTip() {
        SettingBizActivity page = LauncherLink.open("beldanex://page/settings/permission", SettingBizActivity.class);
        RecyclerView list = page.findViewById(R.id.main_list);
        // The adapter count and the laid-out child count already agree, so this page needs no
        // wait. Row 0 is the tip, and the permission rows follow with the album row first.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(4, list.getChildCount());
        assertEquals("为了向你提供更好的服务，你可以在系统设置中管理以下权限",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_tips)).getText().toString());
        assertEquals("相册", ((TextView) list.getChildAt(1).findViewById(R.id.item_title)).getText().toString());
    }

    /** The permission page's 未开启 and the notification page's 已开启, in the colours the presenter gives them, read on their page and differ. */
    @Test
    public void permissionAndNotificationStatesReadOnTheirPage() {
        // Row 1 of the permission page and row 0 of the notification page carry the off and on
        // states in their right titles.
        TextView off = LauncherLink.open("beldanex://page/settings/permission", SettingBizActivity.class)
                .<RecyclerView>findViewById(R.id.main_list).getChildAt(1).findViewById(R.id.right_title);
        TextView on = LauncherLink.open("beldanex://page/settings/message-notification", SettingBizActivity.class)
                .<RecyclerView>findViewById(R.id.main_list).getChildAt(0).findViewById(R.id.right_title);
        assertEquals("未开启", off.getText().toString());
        assertEquals("已开启", on.getText().toString());
        // Each label must reach a ScreenCheck.contrast of at least 3; the message carries the
        // measured value for the failure report.
        assertTrue("未开启 " + ScreenCheck.contrast(off), ScreenCheck.contrast(off) >= 3);
        assertTrue("已开启 " + ScreenCheck.contrast(on), ScreenCheck.contrast(on) >= 3);
        // The two states must differ in colour, not only in wording.
        assertNotEquals(off.getCurrentTextColor(), on.getCurrentTextColor());
    }

    @Test
    public void modifyPasswordLinkChecksTheCurrentPasswordAtTheGateway() throws Exception {
        // The type query parameter selects the modify flow, whose first step asks for the current
        // password.
        OperationPasswordActivity page = open("beldanex://page/settings/operation-password?type=ModifyOperationPassword",
                OperationPasswordActivity.class);
        assertEquals("请输入当前操作密码", ((TextView) page.findViewById(R.id.operator_change_tip)).getText().toString());

        // The password steps run inside an OperationPasswordFragment, the page's first fragment.
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof OperationPasswordFragment);

        // The password travels encrypted with the public key the online config names.
        String key = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        // Only the crypto service's public-key name gets an answer; every other config lookup
        // returns null.
        context.registerService(ConfigService.class.getName(), new ConfigService() {
            @Override
            public String getConfig(String name) {
                return DefaultCryptoService.CONFIG_KEY_PUBLIC_KEY.equals(name) ? key : null;
            }
        });
        try {
            // The member service's private userService is read by reflection and handed to the
            // gateway. The verify request's body shows up in gateway.bodies afterwards, which the
            // last assertion checks.
            gateway.reach((Object) ReflectionHelpers.getField(DefaultMemberService.getInstance(), "userService"));
            // With this answer, which includes a token, the flow moves on to the new-password
            // step.
            gateway.answers.put(OP + "user.verifyOperationPassword", "{\"bizStatusCode\":10000,\"token\":\"t1\"}");
            DigitCodeInputBox code = page.findViewById(R.id.operator_code);
            // The box holds six digit cells, so the six-digit code fills it and completes entry.
            assertEquals(6, ((ViewGroup) code.findViewById(R.id.digitCodeContainer)).getChildCount());
            code.setCode("123456");
            TextView title = page.findViewById(R.id.operator_change_tip);
            // The tip changing to the set-new-password prompt is the visible sign that the verify
            // answer came back.
            LauncherLink.waitFor(() -> "请设置新的操作密码".contentEquals(title.getText()));
            assertEquals("请设置新的操作密码", title.getText().toString());
            assertNotNull(gateway.bodies.get(OP + "user.verifyOperationPassword"));
        } finally {
            context.registerService(ConfigService.class.getName(), new ConfigService());
        }
    }

    /** A downloaded upgrade signed like the app is handed to the installer as a content uri of the app's file provider. */
    @Test
    public void downloadedUpgradeInstallsThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A single RSA key pair signs both a self-signed certificate and the upgrade file, so both
        // share one signer.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X509V1CertificateGenerator certs = new X509V1CertificateGenerator();
        X500Principal name = new X500Principal("CN=fans");
        certs.setSerialNumber(BigInteger.ONE);
        certs.setIssuerDN(name);
        certs.setSubjectDN(name);
        certs.setNotBefore(new Date(0));
        // Validity runs from the epoch to a far-future instant, so the certificate is valid
        // whenever the test runs.
        certs.setNotAfter(new Date(4_000_000_000_000L));
        certs.setPublicKey(keys.getPublic());
        certs.setSignatureAlgorithm("SHA256withRSA");
        X509Certificate cert = certs.generate(keys.getPrivate());
        // The app's own package info is given that certificate as its signature, so the upgrade
        // counts as signed like the app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(cert.getEncoded())};
        // The apk body is a zip with one AndroidManifest.xml entry a single byte long. What this
        // test checks is the hand-off to the installer.
        File unsigned = File.createTempFile("fans", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(1);
        }
        // The file sits at apkpath/9.9.9.apk under the external cache directory. The expected
        // content uri maps that location to its apk path segment.
        File apk = new File(app.getExternalCacheDir(), "apkpath/9.9.9.apk");
        apk.getParentFile().mkdirs();
        try (ZipFile zip = new ZipFile(unsigned); FileOutputStream out = new FileOutputStream(apk)) {
            // JarSigner signs the zip with the private key and a one-certificate path, writing the
            // signed copy into the apk file.
            new JarSigner.Builder(keys.getPrivate(), CertificateFactory.getInstance("X.509").generateCertPath(List.of(cert)))
                    .build().sign(zip, out);
        }
        // An active, connected Wi-Fi network is reported before the prompt is built.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The prompt is built directly with the REMIND_UPGRADE code and the path of the apk
        // already written above.
        Intent prompt = new Intent(app, UpgradeActivity.class).putExtra("bizCode", "REMIND_UPGRADE").putExtra("path", apk.getPath());
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, prompt).setup().get();
        upgrade.findViewById(R.id.update_update).performClick();

        // The installer is started from the application context. Its data must be a content uri of
        // the app's file provider, not a file uri.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content://com.beldanex.fans.fileprovider/apk/9.9.9.apk", install.getDataString());
    }
}
