/*
 * Shared no-op handle for kotlinx coroutines. dispose does nothing, childCancelled always returns
 * false, and getParent returns null. The single static instance serves every caller, and @Keep
 * stops code shrinking from removing it.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.ChildHandle;
import androidx.annotation.Keep;

@Keep
public final class NonDisposableHandle implements DisposableHandle, ChildHandle {
    @NonNull
    public static final NonDisposableHandle instance = new NonDisposableHandle();

    @Override
    public void dispose() {
    }

    @Override
    public boolean childCancelled( @NonNull Throwable cause) {
        return false;
    }

    @Override
    @Nullable
    public Job getParent() {
        return null;
    }

    @Override
    @NonNull
    public String toString() {
        return "NonDisposableHandle";
    }
}
