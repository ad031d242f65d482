/*
 * Holds the values of a SnapshotSource, read once at construction, together with a given
 * CoroutineContext, and exposes each through a final getter. Lists are kept as the source returned
 * them, not copied.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlin.jvm.JvmName;
import kotlin.coroutines.CoroutineContext;
import kotlin.PublishedApi;
import java.util.List;

/**
 * Snapshot of the values held by a {@link SnapshotSource}, taken together with a {@link CoroutineContext}.
 */
@PublishedApi
public final class ExceptionSnapshot {
	
	@NonNull
	public final CoroutineContext state;
	/**
	 * May be null, as may thread and secondaryOwner; the list fields and name are non-null.
	 */
	@Nullable
	public final StackFrameWrapper owner;
	public final long timeStamp;
	@NonNull
	public final List<StackTraceElement> stackTrace;
	@NonNull
	public final String name;
	@Nullable
	public final Thread thread;
	@Nullable
	public final StackFrameWrapper secondaryOwner;
	@NonNull
	public final List<StackTraceElement> snapshotTrace;
	
	/**
	 * Owner, stack trace, name, secondary owner and snapshot trace come from the source's getters,
	 * while timeStamp and thread are read straight from its fields.
	 */
	public ExceptionSnapshot(@NonNull SnapshotSource snapshot, @NonNull CoroutineContext context) {
		state = context;
		owner = snapshot.getOwner();
		timeStamp = snapshot.timeStamp;
		stackTrace = snapshot.getStackTrace();
		name = snapshot.getName();
		thread = snapshot.thread;
		secondaryOwner = snapshot.getSecondaryOwner();
		snapshotTrace = snapshot.getSnapshotTrace();
	}
	
	@NonNull
	public final CoroutineContext getState() {
		return state;
	}
	
	@Nullable
	public final StackFrameWrapper getOwner() {
		return owner;
	}
	
	@NonNull
	public final List<StackTraceElement> getStackTrace() {
		return stackTrace;
	}
	
	@Nullable
	public final StackFrameWrapper getSecondaryOwner() {
		return secondaryOwner;
	}
	
	@Nullable
	public final Thread getThread() {
		return thread;
	}
	
	public final long getTimeStamp() {
		return timeStamp;
	}
	
	@NonNull
	public final String getName() {
		return name;
	}
	
	/**
	 * Java callers use getSnapshotTrace; lastObservedStackTrace is the name recorded by the
	 * JvmName annotation.
	 */
	@NonNull
	@JvmName(
		name = "lastObservedStackTrace"
	)
	public final List<StackTraceElement> getSnapshotTrace() {
		return snapshotTrace;
	}
}
