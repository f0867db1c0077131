/*
 * Layout resource IDs for the default, alternate and wide layouts.
 */
package com.transsion.brandstyle;

public abstract class BrandLayouts {
    public static final int layoutDefault = 2131492904;
    public static final int layoutAlternate = 2131492926;
    public static final int layoutWide = 2131493056;
}
