package dispatch.core;

import coroutines.DispatcherFeature;
import coroutines.MainDispatcher;

/**
 * Placeholder type that isMissingDispatcher checks a dispatcher's delegate against.
 */
abstract class MissingDispatcher extends MainDispatcher implements DispatcherFeature {
}
