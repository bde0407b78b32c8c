/*
 * Parameters of one media upload: the local file, and the appId, bizKey and massToken that the
 * server hands out through getClientUploadParameters. fetch() makes that RPC on the calling
 * thread and fails when the server gives no token.
 */
package mediaupload;

import com.beldanex.fans.foundation.media.InternalServerException;
import com.beldanex.fans.framework.service.network.facade.scope.common.CommonService;
import com.beldanex.fans.framework.service.network.facade.scope.common.response.MobileUploadParametersResult;
import com.beldanex.fans.util.RpcInvoker;

public class UploadParams {
    private String filePath;
    private String appId;
    private String bizKey;
    private String massToken;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAppId() {
        return appId;
    }

    public String getBizKey() {
        return bizKey;
    }

    public String getMassToken() {
        return massToken;
    }

    public void fetch() throws Exception {
        CommonService service = new RpcInvoker().getService(CommonService.class);
        if (service == null) {
            throw new InternalServerException("rpc service unavailable");
        }
        MobileUploadParametersResult result = service.getClientUploadParameters();
        if (result == null || result.massToken == null || result.massToken.isEmpty()) {
            int code = result != null && result.bizStatusCode != null ? result.bizStatusCode : 1001;
            throw new InternalServerException(code, result != null ? result.bizStatusMessage : "no upload parameters");
        }
        appId = result.appId;
        bizKey = result.bizKey;
        massToken = result.massToken;
    }
}
