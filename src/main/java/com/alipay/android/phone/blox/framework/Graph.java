/*
 * Drives one native graph through its lifecycle. initialize creates the native graph once and
 * passes it the content, the options and the context's assets. run starts the graph at most once
 * until stop is called, setOption sends tagged option maps, and native clears the handle through
 * onNativeReleased. Every public method is synchronized on the instance and, except initialize,
 * returns early with a logged error when the handle is 0. Option maps become parallel key and
 * value arrays in keySet order.
 */
package com.alipay.android.phone.blox.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Set;

public final class Graph {

  private static final String TAG = "Graph";
  /**
   * 0 until initialize and again after onNativeReleased; since initialize creates a graph only
   * while this is 0, a released Graph builds a new native graph on the next initialize.
   */
  private long nativeGraphHandle = 0;
  /**
   * Lets run skip the native start while the graph is already running; stop and
   * onNativeReleased clear it.
   */
  private boolean mRunning = false;

  //logs big bitmaps and copies non-ARGB_8888 bitmaps to ARGB_8888; other values pass through
  private Object checkOptionValue(Object optionValue){
      if(optionValue instanceof  Bitmap){
          long start = System.currentTimeMillis();
          try {
              Bitmap bitmap = (Bitmap)optionValue;
              int width = bitmap.getWidth();
              int height = bitmap.getHeight();
              // Both limits are inclusive: a 2048x10 bitmap is logged and a 2047x2047 one is not;
              // either way the code goes on to the config check.
              if(width >= 2048 || height >= 2048){
                  BloxLog.LogD(TAG,"checkOptionValue, big bitmapSet width = " + width + " height = " + height + " time = " + start);
              }

              Bitmap.Config orinConfig = bitmap.getConfig();
              if(bitmap.getConfig() != Bitmap.Config.ARGB_8888){
                  BloxLog.LogD(TAG,"checkOptionValue, Bitmap convert : orinConfig = " + orinConfig + " time = " +start);
                  // The copy is a new mutable ARGB_8888 bitmap and the caller's bitmap is left as
                  // it was; if anything here throws, the original is returned after logging.
                  bitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
                  return bitmap;
              }
          } catch (Throwable t) {
              BloxLog.LogE(TAG, "checkOptionValue, bitmap check fail time = " + start, t);
          }
      }
      return optionValue;
  }

  private boolean invalidNativeHandle() {
    boolean ret = nativeGraphHandle != 0;
    if (!ret) {
      BloxLog.LogE(TAG, "invalidNativeHandle failed javaThis = " + this, new Exception());
    }
    return !ret;
  }

  private native long nativeCreateGraph();

  private native String nativeGetFunctorName(
      long nativeGraphHandle, String functorTag);

  private native boolean nativeInitializeGraph(
      long nativeGraphHandle,
      String rawData,
      String[] keys,
      Object[] optionValues,
      int size,
      AssetManager assetManager);

  private native boolean nativeRunGraph(
      long nativeGraphHandle);

  private native void nativeSetOptions(
      long nativeGraphHandle,
      String rawdata,
      String[] key,
      Object[] value,
      int size);

  private native void nativeStopGraph(
      long nativeGraphHandle);

  @InvokeByNative
  private ClassLoader onNativeGetClassLoader() {
      ClassLoader classLoader = Graph.class.getClassLoader();
      BloxLog.LogD(TAG, "onNativeGetClassLoader classLoader = " + classLoader);
      return classLoader;
  }

  //called once the native graph has been released; the handle is no longer usable
  @InvokeByNative
  private synchronized void onNativeReleased() {
      BloxLog.LogD(TAG, "onNativeReleased , javaThis = " + this);
      nativeGraphHandle = 0;
      mRunning = false;
  }

  public synchronized String getFunctorName(String functorTag) {
    if (functorTag == null ) {
      return null;
    }
    if(invalidNativeHandle()){
        return null;
    }
    return nativeGetFunctorName(nativeGraphHandle, functorTag);
  }

  public synchronized boolean initialize(String content, Context context) {
    return initialize(content, new HashMap<String, Object>(), context);
  }

  public synchronized boolean run() {
    if (invalidNativeHandle()) {
      return false;
    }
    if (!mRunning) {
        // A second run while the graph is running returns true without calling native again.
        mRunning = nativeRunGraph(nativeGraphHandle);
    }
    return mRunning;
  }

  public synchronized void setOption(String tag, HashMap<String, Object> options)
  {
    if (invalidNativeHandle()) {
      return;
    }

    // An empty map sends nothing to native; a null map fails here with NullPointerException, so
    // callers must pass one.
    if(options.isEmpty()){
      return;
    }

    int count = options.size();
    String[] key = new String[count];
    Object[] value = new Object[count];
    int idx = 0;

    Set<String> keyset = options.keySet();
    for (final String keyItem : keyset) {
      key[idx] = keyItem;
      Object optionValue = options.get(key[idx]);
      // Bitmaps are converted here but not in initialize, which passes option values on unchanged.
      optionValue = checkOptionValue(optionValue);
      if (optionValue == null) {
        // Native never gets a null entry: a null value, or one that checkOptionValue turns into
        // null, becomes a new Object.
        value[idx] = new Object();
      }else {
        value[idx] = optionValue;
      }
      idx++;
    }

    nativeSetOptions(nativeGraphHandle, tag, key, value, count);
  }

  public synchronized void stop()
  {
    if (invalidNativeHandle()) {
      return;
    }

    nativeStopGraph(nativeGraphHandle);
    // Clearing the flag lets a later run call native again.
    mRunning = false;
  }


  public synchronized boolean initialize(String content, HashMap<String, Object> options, Context context) {
    //ensure graph be initialized only once
    if (nativeGraphHandle == 0) {
        nativeGraphHandle = nativeCreateGraph();
        BloxLog.LogD(TAG, "initialize nativeGraphHandle = " + nativeGraphHandle + " javaThis = " + this);
        // context must be non-null; its AssetManager goes to native along with the content.
        AssetManager assetManager = context.getAssets();
        if(options == null){
            options = new HashMap<String, Object>();
        }

        int count = options.size();
        String[] key = new String[count];
        Object[] value = new Object[count];
        int idx = 0;

        Set<String> keyset = options.keySet();
        for (final String keyItem : keyset) {
            key[idx] = keyItem;
            Object optionValue = options.get(key[idx]);
            if (optionValue == null) {
                value[idx] = new Object();
            }else {
                value[idx] = optionValue;
            }
            idx++;
        }
        // Only the first call returns the native result; later calls while a handle exists return
        // true without calling native, even if the content differs.
        return nativeInitializeGraph(nativeGraphHandle, content, key,value,count, assetManager);
    }
    return true;
  }

  public synchronized void setOption(String tag, String key, Object value) {
    HashMap<String,Object> options = new HashMap<String, Object>();
    // Puts the one pair into a new map, so a null value is handled like any other entry.
    options.put(key,value);
    setOption(tag, options);
  }
}
