/*
 * Wraps the secure file input stream so that each read is counted and timed against the stream's
 * bizType. Every read overload calls incrementAndGet with third argument 0 before delegating,
 * calls it again with 1 if the delegate throws, and reports the elapsed time only after a
 * successful return. bizType is a public field set by the factory after construction, so it stays
 * null if the stream is created directly.
 */
package com.alipay.android.phone.mobilesdk.storage.file;

import android.content.ContextWrapper;
import android.os.SystemClock;

import com.alipay.android.phone.mobilesdk.storage.UniformStorageMethodTimeoutParam;
import com.alipay.android.phone.mobilesdk.storage.UniformStorageStatisManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UniformSecurityFileInputStream extends ZSecurityFileInputStream {
	public String bizType;
	private String tag = getClass().getName();
    private UniformStorageStatisManager storageStatisManager = UniformStorageStatisManager.getInstance();
    
	public UniformSecurityFileInputStream(File file, ContextWrapper cw) throws FileNotFoundException {
		super(file, cw);
	}

	@Override
    public int read() throws IOException {
		int result = 0;
		// elapsedRealtime is a monotonic clock, so changes to the wall clock do not distort
		// spendTime.
		long t1 = SystemClock.elapsedRealtime();
		
		storageStatisManager.incrementAndGet(bizType, 1, 0);
		try {
			result = super.read();
		} catch (Throwable th) {
			storageStatisManager.incrementAndGet(bizType, 1, 1);
			throw new IOException(th);
		}

		// Reached only when the read returned, so failed reads are counted but not timed; a read
		// that reaches end of stream and returns -1 is still timed.
		UniformStorageMethodTimeoutParam mtp = new UniformStorageMethodTimeoutParam();
		mtp.spendTime = SystemClock.elapsedRealtime() - t1;
		mtp.bizType = bizType;
		mtp.className = tag;
		mtp.methodName = "read";
		storageStatisManager.methodInvokeTimeEvent(mtp);
		
		return result;
	}

	@Override
    public int read(byte[] buffer) throws IOException {
		int result = 0;
		long t1 = SystemClock.elapsedRealtime();
		
		storageStatisManager.incrementAndGet(bizType, 1, 0);
		try {
			result = super.read(buffer);
		} catch (Throwable th) {
			storageStatisManager.incrementAndGet(bizType, 1, 1);
			throw new IOException(th);
		}

		UniformStorageMethodTimeoutParam mtp = new UniformStorageMethodTimeoutParam();
		mtp.spendTime = SystemClock.elapsedRealtime() - t1;
		mtp.bizType = bizType;
		mtp.className = tag;
		mtp.methodName = "read";
		// Because all three overloads report methodName "read", methodParamNum and methodParamType
		// are what tell them apart in the timing event.
		mtp.methodParamNum = 1;
		mtp.methodParamType = "byte[]";
		storageStatisManager.methodInvokeTimeEvent(mtp);
		
		return result;
	}

	@Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int result = 0;
		long t1 = SystemClock.elapsedRealtime();
		
		storageStatisManager.incrementAndGet(bizType, 1, 0);
		try {
			result = super.read(buffer, byteOffset, byteCount);
		} catch (Throwable th) {
			storageStatisManager.incrementAndGet(bizType, 1, 1);
			throw new IOException(th);
		}

		UniformStorageMethodTimeoutParam mtp = new UniformStorageMethodTimeoutParam();
		mtp.spendTime = SystemClock.elapsedRealtime() - t1;
		mtp.bizType = bizType;
		mtp.className = tag;
		mtp.methodName = "read";
		mtp.methodParamNum = 3;
		mtp.methodParamType = "byte[]##int##int";
		storageStatisManager.methodInvokeTimeEvent(mtp);
		
		return result;
	}
    
	/**
	 * available and skip pass straight through and are neither counted nor timed.
	 */
	@Override
    public int available() throws IOException {
		return super.available();
	}

	@Override
    public long skip(long byteCount) throws IOException {
		return super.skip(byteCount);
	}
}
