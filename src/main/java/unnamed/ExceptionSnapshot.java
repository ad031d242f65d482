package unnamed;

import kotlin.jvm.JvmName;
import kotlin.coroutines.CoroutineContext;
import kotlin.PublishedApi;
import java.util.List;

/**
 * Snapshot of the values held by a {@link SnapshotSource}, taken together with a {@link CoroutineContext}.
 */
@PublishedApi
public final class ExceptionSnapshot {
	
	/**
	 * The context comes from the caller, not from the snapshot source.
	 */
	@NonNullArg
	public final CoroutineContext state;
	/**
	 * owner, thread and secondaryOwner may be null; name and both traces are non-null by
	 * annotation.
	 */
	@NullableArg
	public final StackFrameWrapper owner;
	public final long timeStamp;
	@NonNullArg
	public final List<StackTraceElement> stackTrace;
	@NonNullArg
	public final String name;
	@NullableArg
	public final Thread thread;
	@NullableArg
	public final StackFrameWrapper secondaryOwner;
	@NonNullArg
	public final List<StackTraceElement> snapshotTrace;
	
	/**
	 * Each value is read from the source once; later changes to the source's directly read fields,
	 * timeStamp and thread, are not seen.
	 */
	public ExceptionSnapshot(@NonNullArg SnapshotSource snapshot, @NonNullArg CoroutineContext context) {
		state = context;
		owner = snapshot.getOwner();
		timeStamp = snapshot.timeStamp;
		stackTrace = snapshot.getStackTrace();
		name = snapshot.getName();
		thread = snapshot.thread;
		secondaryOwner = snapshot.getSecondaryOwner();
		snapshotTrace = snapshot.getSnapshotTrace();
	}
	
	@NonNullArg
	public final CoroutineContext getState() {
		return state;
	}
	
	@NullableArg
	public final StackFrameWrapper getOwner() {
		return owner;
	}
	
	@NonNullArg
	public final List<StackTraceElement> getStackTrace() {
		return stackTrace;
	}
	
	@NullableArg
	public final StackFrameWrapper getSecondaryOwner() {
		return secondaryOwner;
	}
	
	@NullableArg
	public final Thread getThread() {
		return thread;
	}
	
	public final long getTimeStamp() {
		return timeStamp;
	}
	
	@NonNullArg
	public final String getName() {
		return name;
	}
	
	/**
	 * The annotation gives this getter the JVM name lastObservedStackTrace.
	 */
	@NonNullArg
	@JvmName(
		name = "lastObservedStackTrace"
	)
	public final List<StackTraceElement> getSnapshotTrace() {
		return snapshotTrace;
	}
}
