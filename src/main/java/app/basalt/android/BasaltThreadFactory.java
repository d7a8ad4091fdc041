/*
 * Supplies threads to an executor by handing each newThread request to BasaltPlugin.newThread.
 */
package app.basalt.android;

import java.util.concurrent.ThreadFactory;

public final class BasaltThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return BasaltPlugin.newThread(runnable);
    }
}
