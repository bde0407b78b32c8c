/*
 * Collects one run's outputs: a flat result list, a list of result lists, up to three images, and
 * the image degree and mirror values. Each setter checks the runtime type of its Object argument
 * and ignores anything else.
 */
package com.alipay.android.phone.blox.data.nn;

import android.graphics.Bitmap;

import com.alipay.android.phone.blox.framework.InvokeByNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NNResultInfo {

    public List<NNResult> results;
    public List<List<NNResult>> multiResults;
    public Bitmap fullImage;
    public Bitmap resultImage;
    public Bitmap roiImage;
    /**
     * Both values are only stored and printed here; nothing in this class interprets them.
     */
    public int imageDegree;
    public int imageMirror;

    public NNResultInfo() {
    }

    @InvokeByNative
    public NNResultInfo(int imageDegree, int imageMirror) {
        this.imageDegree = imageDegree;
        this.imageMirror = imageMirror;
    }

    @InvokeByNative
    public void nativeSetResults(Object result) {
        if (result instanceof NNResult[]) {
            // The list is fixed-size and backed by the array, so adding or removing entries throws
            // UnsupportedOperationException.
            results = Arrays.asList((NNResult[]) result);
        }
    }

    @InvokeByNative
    public void nativeSetMultiResults(Object result) {
        if (result instanceof NNResult[][]) {
            NNResult[][] nnResult = (NNResult[][]) result;
            // Each call replaces the whole outer list rather than appending to it.
            multiResults = new ArrayList<>();
            for (NNResult[] item : nnResult) {
                // Each row is copied into its own ArrayList, so unlike results these inner lists
                // can grow or shrink.
                multiResults.add(new ArrayList<>(Arrays.asList(item)));
            }
        }
    }

    @InvokeByNative
    public void nativeSetImage(Object image, int type) {
        if (image instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) image;
            // The type code chooses the slot: 0 is the full image, 1 is the result image and 2 is
            // the ROI image. Any other code, or an argument that is not a Bitmap, changes nothing.
            if (type == 0) {
                this.fullImage = bitmap;
            } else if (type == 1) {
                this.resultImage = bitmap;
            } else if (type == 2) {
                this.roiImage = bitmap;
            }
        }
    }

    @Override
    public String toString() {
        // multiResults is left out of this text.
        return "NNResultInfo{"
                + "results=" + results
                + ", imageDegree=" + imageDegree
                + ", imageMirror=" + imageMirror
                + ", fullImage=" + fullImage
                + ", roiImage=" + roiImage
                + ", resultImage=" + resultImage
                + '}';
    }
}
