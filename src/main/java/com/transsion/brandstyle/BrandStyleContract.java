/*
 * Empty abstract class with no members, so it declares no behavior.
 */
package com.transsion.brandstyle;

public abstract class BrandStyleContract {
}
