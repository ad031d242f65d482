/*
 * Reports on the main thread that a queued write stopped early, calling onWriteResult with -1 and
 * the task's whole buffer rather than the packet in flight.
 */
package unnamed;

import java.util.Locale;

public class WriteTimeoutTask implements Runnable {
    public final WriteTask task;
    public final int remaining;

    public WriteTimeoutTask(WriteTask task, int remaining) {
        this.task = task;
        this.remaining = remaining;
    }

    @Override
    public void run() {
        String logLines = String.format(Locale.ENGLISH, "发送[%d/%d]: 超时！", this.remaining, this.task.maxCount);
        if (this.task.device.mCbk != null) {
            this.task.device.mCbk.onWriteResult(this.task.device, -1, this.task.data);
        }

    }
}
