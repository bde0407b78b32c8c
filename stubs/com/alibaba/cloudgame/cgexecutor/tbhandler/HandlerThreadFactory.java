// Stand-in for the cloud-game SDK's handler-thread factory: hands out HandlerThreads from a small ring.
package com.alibaba.cloudgame.cgexecutor.tbhandler;

import android.os.HandlerThread;

public class HandlerThreadFactory {
    public interface HandlerFactory {
        HandlerThread handlerThread(String name);
    }

    public static HandlerFactory factory;

    public static HandlerFactory createHandlerFactory(int count) {
        final HandlerThread[] threads = new HandlerThread[Math.max(count, 1)];
        return new HandlerFactory() {
            private int next;

            @Override
            public synchronized HandlerThread handlerThread(String name) {
                int i = next++ % threads.length;
                if (threads[i] == null) {
                    threads[i] = new HandlerThread(name);
                    threads[i].start();
                }
                return threads[i];
            }
        };
    }
}
