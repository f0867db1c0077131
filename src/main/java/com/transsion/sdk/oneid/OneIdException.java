/*
 * An unchecked IllegalStateException that carries only a message.
 */
package com.transsion.sdk.oneid;

public class OneIdException extends IllegalStateException {
    public OneIdException(String s) {
        super(s);
    }
}
