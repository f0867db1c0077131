package app.sequence;

import kotlin.sequences.Sequence;

/**
 * A sequence that gives the sequence standing at an index of it.
 */
interface Cursor2 {
    Sequence at(int index);
}
