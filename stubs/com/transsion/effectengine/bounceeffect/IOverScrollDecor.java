// Stand-in for the OS effect engine's bounce over-scroll (com.transsion.effectengine), which no
// public registry serves: the members this tree calls, doing the work they name.
package com.transsion.effectengine.bounceeffect;

/** The bounce set on a scrolling view. */
public interface IOverScrollDecor {
    void setOverScrollListener(IOverScrollListener listener);
}
