/*
 * Only int constants: source override flags (0 no, 1 yes) and source types, with -1 for invalid.
 */
package com.transsion.lockscreen.wps.online.bean;

public class WpControllerBean {
    public static final int SOURCE_OVERRIDE_VAL_NO = 0;
    public static final int SOURCE_OVERRIDE_VAL_YES = 1;
    // 普通类型
    public static final int SOURCE_TYPE_COMMON = 0;
    public static final int SOURCE_TYPE_RESTRICTED = 1;
    public static final int SOURCE_TYPE_DEFAULT = 2;
    public static final int SOURCE_TYPE_INVALID = -1;
}
