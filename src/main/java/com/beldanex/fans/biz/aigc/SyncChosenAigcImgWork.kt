/*
 * Copies the chosen image's url and local path into the model's PAG template and updates its
 * source file with fileId; each step is skipped while the template is null.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.fans.biz.aigc.meta.ImgInfo

fun syncChosenAigcImgWork(model: AIGCViewModel, imgInfo: ImgInfo?) {
    model.getPagTemplate()?.coverUrl = imgInfo?.url
    model.getPagTemplate()?.synthesisImageUrl = imgInfo?.url
    model.getPagTemplate()?.synthesisImageLocalPath = imgInfo?.localPath
    model.getPagTemplate()?.pagTemplate?.updateSourceFileBySource(
        model.getPagTemplate()!!.source,
        imgInfo?.localPath,
        imgInfo?.fileId
    )
}
