/*
 * Runs posted Runnables one at a time, in the order they were posted, on a single thread named
 * MultiAdvInOneQueue; postEvent appends to an unbounded deque and run takes from its head,
 * blocking while it is empty.
 */
package eu.beltefen.smartlight.ble.service;

import android.util.Log;

import java.util.concurrent.LinkedBlockingDeque;

public class SingleAdvertiserThread extends Thread {
    private FinishCallback mFinishCallback;
    private final String TAG = SingleAdvertiserThread.class.getSimpleName();

    LinkedBlockingDeque<Runnable> eventLoopQueue = new LinkedBlockingDeque<>();
    private boolean bMustStop = false;
    private boolean stopAfterFinish = false;
    public SingleAdvertiserThread(FinishCallback callback) {
        super("MultiAdvInOneQueue");
        this.mFinishCallback = callback;
    }

    @Override
    public void run() {
        // The loop ends only once both forceStop and stopAfterFinish have been called and the
        // queue is empty; then the finish callback runs on this thread.
        while (!bMustStop || !stopAfterFinish || !eventLoopQueue.isEmpty()) {
            try {
                Runnable task = eventLoopQueue.take();
                task.run();
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        mFinishCallback.doOnFinish();
    }

    public void postEvent(Runnable runnableTask) {
        eventLoopQueue.offer(runnableTask);
    }

    public void forceStop() {
        bMustStop = true;
    }

    public void stopAfterFinish() {
        stopAfterFinish = true;
    }

    interface FinishCallback {
        void doOnFinish();
    }
}
