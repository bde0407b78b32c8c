// Stand-in for the SecurityGuard SDK's initializer: the SDK's native library is not here, so a
// registered listener hears at once that loading failed.
package com.alibaba.wireless.security.open.initialize;

import com.alibaba.wireless.security.open.SecException;

public class IInitializeComponent {

    public interface IInitFinishListener {
        void onSuccess();

        void onError();
    }

    public void registerInitFinishListener(IInitFinishListener listener) throws SecException {
        if (listener != null) {
            listener.onError();
        }
    }
}
