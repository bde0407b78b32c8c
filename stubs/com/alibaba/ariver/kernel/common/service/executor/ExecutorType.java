// Stand-in for Ariver's executor kinds an action can ask to run on.
package com.alibaba.ariver.kernel.common.service.executor;

public enum ExecutorType {
    SYNC, UI, NORMAL, IO, NETWORK, URGENT
}
