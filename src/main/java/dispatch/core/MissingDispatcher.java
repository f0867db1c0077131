package dispatch.core;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Marker base type that isMissingDispatcher tests a dispatcher's immediate form against.
 */
abstract class MissingDispatcher extends MainCoroutineDispatcher implements Delay {
}
