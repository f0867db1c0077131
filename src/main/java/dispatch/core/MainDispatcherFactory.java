/*
 * Creates the main coroutine dispatcher. The loader picks the factory with the highest
 * loadPriority and passes it every discovered factory.
 */
package dispatch.core;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import kotlinx.coroutines.MainCoroutineDispatcher;

public interface MainDispatcherFactory {
   MainCoroutineDispatcher createDispatcher(List<? extends MainDispatcherFactory> allFactories) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;

   int loadPriority();

   String name();
}
