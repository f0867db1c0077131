/*
 * Names a source by its string and carries a priority. It is Serializable, so it can be stored or
 * passed in serialized form. Identity depends only on the source string: two keys with the same
 * source and different priorities are equal and share a hash. In a set or map, one replaces the
 * other whatever its priority.
 */
package com.transsion.jsonMapping.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class SourceKey implements Serializable{

    private String source ;
    private int priority;

    /**
     * Leaves source null and priority 0. Two such keys are equal to each other.
     */
    public SourceKey() {
    }

    public SourceKey(String source) {
        this.source = source;
    }

    public SourceKey(String source, int priority) {
        this.source = source;
        this.priority = priority;
    }


    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if (obj instanceof SourceKey) {
            SourceKey other = (SourceKey) obj;
            return TextUtils.equals(source, other.source);
        }
        return super.equals(obj);
    }

    public int getPriority() {
        return priority;
    }

    public String getSource() {
        return source;
    }

    @Override
    public int hashCode() {
        // A source hashes like the string itself (null as 0), which keeps it consistent with equals.
        return source == null ? 0 : source.hashCode();
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * The hash follows source. Changing it on a key already inside a HashSet or HashMap means that
     * key can no longer be found there.
     */
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "SourceKey{" +
                "source='" + source + '\'' +
                ", priority=" + priority +
                '}';
    }
}
