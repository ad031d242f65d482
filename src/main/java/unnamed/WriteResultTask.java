/*
 * Carries one packet's write outcome to the main thread, where it calls the device's onWriteResult
 * with 1 for success or 0 for failure, along with that packet's bytes.
 */
package unnamed;

public class WriteResultTask implements Runnable {
    public final WriteTask task;
    public final boolean success;
    public final byte[] data;

    public WriteResultTask(WriteTask task, boolean success, byte[] data) {
        this.task = task;
        this.success = success;
        this.data = data;
    }

    @Override
    public void run() {
        if (this.task.device.mCbk != null) {
            this.task.device.mCbk.onWriteResult(this.task.device, this.success ? 1 : 0, this.data);
        }

    }
}
