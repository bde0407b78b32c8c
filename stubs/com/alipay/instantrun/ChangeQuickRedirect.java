// Stand-in for the mPaaS hot-patch (instant run) hook: the redirect a patch would install on a class.
// No patch is ever installed here, so the app's own method bodies always run.
package com.alipay.instantrun;

public interface ChangeQuickRedirect {
}
