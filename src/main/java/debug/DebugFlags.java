package debug;

import com.beldanex.fans.basic.util.AppContextHolder;

/**
 * Switches for debug builds. flag: load images with plain Glide instead of the image service; it
 * is on in a debuggable build.
 */
public class DebugFlags {

    public static final Flag flag = new Flag();

    public static class Flag {
        public boolean isEnabled() {
            return AppContextHolder.isDebug;
        }
    }
}
