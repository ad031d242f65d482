/*
 * Node of a doubly linked list whose next link is changed by compare-and-set through field
 * updaters. A null next marks the current tail, and a shared closed marker stored there blocks
 * further appends. setNextIfNull appends and tryClose closes, and each succeeds only on a tail.
 * Subclasses decide removal through isRemoved, and unlink splices a node out by joining its
 * nearest live neighbours.
 */
package unnamed;

import androidx.annotation.Nullable;
import org.jetbrains.annotations.NotNull;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class LockFreeListNode<N extends LockFreeListNode<N>> {

    public static final AtomicReferenceFieldUpdater nextUpdater =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeListNode.class, Object.class, "_next");
    public static final AtomicReferenceFieldUpdater prevUpdater =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeListNode.class, Object.class, "_prev");

    @NotNull
    private volatile Object _next = null;

    @NotNull
    private volatile Object _prev;

    @Nullable
    public final N getPrev() {
        return (N) _prev;
    }

    public final Object getNextRaw() {
        return _next;
    }


    public static final Object nextOf(LockFreeListNode node) {
        return node.getNextRaw();
    }

    public LockFreeListNode(@Nullable N prev) {
        this._prev = prev;
    }

    public abstract boolean isRemoved();

    @Nullable
    public final N getNextSafe() {
        Object next = nextOf(this);
        // a closed list has no next node
        if (next == ListSymbols.getClosed()) {
            return null;
        }
        return (N) next;
    }

    @Nullable
    public final N getNextOrHandle(@NotNull Function0 onRemoved) {
        Object next = nextOf(this);
        if (next == ListSymbols.getClosed()) {
            onRemoved.invoke();
            throw new NodeClosedException();
        }
        return (N) next;
    }

    public final boolean setNextIfNull(@NotNull N node) {
        return nextUpdater.compareAndSet(this, null, node);
    }

    public final void clearPrev() {
        prevUpdater.lazySet(this, null);
    }

    public final boolean tryClose() {
        return nextUpdater.compareAndSet(this, null, ListSymbols.getClosed());
    }

    public final N findPrevAlive() {
        LockFreeListNode<N> prev = getPrev();
        while (prev != null && prev.isRemoved()) {
            prev = (LockFreeListNode<N>) prev._prev;
        }
        return (N) prev;
    }

    /**
     * Requires a non-null next at every step. Reaching the tail or a closed link fails the null
     * check, so this method and unlink must not be called on the tail.
     */
    public final N findNextAlive() {
        N next = getNextSafe();
        Intrinsics.checkNotNull(next);
        while (next.isRemoved()) {
            next = next.getNextSafe();
            Intrinsics.checkNotNull(next);
        }
        return next;
    }

    public final boolean isTail() {
        return getNextSafe() == null;
    }

    public final void unlink() {
        LockFreeListNode<N> prevSafe;
        LockFreeListNode<N> nextSafe;
        while (true) {
            prevSafe = findPrevAlive();
            nextSafe = findNextAlive();
            nextSafe._prev = prevSafe;
            if (prevSafe != null) {
                prevSafe._next = nextSafe;
            }
            // Repeats the splice when a neighbour was removed in the meantime, since the links
            // just written could point at a dead node.
            if (!nextSafe.isRemoved() && (prevSafe == null || !prevSafe.isRemoved())) {
                return;
            }
        }
    }
}
