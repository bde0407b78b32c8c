package com.beldanex.fans.remas.listener;

/**
 * 资源上传监听
 */

public class OnUploadResourceListener {
}
