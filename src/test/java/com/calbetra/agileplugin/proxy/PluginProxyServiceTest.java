/*
 * A minimal subclass names the plugin and the real service class; the test builds it with
 * Robolectric and wraps it in a new ProxyBinder for an empty intent. The same transaction code is
 * then sent twice on the main thread before the plugin is ready, once expecting a reply and once
 * as one-way.
 */
package com.calbetra.agileplugin.proxy;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Before its plugin is ready, the service's binder queues only what needs no reply. */
@RunWith(RobolectricTestRunner.class)
public class PluginProxyServiceTest {

    public static class ProxyService extends PluginProxyService {
        @Override
        public String getPluginName() {
            return "proxy-service-plugin";
        }

        @Override
        public String getServiceName() {
            return "proxy.RealService";
        }
    }

    @Test
    public void twoWayCallOnTheMainThreadBeforeInitFailsInsteadOfAnEmptyReply() throws Exception {
        ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
        IBinder binder = service.new ProxyBinder(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        // The two-way call throws RemoteException instead of returning an empty reply Parcel,
        // while the one-way call returns true.
        assertThrows(RemoteException.class, () -> binder.transact(1, data, reply, 0));
        assertTrue(binder.transact(1, data, null, IBinder.FLAG_ONEWAY));
    }
}
