// Stand-in for the Youku player SDK's Callable: answers a dynamic property (cookie, stoken) by name.
package com.youku.vpm;

public interface Callable {
    String call(String key);
}
