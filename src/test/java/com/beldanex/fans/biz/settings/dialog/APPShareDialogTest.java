package com.beldanex.fans.biz.settings.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.beldanex.fans.basic.util.ImageUtils;
import com.beldanex.fans.foundation.share.ShareModel;
import com.beldanex.fans.uiwidget.dialog.FansDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class APPShareDialogTest {

    /** The cover fails to load and the user closes the dialog before its 800 ms error close comes due. */
    @Test
    public void closingBeforeTheCoverErrorIsDueLeavesTheClosedDialogAlone() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareModel model = new ShareModel();
        model.imageUrl = "file:///no/such/cover.png";
        APPShareDialog dialog = new FansDialog.FansDialogBuilder<APPShareDialog>(APPShareDialog.class, activity).build();
        dialog.setShareModel(model).show();
        // Frames one at a time show the dialog (idle would run them on past the 800 ms).
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // A second load of the same image fails with the dialog's, so its answer marks the dialog's.
        AtomicBoolean failed = new AtomicBoolean();
        ImageUtils.INSTANCE.loadImage(model.imageUrl, new APImageDownLoadCallback() {
            @Override
            public void onSucc(APImageDownloadRsp rsp) {
            }

            @Override
            public void onError(APImageDownloadRsp rsp, Exception e) {
                failed.set(true);
            }

            @Override
            public void onProcess(String s, int i) {
            }
        });
        for (int i = 0; i < 500 && !failed.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(failed.get());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(dialog.isAdded());
    }
}
