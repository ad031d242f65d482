/*
 * Performs one queued write on its own thread while holding the device's monitor, so WriteTask
 * threads and requestMtu run one at a time. Each round waits for the stack to go idle, splits the
 * buffer into packets of at most getPayloadSize bytes, writes them, and posts a WriteResultTask
 * for each packet. A busy timeout or repeated failures post a WriteTimeoutTask instead.
 */
package unnamed;

public class WriteTask implements Runnable {
    public final byte[] data;
    public final int maxCount;
    public final BleDevice device;
    public final long timeoutMs;

    public WriteTask(BleDevice dev, int n, long timeoutMs, byte[] buffer) {
        this.device = dev;
        this.maxCount = n;
        this.timeoutMs = timeoutMs;
        this.data = buffer;
    }

    @Override
    public void run() {
        synchronized (this.device) {
            // The remaining count falls by one per successful packet, not per round. With 20-byte
            // packets, a 50-byte buffer goes out as 20, 20 and 10 bytes, and a repeat of 3 is used
            // up by that single round.
            int maxCountRemain = this.maxCount;
            long startMs = System.currentTimeMillis();

            while (maxCountRemain > 0) {
                // A non-positive timeout falls back to 500 ms; if the stack stays busy, the rest
                // of the task is dropped with a timeout report.
                boolean isIdle = this.device.waitDeviceIdle(this.device.gatt, this.timeoutMs > 0L ? this.timeoutMs : 500L);
                if (!isIdle) {
                    this.device.mainHandler.post(new WriteTimeoutTask(this, maxCountRemain));
                    break;
                }

                int indexSeg = 0;
                int payloadSize = 0;

                // send the data in packets no larger than the negotiated payload size
                while (indexSeg < this.data.length) {
                    int len = this.data.length - indexSeg;
                    payloadSize = Math.min(this.device.getPayloadSize(), len);
                    byte[] payload = new byte[payloadSize];

                    for (int intPayloadSize = 0; intPayloadSize < payloadSize; ++intPayloadSize) {
                        payload[intPayloadSize] = this.data[indexSeg];
                        ++indexSeg;
                    }

                    // A disconnect during the write clears writeChar, and the task then ends with
                    // no further report.
                    if (this.device.writeChar == null) {
                        return;
                    }

                    this.device.writeChar.setValue(payload);
                    boolean isSuccess = this.device.gatt.writeCharacteristic(this.device.writeChar);
                    // A failed packet is not resent on its own; if the count is not yet used up,
                    // the next round resends the whole buffer.
                    if (isSuccess) {
                        --maxCountRemain;
                    }

                    this.device.mainHandler.post(new WriteResultTask(this, isSuccess, payload));
                    long now = System.currentTimeMillis();
                    this.device.lastAckTime = now;
                    // Writes that keep failing give up after the write's timeout, as an idle wait does.
                    if (!isSuccess && now - startMs > (this.timeoutMs > 0L ? this.timeoutMs : 500L)) {
                        this.device.mainHandler.post(new WriteTimeoutTask(this, maxCountRemain));
                        return;
                    }
                }
            }
        }
    }
}
