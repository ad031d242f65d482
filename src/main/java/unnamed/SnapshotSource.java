/*
 * A plain mutable record whose public fields are filled in directly and read back; the getters
 * return the stored references themselves, so the lists handed out are the same ones held here.
 */
package unnamed;

import java.util.List;

/** The coroutine record an ExceptionSnapshot reads its values from. */
public class SnapshotSource {
    /**
     * timeStamp and thread have no getters and are read as fields.
     */
    public long timeStamp;
    public Thread thread;
    public StackFrameWrapper owner;
    public StackFrameWrapper secondaryOwner;
    public List<StackTraceElement> stackTrace;
    public List<StackTraceElement> snapshotTrace;
    public String name;

    public StackFrameWrapper getOwner() {
        return owner;
    }

    public List<StackTraceElement> getStackTrace() {
        return stackTrace;
    }

    public String getName() {
        return name;
    }

    public StackFrameWrapper getSecondaryOwner() {
        return secondaryOwner;
    }

    public List<StackTraceElement> getSnapshotTrace() {
        return snapshotTrace;
    }
}
