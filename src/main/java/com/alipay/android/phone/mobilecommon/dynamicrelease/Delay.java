/*
 * Records its creation time and reports whether more than mDelay whole seconds have passed since
 * then.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease;

import java.util.concurrent.TimeUnit;

public class Delay {

  private final long mStart = System.currentTimeMillis();

  private final long mDelay;

  public Delay(long delay) {
    mDelay = delay;
  }

  @Override
  public String toString() {
    final long now = System.currentTimeMillis();
    final long cost = TimeUnit.MILLISECONDS.toSeconds(now - mStart);
    return "Delay{" +
        "mStart=" + mStart +
        ", mDelay=" + mDelay +
        ", now=" + now +
        ", cost=" + cost +
        '}';
  }

  public boolean isTimeOut() {
    // Elapsed time is cut to whole seconds before the comparison, so with mDelay 5, 5999 ms gives
    // false and 6000 ms gives true.
    return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - mStart) -
        mDelay > 0;
  }
}
