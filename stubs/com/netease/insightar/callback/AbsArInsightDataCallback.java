// Stand-in for the InsightAR SDK's load callback: the network answer, then the download and unzip of its resources.
package com.netease.insightar.callback;

public abstract class AbsArInsightDataCallback<T> extends AbsArInsightDownloadAndDecompress
        implements OnArInsightNetworkDataObtainCallback<T> {
}
