/*
 * Empty abstract base type with no members, state or behavior.
 */
package com.transsion.lockscreen.expression.userwp;

public abstract class UserLockWpBase {

}
