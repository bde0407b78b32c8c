// Stand-in for the aspect SDK's weaving installer: no calls are woven into this build, so attach,
// prepare and commit have no hooks to install; the runtime (JingtanAspectCore) still starts.
package aspect;

import android.content.Context;

public class AspectInstaller {
    public static void attach(Context context) {
    }

    public static void prepare() {
    }

    public static void commit() {
    }
}
