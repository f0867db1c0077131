/*
 * Abstract Runnable that carries two arbitrary values and can hand them out as an
 * android.util.Pair.
 */
package reflect;

import android.util.Pair;

public abstract class RunnablePair implements Runnable {
    private final Object first;
    private final Object second;
    public RunnablePair(Object first,Object second) {
        this.first = first;
        this.second = second;
    }

    public Pair toPair(){
        return new Pair(first,second);
    }
}
