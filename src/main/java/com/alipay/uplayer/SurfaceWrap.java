package com.alipay.uplayer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * Wraps a SurfaceTexture and, on each new frame, passes the stored render function, context, width
 * and height to native code. Call the setters before frames arrive, or zeros are passed.
 */
public class SurfaceWrap extends Surface {

	//Function which will render SurfaceTexture 's content
	private int mRenderFunc = 0;
	//Context which Render Function will use
	private int mRenderCtx = 0;
	private int mWidth;
	private int mHeight;

	public SurfaceWrap(SurfaceTexture surfaceTexture)
    {
        super(surfaceTexture);

  		// Reads the fields at frame time, so later setter calls take effect on the next frame.
  		surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
  			@Override
  			public void onFrameAvailable(SurfaceTexture surfaceTexture) {
  				notifyFrameAvailable(mRenderFunc, mRenderCtx, mWidth, mHeight);
  			}
  		});
    }
    
    public void SetData(int ctx)
    {
    	// Writes the same field as SetRenderCtx, so whichever runs last sets the context.
    	mRenderCtx = ctx;
    }
    
    public void SetWidth(int width)
    {
    	mWidth = width;
    }
    
    public void SetHeight(int height)
    {
    	mHeight = height;
    }

	public void SetRenderCtx(int func, int ctx) {
		mRenderFunc = func;
		mRenderCtx = ctx;
	}
    
    native void notifyFrameAvailable(int func, int ctx, int width, int height);
}
