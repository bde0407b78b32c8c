/*
 * Tracks avatar edit requests by request code and routes each result to the listener registered
 * for that code. startEdit records the listener and the calling app id, and notifyResult later
 * maps the returned result code to onEdited or onFailed. notify then drops the listener, so each
 * registration is answered once. On success the edited bitmap comes from the shared image memory
 * cache, not from the result intent. prefetchUrl loads a remote image behind a progress dialog and
 * launches the edit activity only after a drawable is displayed; a failed load reports
 * EDIT_RESULT_ERROR.
 */
package com.beldanex.fans.biz.photo.avatar.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APDisplayer;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageLoadRequest;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.service.common.ImageMemCacheService;
import com.beldanex.fans.biz.photo.avatar.common.Constants;
import com.beldanex.fans.biz.photo.avatar.common.Utils;

public class EditPhotoServiceImpl extends EditPhotoService {
	private static final int sDefaultInt = 100;
	/**
	 * Pending listeners keyed by request code; registering the same code again replaces the
	 * earlier listener.
	 */
	private final SparseArray<EditPhotoListener> mCallbacks = new SparseArray<EditPhotoListener>();

	private String mCurrentAppId;

	@Override
	protected void onCreate(Bundle bundle) {
	}

	@Override
	protected void onDestroy(Bundle bundle) {
	}

	@Override
	public void startEdit(MicroApplication app, int requestCode, int type, String avatar,
			String str, String from, EditPhotoListener listener) {

		// With a null listener no failure can be reported, so the call does nothing; a null app is
		// reported as EDIT_RESULT_WRONG_PARAMS and nothing is registered.
		if (listener == null)
			return;

		if (app == null) {
			listener.onFailed(requestCode, Constants.EDIT_RESULT_WRONG_PARAMS);
			return;
		}

		// Guarded by the same lock as getCallingAppId, which hands this id out once.
		synchronized (this) {
			mCurrentAppId = app.getAppId();
		}
		app.getMicroApplicationContext();
		mCallbacks.put(requestCode, listener);
	}

	private void startEdit(MicroApplication app, String avatar, Intent intent) {

		// A null or empty avatar adds no extra to the intent.
		if (!TextUtils.isEmpty(avatar)) {
			intent.putExtra(Constants.BUNDLE_KEY_AVATAR_BUFFER, avatar);
		}
		MicroApplicationContext context = app.getMicroApplicationContext();
		context.startActivity(app, intent);
	}



	@Override
	public void notifyResult(int requestCode, Intent result)
	{
		EditPhotoListener listener = mCallbacks.get(requestCode);
		if (listener == null)
			return;

		// Example: no result extra gives 100 and then EDIT_RESULT_ERROR; -1 gives onEdited with
		// the cached bitmap and all intent extras; 0 gives onFailed with 0.
		final int rc = result.getIntExtra(Constants.BUNDLE_KEY_EDIT_RESULT, sDefaultInt);
		if (sDefaultInt == rc) { // 表示带回结果rc有异常，按编辑异常处理
			notify(Constants.EDIT_RESULT_ERROR, listener, requestCode, null, null);
		}
		else if (Constants.EDIT_RESULT_OK == rc) {
			Bitmap img = getAvatarBitmap();
			Bundle bundle = result.getExtras();

			notify(rc, listener, requestCode, img, bundle);

		}
		else {
			notify(rc, listener, requestCode, null, null);
		}
	}

	@Override
	public String base64(Bitmap bitmapSource, long sourceLength)
	{
		return Utils.base64(bitmapSource, sourceLength);
	}

	@Override
	public String getCallingAppId() {
		// Reads and clears under the lock, so a second call with no new startEdit in between
		// returns null.
		synchronized (this) {
			String currentAppId = mCurrentAppId;
			mCurrentAppId = null;
			return currentAppId;
		}
	}


	private void notify(int result, EditPhotoListener listener, int requestCode, Bitmap img, Bundle bundle) {
		if (listener == null)
			return;

		if (Constants.EDIT_RESULT_OK == result) {
			listener.onEdited(requestCode, img, bundle);
		}
		else {
			listener.onFailed(requestCode, result);
		}

		// Removed after the callback runs, so a repeated notifyResult for the same code finds no
		// listener and returns.
		mCallbacks.remove(requestCode);
	}

	private Bitmap getAvatarBitmap() {
		MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
		if (context == null)
			return null;
		ImageMemCacheService mem =
				(ImageMemCacheService) context.findServiceByInterface(ImageMemCacheService.class.getName());
		if (mem == null)
			return null;

		// May be null if nothing was cached; the removal right after means the bitmap is handed
		// out only once.
		Bitmap bitmap = mem.get(Constants.OWNER, Constants.HEAD_IMG_BITMAP);

		mem.remove(Constants.HEAD_IMG_BITMAP);

		return bitmap;
	}

	/**
	 * 由传入的url来进行预取，从而进行编辑
	 * @param url
	 */
	private void prefetchUrl(final MicroApplication app, final String url, final String bizType, 
			String msg, final int requestCode, final Intent intent){

		final MultimediaImageService service = (MultimediaImageService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().
				findServiceByInterface(MultimediaImageService.class.getName());

		// A missing service or an empty url fails before any dialog is shown.
		if (service == null || TextUtils.isEmpty(url)){
			prefetchFail(requestCode);
			return;
		}

		MicroApplicationContext context = app.getMicroApplicationContext();
		context.showProgressDialog(msg);

		final APImageLoadRequest imgReq = new APImageLoadRequest();

		imgReq.displayer = new APDisplayer() {

			@Override
			public void display(View targetView, Drawable drawable, String source) {
				// Returns without dismissing the dialog or launching the editor when no drawable
				// is supplied.
				if (drawable == null)
					return;

				app.getMicroApplicationContext().dismissProgressDialog();

				startEdit(app, url, intent);
			}
		};

		imgReq.callback = new APImageDownLoadCallback() {

			@Override
			public void onProcess(String str, int process) {

			}

			@Override
			public void onSucc(APImageDownloadRsp rsp) {
			}

			@Override
			public void onError(APImageDownloadRsp rsp, Exception e) {
				app.getMicroApplicationContext().dismissProgressDialog();

				prefetchFail(requestCode);
			}
		};

		// Requests the image bounded to 1280 by 1280 pixels.
		imgReq.width = 1280;
		imgReq.height = 1280;
		imgReq.path = url;

		service.loadImage(imgReq, bizType);

	}

	private void prefetchFail(int requestCode)
	{
		// If no listener is registered for the code, nothing is reported.
		final EditPhotoListener listener = mCallbacks.get(requestCode);
		if (listener == null)
			return;
		notify(Constants.EDIT_RESULT_ERROR, listener, requestCode, null, null);
	}
}
