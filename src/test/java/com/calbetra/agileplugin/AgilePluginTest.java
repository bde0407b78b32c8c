/*
 * Each test builds a plugin with a null first argument and version 1.0 and makes a call that
 * fails. It then installs again on a separate daemon thread. A lock still held after the failure
 * would block that thread, leaving results short after the five-second join.
 */
package com.calbetra.agileplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbetra.agileplugin.entity.InstallStep;

import model.InstallResult;
import model.PluginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A plugin whose base version is no number: its install and update fail, and free the lock for the next. */
@RunWith(RobolectricTestRunner.class)
public class AgilePluginTest {

    private static AgilePlugin plugin(String name) {
        PluginInfo info = new PluginInfo(name);
        info.version = "1.0";
        return new AgilePlugin(null, RuntimeEnvironment.getApplication(), name, info);
    }

    /**
     * Waits at most five seconds for install; the thread is a daemon, so one stuck on a lock does
     * not keep the JVM alive after the test.
     */
    private static void installOnAnotherThread(AgilePlugin plugin, List<InstallResult> results) throws Exception {
        Thread thread = new Thread(() -> plugin.install(InstallStep.INSTALL_COMPLETE, (InstallListener) results::add));
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
    }

    @Test
    public void installWithAnUnreadableVersionFailsAndTheNextInstallRuns() throws Exception {
        AgilePlugin plugin = plugin("install-version-plugin");
        List<InstallResult> results = new CopyOnWriteArrayList<>();
        // results is read right after install returns, so the failure must be reported
        // synchronously on this thread.
        plugin.install(InstallStep.INSTALL_COMPLETE, (InstallListener) results::add);
        assertTrue(results.get(0).isFailure());

        installOnAnotherThread(plugin, results);
        assertEquals(2, results.size());
    }

    @Test
    public void updateWithAnUnreadableVersionFailsAndTheNextInstallRuns() throws Exception {
        AgilePlugin plugin = plugin("update-version-plugin");
        // Each update runs on the test thread and returns its result object directly.
        assertEquals(-1, plugin.update().resultCode);
        // -2 would mean the plugin is still taken as updating.
        assertEquals(-1, plugin.update().resultCode);

        List<InstallResult> results = new CopyOnWriteArrayList<>();
        installOnAnotherThread(plugin, results);
        // One result shows that the install after the two failed updates was not blocked.
        assertEquals(1, results.size());
    }
}
