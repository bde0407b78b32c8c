/*
 * Counts down once per second on a Handler tied to the constructing thread's Looper, passing each
 * value to an optional listener and then signalling completion.
 */
package faceverify;

import android.os.Handler;
import android.os.Message;

public class CountdownTimer implements Handler.Callback {
   public final CountdownListener listener;
   public final Handler handler = new Handler(this);
   public int remaining;

   public CountdownTimer(int remaining, CountdownListener listener) {
      this.remaining = remaining;
      this.listener = listener;
      // Calls the callback directly, so the first tick runs synchronously inside the constructor.
      this.handleMessage(this.handler.obtainMessage());
   }

   // Reports the current count, then re-posts itself once a second until the count drops below zero.
   @Override
   public boolean handleMessage(Message msg) {
      if (null != this.listener) {
         this.listener.onTick(this.remaining);
      }

      --this.remaining;
      // Starting at 2 gives ticks 2, 1 and 0, then onFinish.
      if (this.remaining >= 0) {
         this.handler.sendEmptyMessageDelayed(0, 1000L);
      } else if (null != this.listener) {
         this.listener.onFinish();
      }

      return false;
   }

   public interface CountdownListener {
      void onTick(int remaining);

      void onFinish();
   }
}
