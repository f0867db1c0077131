/*
 * Holds the fully qualified class name of LockScreenManager in a private constant.
 */
package com.transsion.lockscreen;

import plugin.LockScreenManager;

public class LsConst {

    private static final String LOCKSCREEN_MGR = LockScreenManager.class.getName();
}
