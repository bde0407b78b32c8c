// Stand-in for the ijk widget's YKConfigProxy: answers the player's config lookups. The config
// server is not here, so each lookup gets the default it names.
package tv.danmaku.ijk.media.widget.youku;

import com.alipay.player.util.OrangeConfigProxy;

public class YKConfigProxy implements OrangeConfigProxy.OrangeConfigProxyGetter {
    @Override
    public String getConfig(String group, String key, String defaultValue) {
        return defaultValue;
    }
}
