/*
 * Helpers for obtaining the main coroutine dispatcher. tryCreateDispatcher asks a factory for a
 * dispatcher and hands any failure to createDispatcherError. createDispatcherError never returns
 * normally: it rethrows the cause unchecked or, when there is no cause, throws the missing-module
 * IllegalStateException. isMissingDispatcher tests whether a dispatcher's immediate form is a
 * MissingDispatcher.
 */
package dispatch.core;

import java.util.List;

import kotlin.KotlinNothingValueException;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class DispatcherUtils {
    public static final boolean isMissingDispatcher(MainCoroutineDispatcher dispatcher) {
        return dispatcher.getImmediate() instanceof MissingDispatcher;
    }

    public static final Void throwMissingMainModule() {
        throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
    }

    public static final MainCoroutineDispatcher tryCreateDispatcher(MainDispatcherFactory mainDispatcherFactory, List<? extends MainDispatcherFactory> list) {
        MainCoroutineDispatcher dispatcher;
        try {
            dispatcher = mainDispatcherFactory.createDispatcher(list);
        } catch (Throwable th) {
            // Because createDispatcherError always throws, a factory failure propagates instead of
            // producing a fallback dispatcher.
            dispatcher = createDispatcherError(th, mainDispatcherFactory.name());
        }
        return dispatcher;
    }

    // Never returns: rethrows the given cause, or reports the missing main module when there is none.
    static MissingDispatcher createDispatcherError(Throwable th, String str) {
        try {
            if (th == null) {
                throwMissingMainModule();
                // Unreachable, since throwMissingMainModule always throws; it only marks that this
                // path never completes.
                throw new KotlinNothingValueException();
            }
            throw th;
        } catch (Throwable thrown) {
            // Rethrows whatever was caught, the missing-module IllegalStateException included,
            // without wrapping it.
            throw rethrow(thrown);
        }
    }

    /**
     * The erased generic cast lets a checked Throwable escape undeclared. The RuntimeException
     * return type lets callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
