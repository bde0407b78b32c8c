/*
 * Callback pair: onEdited gets the edited bitmap and extras, onFailed gets the result code.
 */
package com.beldanex.fans.biz.photo.avatar.service;

import android.graphics.Bitmap;
import android.os.Bundle;

public interface EditPhotoListener {

	void onEdited(int requestCode, Bitmap img, Bundle extra);

	void onFailed(int requestCode, int result);
}
