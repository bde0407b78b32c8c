/*
 * Bridges the system content picker to a PhotoContext's select listener. onCreate looks up the
 * context and launches the picker, and onActivityResult gathers the returned URIs. It then caps
 * them at maxSelect, makes a PhotoInfo for each, reports to the listener and finishes the screen.
 */
package com.beldanex.fans.uicontroller;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alipay.mobile.beehive.photo.data.PhotoContext;
import com.alipay.mobile.beehive.service.PhotoInfo;
import com.beldanex.fans.basic.photo.FansPhotoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker opened by FansPhotoServiceImpl: lets the user pick up to "maxSelect" images from
 * the album and hands them to the select listener of the PhotoContext that "contextIndex" names;
 * backing out tells the listener the selection was cancelled.
 */
public class FansPhotoSelectActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    private PhotoContext photoContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf turns a missing extra into the text "null", so the lookup always receives
        // a non-null key.
        photoContext = PhotoContext.get(String.valueOf(getIntent().getStringExtra("contextIndex")));
        // Skipped on recreation, so a restored screen waits for the pending pick result instead of
        // opening a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            // Multiple selection is asked for only when more than one image is allowed; the loop
            // below still trims whatever comes back to maxSelect.
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("maxSelect", 1) > 1);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // A multi-select pick arrives as ClipData, and a single pick arrives in getData.
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        int max = getIntent().getIntExtra("maxSelect", 1);
        List<PhotoInfo> photos = new ArrayList<>();
        for (Uri uri : uris) {
            // For example, five images picked with maxSelect 3 keep only the first three, in the
            // picker's order.
            if (photos.size() >= max) {
                break;
            }
            String path = FansPhotoManager.getInstance().getAlbumImagePath(this, uri);
            // The URI's text stands in when FansPhotoManager resolves no file path for it.
            photos.add(new PhotoInfo(path != null ? path : uri.toString()));
        }
        if (photoContext.selectListener != null) {
            // A back-out, a failed result and an empty pick all reach the listener as a cancel;
            // with no listener, nothing is reported.
            if (photos.isEmpty()) {
                photoContext.selectListener.onSelectCanceled();
            } else {
                photoContext.selectListener.onPhotoSelected(photos, getIntent().getExtras());
            }
        }
        // Finishes in every case once the pick result has been handled.
        finish();
    }
}
