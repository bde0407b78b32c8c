/*
 * Serializable short SKU summary: upload time, author and a gallery view configuration string, all
 * of which may be null.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

import java.io.Serializable;
import java.util.Date;

public class MobileSpaceSkuBoothSkuDetail implements Serializable {
    /**
     * 上传时间
     */
    public Date creationTime;

    // 作者
    public String author;

    /**
     * 查看配置
     */
    public String galleryConf;

}
