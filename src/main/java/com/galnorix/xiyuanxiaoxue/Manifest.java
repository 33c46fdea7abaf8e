/*
 * Declares the package's JPUSH_MESSAGE permission name as a static string.
 */
package com.galnorix.xiyuanxiaoxue;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.galnorix.xiyuanxiaoxue.permission.JPUSH_MESSAGE";
  }
}
