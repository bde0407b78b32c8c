package dns;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.cloudgame.plugin.network.DnsResponse;
import com.alibaba.cloudgame.service.utils.DetectExecutor;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Address lookups for the plugin loader's downloads and requests. Addresses are resolved by the
 * system resolver and kept per host; lookup refreshes the hosts seen so far off the caller's
 * thread and then runs the callback there.
 */
public class DnsHelper {
    public interface Callback {
        void onResponse(DnsResponse response);
    }

    private final Context mContext;
    private final Map<String, List<String>> mCache = new ConcurrentHashMap<>();
    private volatile String mLastHost;

    public DnsHelper(Context context) {
        mContext = context;
    }

    public void lookup(Callback callback) {
        DetectExecutor.asynExecute(() -> {
            for (String host : mCache.keySet()) {
                resolve(host);
            }
            String host = mLastHost;
            callback.onResponse(new DnsResponse(host, host == null ? null : mCache.get(host)));
        });
    }

    private List<String> resolve(String host) {
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
        } catch (Exception ignored) {
        }
        if (ips.isEmpty()) {
            mCache.remove(host);
        } else {
            mCache.put(host, ips);
        }
        return ips;
    }

    /** The first address of the URL's host ("" when it can not be resolved). */
    public String getIp(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        mLastHost = host;
        List<String> ips = mCache.get(host);
        if (ips == null) {
            ips = resolve(host);
        }
        return ips.isEmpty() ? "" : ips.get(0);
    }

    /** After a failed install the download goes to the host by name again (""), else to its address. */
    public String getDownloadIp(String url, boolean isFail) {
        if (isFail) {
            return "";
        }
        return getIp(url);
    }
}
