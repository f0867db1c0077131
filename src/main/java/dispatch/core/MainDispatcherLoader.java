/*
 * Loads the main coroutine dispatcher once, in the static initializer. It discovers every
 * MainDispatcherFactory through ServiceLoader, picks the highest loadPriority and builds the
 * dispatcher through DispatcherUtils.tryCreateDispatcher. If no factory is found, creation returns
 * null or anything throws, createDispatcherError throws, so class initialization fails rather than
 * leaving mainDispatcher null. instance must be assigned before the static block, which calls it.
 */
package dispatch.core;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.SystemPropsKt;

public final class MainDispatcherLoader {
    public static final MainDispatcherLoader instance = new MainDispatcherLoader();

    public static final MainCoroutineDispatcher mainDispatcher;

    static {
        SystemPropsKt.systemProp("kotlinx.coroutines.fast.service.loader", true);
        mainDispatcher = instance.loadMainDispatcher();

    }

    private MainDispatcherLoader() {
    }

    private final MainCoroutineDispatcher loadMainDispatcher() {
        Object next;
        try {
            // Collects every factory into a list first, so the chosen one can receive the full
            // list.
            List loadGuarded = SequencesKt.toList(SequencesKt.asSequence(ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator()));
            Iterator it = ((Iterable) loadGuarded).iterator();
            // Pick the factory with the highest priority; the first one wins on ties.
            if (it.hasNext()) {
                next = it.next();
                if (it.hasNext()) {
                    int i = ((MainDispatcherFactory) next).loadPriority();
                    do {
                        Object next2 = it.next();
                        int p = ((MainDispatcherFactory) next2).loadPriority();
                        // Example: priorities 1, 3, 3 select the second factory: 1 < 3 replaces
                        // it, and 3 < 3 does not.
                        if (i < p) {
                            next = next2;
                            i = p;
                        }
                    } while (it.hasNext());
                }
            } else {
                next = null;
            }
            MainDispatcherFactory mainDispatcherFactory = (MainDispatcherFactory) next;
            MainCoroutineDispatcher dispatcher = mainDispatcherFactory != null ? DispatcherUtils.tryCreateDispatcher(mainDispatcherFactory, loadGuarded) : null;
            // A null dispatcher leads to the missing-main-module error.
            return dispatcher == null ? DispatcherUtils.createDispatcherError(null, null) : dispatcher;
        } catch (Throwable th) {
            return DispatcherUtils.createDispatcherError(th, null);
        }
    }
}
