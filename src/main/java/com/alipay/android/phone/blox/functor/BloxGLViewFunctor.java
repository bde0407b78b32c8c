/*
 * Shows GL video frames from the functor pipeline in a TextureView inside a caller-supplied parent
 * view, and can also publish a combined frame-and-view transform matrix. Options from outside
 * attach the view on the main thread, pick the fill mode and turn a preview ratio into a padded
 * rectangle based on the last known surface size. The TextureView listener callbacks create and
 * release the output Surface under mSurfaceLock, and the GL thread draws into that Surface under
 * the same lock. A frame is drawn only when both a surface and a VIDEO input exist, and the input
 * is popped either way.
 */
package com.alipay.android.phone.blox.functor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.phone.blox.data.BloxPreviewRatio;
import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.exception.FunctorContextInvalidException;
import com.alipay.android.phone.blox.framework.BloxBaseGLFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;

import java.util.Arrays;

public class BloxGLViewFunctor extends BloxBaseGLFunctor implements TextureView.SurfaceTextureListener {

  /**
   * Number of floats in a 4x4 matrix as used by android.opengl.Matrix.
   */
  private static final int MAT_SIZE   = 16;  // Matrix长度
  private static final String TAG = "BloxGLViewFunctor";
  private TextureView mTextureView;
  private ViewGroup   mViewGroup;
  /**
   * Bound to mSurface before every draw, and released in onGLUninitialize under mSurfaceLock.
   */
  private Renderer    mRenderPass = new Renderer();

  /**
   * Null until the SurfaceTexture is available and again after it is destroyed; guarded by
   * mSurfaceLock because the view callbacks and the GL thread both touch it.
   */
  private Surface     mSurface;
  private final Object mSurfaceLock = new Object();
  /**
   * Stays 0 until the first size callback, and setPreviewRatio reports an error while either value
   * is 0.
   */
  private int   mSurfaceWidth;      //  Surface 的Size
  private int   mSurfaceHeight;


  private boolean       mNeedTransformMatrix     = false;   //  是否对外输出结果
  /**
   * -1 means no ratio; otherwise clamped to at most 20 by setPreviewRatio and passed to every
   * render call.
   */
  private float         mPreviewRitao            = -1.0f;   //  previewRatio

  /**
   * mViewTransformMatrix holds the renderer's matrix, mFinalTransformMatrix the last published
   * product, and mTmpTransformMatrix a scratch product that is compared with it.
   */
  private float[]       mViewTransformMatrix     = new float[MAT_SIZE];
  private float[]       mFinalTransformMatrix    = new float[MAT_SIZE];
  private float[]       mTmpTransformMatrix      = new float[MAT_SIZE];


  /**
   * Because all three start as identity, a first-frame product that equals identity is never
   * published.
   */
  public BloxGLViewFunctor() {
    Matrix.setIdentityM(mViewTransformMatrix,  0);
    Matrix.setIdentityM(mFinalTransformMatrix, 0);
    Matrix.setIdentityM(mTmpTransformMatrix,   0);
  }

  @Override
  public boolean onGLInitialize(FunctorContext functorContext) {
    mRenderPass.init(mFunctorContext);
    // The matrix work in handleGLFrame runs only when some consumer is wired to FRAME_TRANSFORM.
    mNeedTransformMatrix = functorContext.outputEntryNum("FRAME_TRANSFORM") > 0;
    return true;
  }

  @Override
  public boolean onGLExecute(FunctorContext functorContext) throws FunctorContextInvalidException {
    NativeGLFrame nativeGLFrame = functorContext.getGLFrame("VIDEO", 0,
        mNeedTransformMatrix);
    // Errors are logged and swallowed so execution still returns true, and the finally block
    // consumes the input even when drawing was skipped or threw.
    try {
      handleGLFrame(functorContext, nativeGLFrame);
    }catch (Exception e) {
      BloxLog.LogE(TAG, "handleGLFrame error!");
    }finally {
      //  释放输入资源
      functorContext.popInput("VIDEO", 0);
    }
    return true;
  }

  @Override
  public boolean onGLUninitialize(FunctorContext functorContext) {
    // clearView may only post its work, so the view can be removed after the renderer is released.
    clearView();
    synchronized (mSurfaceLock) {
      mRenderPass.release();
    }
    return true;
  }

  @Override
  public void onSetOption(String key, Object value) {
    BloxLog.LogD(TAG, "onSetOption key = " + key + " value = " + value);
    // Unknown keys, mismatched value types and other fillMode strings are ignored.
    if ("parent".equals(key) && value instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup)value;
      addTextureView(viewGroup);
    }else if("fillMode".equals(key) && value instanceof String) {
      String fillMode = (String)value;
      if("aspectFit".equals(fillMode)) {
        mRenderPass.useAspectFit(true);
      }else if("aspectFill".equals(fillMode)) {
        mRenderPass.useAspectFit(false);
      }
    } else if ("previewRatio".equals(key) && value instanceof BloxPreviewRatio) {
      BloxPreviewRatio bloxPreviewRatio = (BloxPreviewRatio) value;
      setPreviewRatio(bloxPreviewRatio);
    }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
    BloxLog.LogD(TAG, "onSurfaceTextureAvailable width = " + width + " height = " + height);
    synchronized (mSurfaceLock) {
      // Taken under the lock so handleGLFrame sees either null or a complete Surface; the size
      // fields are written outside it.
      mSurface = new Surface(surfaceTexture);
    }
    mSurfaceWidth = width;
    mSurfaceHeight = height;
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    BloxLog.LogD(TAG, "onSurfaceTextureSizeChanged width = " + width + " height = " + height);
    // Only the size is updated; a preview rectangle computed earlier is not sent again.
    mSurfaceWidth = width;
    mSurfaceHeight = height;
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    BloxLog.LogD(TAG, "onSurfaceTextureDestroyed");
    synchronized (mSurfaceLock) {
      // Returning true lets the TextureView release its SurfaceTexture; from then on handleGLFrame
      // sees null and skips drawing.
      mSurface.release();
      mSurface = null;
    }
    return true;
  }

  private long   frameIndex        = 0;
  private long   previousUpdateTime= 0;
  private long   previousSystemTime= 0;
  private static final int MAX_DIFFER = 100;  //  允许的最大误差值。单位ms

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    // getTimestamp is in nanoseconds, so 33,000,000 ns gives media_ms = 33; on the first call the
    // previous values are 0, so both gaps are large.
    frameIndex++;
    long currentUpdateTime = surfaceTexture.getTimestamp();
    long media_ms = (currentUpdateTime - previousUpdateTime) / 1000000;
    long currentSystemTime = System.currentTimeMillis();
    long real_ms = currentSystemTime - previousSystemTime;
    if (media_ms < MAX_DIFFER && real_ms < MAX_DIFFER) {
    }
    previousUpdateTime = currentUpdateTime;
    previousSystemTime = currentSystemTime;
  }

  /**
   * Makes FIRST_FRAME fire once per functor instance.
   */
  private boolean mFirstDraw = false;
  private void handleGLFrame(FunctorContext functorContext, NativeGLFrame nativeGLFrame) {
    synchronized (mSurfaceLock) {
      if (mSurface == null) {
        BloxLog.LogW(TAG, "SurfaceTexture not ready");
        return;
      }

      if (nativeGLFrame == null) {
        BloxLog.LogW(TAG, "input frame is empty");
        return;
      }
      // Rebound on every frame because the Surface can be replaced between frames.
      mRenderPass.setContext(mSurface);
      long start_prepare = System.currentTimeMillis();
      mRenderPass.render(nativeGLFrame.getTextureId(), nativeGLFrame.getWidth(),
          nativeGLFrame.getHeight(),
          nativeGLFrame.getTimeStampMs(), mPreviewRitao);
      if(!mFirstDraw) {
        mFirstDraw = true;
        BloxLog.LogD(TAG, "first onGLExecute draw");
        // The value is only the milliseconds spent in that first render call.
        functorContext.setOutputObject("FIRST_FRAME", System.currentTimeMillis() - start_prepare);
      }

      if (mNeedTransformMatrix) {
        float[] frameMat = nativeGLFrame.getCumulativeTransformMatrix();
        // 如果变化了才这里分发
        if (mRenderPass.transformMatrixChanged()) {
          mViewTransformMatrix = mRenderPass.getTransformMatrix();
        }
        if (null != mViewTransformMatrix && null != frameMat) {
          // multiplyMM writes lhs times rhs, so the result is frameMat times the view matrix.
          Matrix.multiplyMM(mTmpTransformMatrix, 0, frameMat, 0, mViewTransformMatrix, 0);
          // Published only on change; the same mFinalTransformMatrix array is sent each time and
          // overwritten in place on the next change.
          if (!isMatrixEqual(mTmpTransformMatrix, mFinalTransformMatrix)) {
            System.arraycopy(mTmpTransformMatrix, 0, mFinalTransformMatrix, 0, MAT_SIZE);
            // 更新, 然后发出去
            BloxLog.LogD(TAG, "TransformOut, transformMatrix = " + Arrays.toString(mViewTransformMatrix)
                + " frameMatrix = " + Arrays.toString(frameMat));
            functorContext.setOutputObject("FRAME_TRANSFORM", mFinalTransformMatrix);
          }
        } else {
          BloxLog.LogE(TAG, "invalid mat, frameMat = " + Arrays.toString(frameMat) + " viewMat = " + Arrays.toString(mViewTransformMatrix));
        }
      }
    }
  }

  /**
   * Exact float comparison, so any tiny difference counts as a change.
   */
  private boolean isMatrixEqual(float[] float1, float[] float2) {
    if (float1.length != float2.length) {
      return false;
    }
    for (int i = 0, size = float1.length; i < size; i++) {
      if (float1[i] != float2[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Example: a 1080x1920 surface with ratio 0.75 has view ratio 0.5625, so padding_top = 1920 -
   * 1440 = 480, height 1440, and the rect is (0, 240, 1080, 1440); ratio 0.5 instead gives
   * padding_left 120, width 960, and the rect (60, 0, 960, 1920).
   */
  private void setPreviewRatio(BloxPreviewRatio bloxPreviewRatio) {
    // previewRatio
    try {
      mPreviewRitao = bloxPreviewRatio.previewRatio;
      if (mPreviewRitao <= 0) {
        mPreviewRitao = -1;
      }
      if (mPreviewRitao > 20) {
        mPreviewRitao = 20;
      }
      // Checked after clamping, so the clamped ratio is kept even when the size is unknown.
      if (mSurfaceWidth <= 0 || mSurfaceHeight <= 0) {
        bloxPreviewRatio.previewRectListener.onPreviewRatioSetError(-1, "can't get view's size");
        BloxLog.LogE(TAG, "setPreviewRatio, " + "can't get view's size");
        return;
      }

      // With no ratio the whole surface is the preview rectangle.
      if (mPreviewRitao <= 0) {
        bloxPreviewRatio.previewRectListener.onPreviewRectSet(0, 0, mSurfaceWidth,
            mSurfaceHeight);
        return;
      }

      int padding_left = 0;
      int padding_top = 0;
      int width = mSurfaceWidth;
      int height = mSurfaceHeight;

      // Equal ratios fall through both branches and leave the padding at 0.
      float view_ratio = (float) mSurfaceWidth / mSurfaceHeight;
      if (mPreviewRitao > view_ratio) {
        // 上下留边
        padding_top = (int) (height - width / mPreviewRitao);
        height -= padding_top;
        padding_top /= 2;
      } else if (mPreviewRitao < view_ratio) {
        // 左右留边
        padding_left = (int) (width - height * mPreviewRitao);
        width -= padding_left;
        padding_left /= 2;
      }
      bloxPreviewRatio.previewRectListener.onPreviewRectSet(padding_left, padding_top, width,
          height);
    } catch (Throwable e) {
      BloxLog.LogE(TAG, "previeRatio is not a float value");
      mPreviewRitao = -1;
    }
  }

  /**
   * destroyHardwareResources 不做任何处理的 TextureView
   */
  public static class CompatibleTextureView extends TextureView {
    public CompatibleTextureView(Context context) {
      super(context);
    }
    // disable this method.
    @Override
    public void destroyHardwareResources() {
    }
  }
  /**
   * View changes must run on the main thread, so off-thread calls post the work to the main looper
   * and return before it runs.
   */
  private void addTextureView(ViewGroup parentView) {
    BloxLog.LogD(TAG, "addTextureView");
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        BloxLog.LogD(TAG, "addTextureView start");
        addTextureViewImple(parentView);
      }
    };
    if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
        runnable.run();
    } else {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(runnable);
    }
  }

  private void addTextureViewImple(ViewGroup parentView) {
    boolean canVisible = false;
    boolean success = false;
    int mPW = 0;
    int mPH = 0;
    try {
      // Created once and reused when the parent changes, and the listener is registered only at
      // creation.
      if (null == mTextureView) {
        if (Build.VERSION.SDK_INT > 23) {
          mTextureView = new TextureView(parentView.getContext());
        } else {
          mTextureView = new CompatibleTextureView(parentView.getContext());
        }

        mTextureView.setOpaque(false);
        mTextureView.setSurfaceTextureListener(this);
        mTextureView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
          @Override
          public void onViewAttachedToWindow(View view) {
            BloxLog.LogD(TAG, "onViewAttachedToWindow");
          }

          @Override
          public void onViewDetachedFromWindow(View view) {
            BloxLog.LogD(TAG, "onViewDetachedFromWindow");
          }
        });
      }

      // A view can have only one parent, so it is removed from the previous one first; the same
      // parent gets it removed and added again.
      if (null != mViewGroup) {
        mViewGroup.removeView(mTextureView);
      }

      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      parentView.addView(mTextureView, layoutParams);
      mViewGroup = parentView;

      success = true;
      // These values are only logged.
      canVisible = mViewGroup.getVisibility() == View.VISIBLE;
      mPW = mViewGroup.getWidth();
      mPH = mViewGroup.getHeight();
      BloxLog.LogD(TAG, "addTextureView in main thread");
    } catch (Throwable th) {
      BloxLog.LogE(TAG, "addTextureViewImple error", th);
    }

    BloxLog.LogD(TAG, "newInstanceAndAddToLayout finish, view = " + mTextureView + " parentView = " + parentView
        + " success = " + success + " visible = " + canVisible + " parentW = " + mPW + " parentH = " + mPH);
  }

  private void clearView() {
    // 保证清空调用在主线程
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        BloxLog.LogD(TAG, "removeTextureView start");
        if(null != mViewGroup) {
          mViewGroup.removeView(mTextureView);
        }
        // Clearing both means a later parent option builds a fresh TextureView.
        mTextureView = null;
        mViewGroup = null;
      }
    };
    if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
      runnable.run();
    } else {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(runnable);
    }
  }
}
