// Stand-in for the OS effect engine's bounce over-scroll (com.transsion.effectengine), which no
// public registry serves: the members this tree calls, doing the work they name.
package com.transsion.effectengine.bounceeffect;

/** Hears how far a view is pulled past its end: positive at the start, negative at the end. */
public interface IOverScrollListener {
    void onOverScrollUpdated(float delta);
}
