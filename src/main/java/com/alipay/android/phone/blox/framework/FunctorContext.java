/*
 * Wraps a native functor context handle and gives typed access to its named input and output
 * fields. Each public method reads the handle through getNativeHandle and passes it to a matching
 * native method, along with the field name and, for inputs, a slot index. Inputs come in three
 * forms per type: has, get and pop. The get and pop forms call the same native reader and differ
 * only in the pop flag they pass, false or true. Output setters take a field name and a value, and
 * inputEntryNum and outputEntryNum ask native for per-field counts. The handle is the only shared
 * state; once reset zeroes it, later calls still reach native, but with 0 and a logged error.
 */
package com.alipay.android.phone.blox.framework;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.data.NativeImageFrame;
import com.alipay.android.phone.blox.exception.FunctorContextInvalidException;

public class FunctorContext {

  private static final String TAG = "FunctorContext";
  /**
   * Passed as the size argument by the two-argument setOutputObject; the overload that takes a
   * size passes the caller's value instead.
   */
  private static final int ALL_INDEX = -1;

  /**
   * Annotated for native access. It is 0 for a context that was reset or was built with 0, and
   * every wrapper then passes 0 on to native.
   */
  @InvokeByNative private long mNativeHandle = 0;

  /**
   * Takes the native pointer as is, with no check; passing 0 gives a context where every call logs
   * the nativeHandle-is-0 error.
   */
  public FunctorContext(long nativeFunctorContext) {
    mNativeHandle = nativeFunctorContext;
  }

  // logs a warning when the native handle has already been cleared
  @InvokeByNative
  public synchronized long getNativeHandle() {
    if (mNativeHandle == 0) {
      // The RuntimeException is created only to attach a stack trace to the log, showing which
      // caller used the cleared handle; nothing is thrown and 0 is still returned.
      BloxLog.LogE(TAG, "nativeHandle is 0", new RuntimeException("warning"));
    }
    return mNativeHandle;
  }
  // 清空native句柄, 不能再使用这个context了
  public synchronized void reset() {
    // Synchronized with getNativeHandle, so a reader sees either the old handle or 0; a native
    // call that already read the old handle is not stopped.
    mNativeHandle = 0;
  }

  private native void nativeCompleteExecuting(long nativeHandle);

  private native BloxAudioFrame nativeGetAudioFrame(long nativeHandle, String fieldName, int slotIdx, boolean pop);

  private native NativeGLFrame nativeGetGLFrame(long nativeHandle, String fieldName, int slotIdx, boolean pop, boolean isTexture2D);

  private native boolean nativeGetInputBool(long nativeHandle, String fieldName, int slotIdx, boolean pop);

  private native boolean nativeGetInputData(long nativeHandle, String s, int i, boolean b);

  private native float nativeGetInputFloat32(long nativeHandle, String s, int i, boolean b);

  private native double nativeGetInputFloat64(long nativeHandle, String s, int i, boolean b);

  private native short nativeGetInputInt16(long nativeHandle, String fieldName, int slotIdx, boolean pop);

  private native int nativeGetInputInt32(long nativeHandle, String s, int i, boolean b);

  private native long nativeGetInputInt64(long nativeHandle, String s, int i, boolean b);

  private native byte nativeGetInputInt8(long nativeHandle, String fieldName, int slotIdx, boolean pop);

  private native Object nativeGetInputObject(long nativeHandle, String fieldName, int slotIdx, boolean pop);

  private native String nativeGetInputString(long nativeHandle, String fieldName, int slotIdx, boolean pop);

  private native boolean nativeHasInputBool(long nativeHandle, String fieldName, int slotIdx);

  private native boolean nativeHasInputFloat32(long nativeHandle, String s, int i);

  private native boolean nativeHasInputFloat64(long nativeHandle, String s, int i);

  private native boolean nativeHasInputInt16(long nativeHandle, String fieldName, int slotIdx);

  private native boolean nativeHasInputInt32(long nativeHandle, String s, int i);

  private native boolean nativeHasInputInt64(long nativeHandle, String s, int i);

  private native boolean nativeHasInputInt8(long nativeHandle, String s, int i);

  private native boolean nativeHasInputObject(long nativeHandle, String fieldName, int slotIdx);

  private native boolean nativeHasInputString(long nativeHandle, String fieldName, int slotIdx);

  private native int nativeInputEntryNum(long nativeHandle, String fieldName);

  private native void nativeReayToExcute(long nativeHandle);

  private native boolean nativeRunOnGLThread(long nativeHandle, Runnable callback);

  private native void nativeAsynchronize(long nativeHandle);

  private native void nativeSetOuputAudioFrame(long nativeHandle, String fieldName, BloxAudioFrame output);

  private native void nativeSetOuputOESGLFrame(long nativeHandle, String fieldName, NativeGLFrame output);

  private native void nativeSetOuputBool(long nativeHandle, String s, boolean b);

  private native void nativeSetOuputBufferFrame(long nativeHandle, String fieldName, NativeImageFrame output);

  private native void nativeSetOuputFloat32(long nativeHandle, String s, float v);

  private native void nativeSetOuputFloat64(long nativeHandle, String s, double v);

  private native void nativeSetOuputInt16(long nativeHandle, String s, short v);

  private native void nativeSetOuputInt32(long nativeHandle, String s, int v);

  private native void nativeSetOuputInt64(long nativeHandle, String s, long v);

  private native void nativeSetOuputInt8(long nativeHandle,String s,byte v);

  private native void nativeSetOuputObject(long nativeHandle,String s,Object v,int size);

  private native void nativeSetOuputString(long nativeHandle,String s,String v);

  private native int nativeOutputEntryNum(long nativeHandle, String fieldName);

  /**
   * Like every wrapper below, it reads the handle once under the lock and calls native outside it,
   * so a reset on another thread between those two steps does not affect this call.
   */
  public void completeExecuting() {
    nativeCompleteExecuting(getNativeHandle());
  }

  public BloxAudioFrame getAudioFrame(String fieldName, int slotIdx) {
    return nativeGetAudioFrame(getNativeHandle(), fieldName, slotIdx, false);
  }

  /**
   * isStickTexture2D goes straight through as the native isTexture2D argument; popGLFrame passes
   * it the same way.
   */
  public NativeGLFrame getGLFrame(String fieldName, int slotIdx, boolean isStickTexture2D) {
    return nativeGetGLFrame(getNativeHandle(), fieldName, slotIdx, false, isStickTexture2D);
  }

  /**
   * Returns the boolean result of the generic native data reader, not a field value, and names no
   * type, unlike the typed getters.
   */
  public boolean getInput(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputData(getNativeHandle(), fieldName, slotIdx, false);
  }

  public boolean getInputBool(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputBool(getNativeHandle(), fieldName, slotIdx, false);
  }

  /**
   * The native reader returns a byte, which Java widens to short with the sign kept, so a stored
   * -1 comes back as -1, not 255; popInputByte does the same.
   */
  public short getInputByte(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputInt8(getNativeHandle(), fieldName, slotIdx, false);
  }

  public double getInputDouble(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputFloat64(getNativeHandle(), fieldName, slotIdx, false);
  }

  public float getInputFloat(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputFloat32(getNativeHandle(), fieldName, slotIdx, false);
  }

  public int getInputInt(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputInt32(getNativeHandle(), fieldName, slotIdx, false);
  }

  public long getInputLong(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputInt64(getNativeHandle(), fieldName, slotIdx, false);
  }

  public Object getInputObject(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputObject(getNativeHandle(), fieldName, slotIdx, false);
  }

  public short getInputShort(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputInt16(getNativeHandle(), fieldName, slotIdx, false);
  }

  public String getInputString(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputString(getNativeHandle(), fieldName, slotIdx, false);
  }

  /**
   * The has methods take no pop flag and only query native, so a caller can test a slot this way
   * before choosing between get and pop.
   */
  public boolean hasInputBool(String fieldName, int slotIdx) {
    return nativeHasInputBool(getNativeHandle(), fieldName, slotIdx);
  }

  public boolean hasInputByte(String fieldName, int slotIdx) {
    return nativeHasInputInt8(getNativeHandle(), fieldName, slotIdx);
  }

  public boolean hasInputDouble(String fieldName, int slotIdx) {
    return nativeHasInputFloat64(getNativeHandle(), fieldName, slotIdx);
  }

  public boolean hasInputFloat(String fieldName, int slotIdx) {
    return nativeHasInputFloat32(getNativeHandle(), fieldName, slotIdx);
  }

  public boolean hasInputInt(String fieldName, int slotIdx) {
    return nativeHasInputInt32(getNativeHandle(), fieldName, slotIdx);
  }

  public boolean hasInputLong(String fieldName, int slotIdx) {
    return nativeHasInputInt64(getNativeHandle(), fieldName, slotIdx);
  }

  public boolean hasInputObject(String fieldName, int slotIdx) {
    return nativeHasInputObject(getNativeHandle(), fieldName, slotIdx);
  }

  public boolean hasInputShort(String fieldName, int slotIdx) {
    return nativeHasInputInt16(getNativeHandle(), fieldName, slotIdx);
  }

  public boolean hasInputString(String fieldName, int slotIdx) {
    return nativeHasInputString(getNativeHandle(), fieldName, slotIdx);
  }

  /**
   * Asked per field name alone; this and outputEntryNum are the only readers here that take no
   * slotIdx.
   */
  public int inputEntryNum(String fieldName) {
    return nativeInputEntryNum(
      getNativeHandle(), fieldName);
  }

  public int outputEntryNum(String fieldName) {
    return nativeOutputEntryNum(
      getNativeHandle(), fieldName);
  }

  /**
   * Calls the same native reader as getAudioFrame, with the pop flag set to true; every pop method
   * below pairs with its get counterpart the same way.
   */
  public BloxAudioFrame popAudioFrame(String fieldName, int slotIdx) {
    return nativeGetAudioFrame(getNativeHandle(), fieldName, slotIdx, true);
  }

  public NativeGLFrame popGLFrame(String fieldName, int slotIdx, boolean isStickTexture2D) {
    return nativeGetGLFrame(getNativeHandle(), fieldName ,slotIdx,true,isStickTexture2D);
  }

  public boolean popInput(String fieldName, int slotIdx) {
    return nativeGetInputData(getNativeHandle(), fieldName, slotIdx, true);
  }

  public boolean popInputBool(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputBool(getNativeHandle(), fieldName, slotIdx, true);
  }

  public short popInputByte(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputInt8(getNativeHandle(), fieldName, slotIdx, true);
  }

  public double popInputDouble(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputFloat64(getNativeHandle(), fieldName, slotIdx, true);
  }

  public float popInputFloat(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputFloat32(getNativeHandle(), fieldName, slotIdx, true);
  }

  public int popInputInt(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputInt32(getNativeHandle(), fieldName, slotIdx, true);
  }

  public long popInputLong(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputInt64(getNativeHandle(), fieldName, slotIdx, true);
  }

  public Object popInputObject(String fieldName, int slotIdx) {
    return nativeGetInputObject(getNativeHandle(), fieldName, slotIdx, true);
  }

  public short popInputShort(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputInt16(getNativeHandle(), fieldName, slotIdx, true);
  }

  public String popInputString(String fieldName, int slotIdx) throws FunctorContextInvalidException {
    return nativeGetInputString(getNativeHandle(), fieldName, slotIdx, true);
  }

  /**
   * The Java side enforces no order among readyToExcute, setAsynchronize and completeExecuting;
   * each one only passes the handle to native.
   */
  public void readyToExcute() {
    nativeReayToExcute(getNativeHandle());
  }

  /**
   * Returns whatever native reports; the Runnable is handed over as is and is neither run nor kept
   * on the Java side.
   */
  public boolean runOnGLThread(final Runnable callback) {
    return nativeRunOnGLThread(getNativeHandle(),callback);
  }

  public void setAsynchronize() {
    nativeAsynchronize(getNativeHandle());
  }

  /**
   * Output setters take only a field name, with no slot index, unlike the input readers.
   */
  public void setOuputAudioFrame(String fieldName, BloxAudioFrame output) {
    nativeSetOuputAudioFrame(getNativeHandle(), fieldName, output);
  }

  public void setOuputBufferFrame(String fieldName, NativeImageFrame output) {
    nativeSetOuputBufferFrame(getNativeHandle(), fieldName, output);
  }

  public void setOuputOESGLFrame(String fieldName, NativeGLFrame output){
    nativeSetOuputOESGLFrame(getNativeHandle(), fieldName, output);
  }

  public void setOutputBool(String fieldName, boolean value) {
    nativeSetOuputBool(getNativeHandle(), fieldName, value);
  }

  /**
   * A byte narrows any int the caller casts, so (byte)200 reaches native as -56.
   */
  public void setOutputByte(String fieldName, byte value) {
    nativeSetOuputInt8(getNativeHandle(), fieldName, value);
  }

  public void setOutputDouble(String fieldName, double value) {
    nativeSetOuputFloat64(getNativeHandle(), fieldName, value);
  }

  public void setOutputFloat(String fieldName, float value) {
    nativeSetOuputFloat32(getNativeHandle(), fieldName, value);
  }

  public void setOutputInt(String fieldName, int value) {
    nativeSetOuputInt32(getNativeHandle(), fieldName, value);
  }

  public void setOutputLong(String fieldName, long value) {
    nativeSetOuputInt64(getNativeHandle(), fieldName, value);
  }

  public void setOutputShort(String fieldName, short value) {
    nativeSetOuputInt16(getNativeHandle(), fieldName, value);
  }

  public void setOutputString(String fieldName, String value) {
    nativeSetOuputString(getNativeHandle(), fieldName, value);
  }

  /**
   * Always sends ALL_INDEX (-1) as the size to nativeSetOuputObject.
   */
  public void setOutputObject(String fieldName, Object value){
    nativeSetOuputObject(getNativeHandle(), fieldName, value, ALL_INDEX);
  }
  /**
   * Passes the caller's size unchanged with no range check; passing -1 matches the two-argument
   * form.
   */
  public void setOutputObject(String fieldName, Object value, int size){
    nativeSetOuputObject(getNativeHandle(), fieldName, value, size);
  }

}
