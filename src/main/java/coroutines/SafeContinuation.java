/*
 * Wraps a continuation so that a suspending call can either return its result directly or suspend
 * and resume the delegate later, and so that a second resume fails. The result field moves from
 * UNDECIDED to a stored value or COROUTINE_SUSPENDED, and then to RESUMED, each change made by
 * compare-and-set so resumeWith and getOrThrowResult can race across threads. Whichever of the two
 * runs first decides which path is taken.
 */
package coroutines;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public final class SafeContinuation implements Continuation, CoroutineStackFrame {
    public final Continuation delegate;
    /**
     * Must stay volatile and keep the name result, because resultUpdater reaches it by that name
     * and field updaters require a volatile field.
     */
    private volatile Object result;
    public static final AtomicReferenceFieldUpdater resultUpdater = AtomicReferenceFieldUpdater.newUpdater(SafeContinuation.class, Object.class, "result");

    public SafeContinuation(Continuation delegate) {
        this.delegate = delegate;
        this.result = CoroutineSingletons.UNDECIDED;
    }

    // Marks the call as suspended if no result has arrived yet; otherwise returns the result or throws its failure.
    public final Object getOrThrowResult() {
        try {
            Object current = this.result;
            CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
            if (current == undecided) {
                AtomicReferenceFieldUpdater updater = resultUpdater;
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                while (true) {
                    // If resumeWith has not stored a value yet, the call is marked suspended and
                    // resumeWith will resume the delegate instead.
                    if (updater.compareAndSet(this, undecided, suspended)) {
                        return suspended;
                    }
                    // A failed swap while the state is no longer undecided means a value arrived
                    // in between; it is read and returned below.
                    if (updater.get(this) != undecided) {
                        current = this.result;
                        break;
                    }
                }
            }
            // Once the delegate has been resumed, this call also reports suspension.
            if (current == CoroutineSingletons.RESUMED) {
                return CoroutineSingletons.COROUTINE_SUSPENDED;
            } else if (current instanceof Result.Failure) {
                throw ((Result.Failure) current).exception;
            } else {
                return current;
            }
        } catch (Throwable thrown) {
            // rethrow throws any throwable, checked ones included, without wrapping or declaring
            // it.
            throw rethrow(thrown);
        }
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        // Exposes the delegate as the caller frame only when it is a stack frame, for coroutine
        // stack traces.
        Continuation continuation = this.delegate;
        if (continuation instanceof CoroutineStackFrame) {
            return (CoroutineStackFrame) continuation;
        }
        return null;
    }

    @Override
    public final StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    // Stores the value while undecided; after suspension it resumes the delegate exactly once.
    @Override
    public final void resumeWith(Object value) {
        while (true) {
            Object current = this.result;
            CoroutineSingletons undecided = CoroutineSingletons.UNDECIDED;
            if (current == undecided) {
                AtomicReferenceFieldUpdater updater = resultUpdater;
                while (true) {
                    // Storing the value here means getOrThrowResult returns it directly and the
                    // delegate is never resumed.
                    if (updater.compareAndSet(this, undecided, value)) {
                        return;
                    }
                    if (updater.get(this) != undecided) {
                        // The state changed in between, through getOrThrowResult or another
                        // resume, so the outer loop reads it again: COROUTINE_SUSPENDED leads to
                        // the resume branch, anything else to the Already resumed error.
                        break;
                    }
                }
            } else if (current == CoroutineSingletons.COROUTINE_SUSPENDED) {
                AtomicReferenceFieldUpdater updater = resultUpdater;
                CoroutineSingletons resumed = CoroutineSingletons.RESUMED;
                while (true) {
                    if (updater.compareAndSet(this, CoroutineSingletons.COROUTINE_SUSPENDED, resumed)) {
                        this.delegate.resumeWith(value);
                        return;
                    }
                    if (updater.get(this) != CoroutineSingletons.COROUTINE_SUSPENDED) {
                        break;
                    }
                }
            } else {
                // Reached for a stored value or RESUMED, so resuming twice throws.
                throw new IllegalStateException("Already resumed");
            }
        }
    }

    @Override
    public final String toString() {
        return "SafeContinuation for " + this.delegate;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
