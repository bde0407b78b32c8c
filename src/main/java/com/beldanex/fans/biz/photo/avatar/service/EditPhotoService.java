/*
 * Declares the avatar edit service contract: register an edit request with its listener, deliver a
 * result intent by request code, Base64-encode a bitmap, and hand out the calling app id.
 */
package com.beldanex.fans.biz.photo.avatar.service;

import android.content.Intent;
import android.graphics.Bitmap;

import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.service.ext.ExternalService;

public abstract class EditPhotoService extends ExternalService {
	public abstract void startEdit(MicroApplication app, int mRequestCode, int type, String avatar, String str, String from, EditPhotoListener listener);
	public abstract void notifyResult(int requestCode, Intent intent);
	public abstract String base64(Bitmap bitmapSource, long sourceLength);
	public abstract String getCallingAppId();
}
