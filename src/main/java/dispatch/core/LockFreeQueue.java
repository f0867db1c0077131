/*
 * Forwards add, remove, close and size to whichever LockFreeTaskQueueCore segment _cur holds; the
 * first segment has capacity 8. When a segment cannot finish an operation, the loop CASes _cur to
 * core.next() and retries. A failed CAS needs no handling, because it means another thread already
 * advanced _cur. size reads only the current segment, without any retry.
 */
package dispatch.core;

import kotlinx.coroutines.internal.LockFreeTaskQueueCore;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Queue whose current LockFreeTaskQueueCore segment in _cur is swapped by CAS; every operation rereads _cur
 * and retries until the segment gives a final answer.
 */
public class LockFreeQueue {
    private static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class, "_cur");
    private volatile Object _cur;

    public LockFreeQueue(boolean coreFlag) {
        this._cur = new LockFreeTaskQueueCore(8, coreFlag);
    }

    public final boolean addLast(Object obj) {
        while (true) {
            LockFreeTaskQueueCore core = (LockFreeTaskQueueCore) this._cur;
            int result = core.addLast(obj);
            // Result 0 means added, 2 means closed and gives false, and 1 means advance and retry.
            // Any other code retries on the same segment.
            if (result == 0) {
                return true;
            }
            if (result != 1) {
                if (result == 2) {
                    return false;
                }
            } else {
                stateUpdater.compareAndSet(this, core, core.next());

            }
        }
    }

    public final void close() {
        while (true) {
            LockFreeTaskQueueCore core = (LockFreeTaskQueueCore) this._cur;
            // True means this segment recorded the close; false means it is frozen, so the close
            // moves on to its successor.
            if (core.close()) {
                return;
            } else {
                stateUpdater.compareAndSet(this, core, core.next());

            }
        }
    }

    public final int size() {
        return ((LockFreeTaskQueueCore) this._cur).getSize();
    }

    public final Object removeFirstOrNull() {
        Object obj;
        while (true) {
            LockFreeTaskQueueCore core = (LockFreeTaskQueueCore) this._cur;
            // Returns null when the queue is empty; only REMOVE_FROZEN forces a retry.
            Object first = core.removeFirstOrNull();
            // REMOVE_FROZEN means this core is stale; advance _cur and retry rather than return it.
            if (first != LockFreeTaskQueueCore.REMOVE_FROZEN) {
                obj = first;
                break;
            } else {
                stateUpdater.compareAndSet(this, core, core.next());

            }
        }
        return obj;
    }
}
