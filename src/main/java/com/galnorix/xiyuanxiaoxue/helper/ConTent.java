/*
 * Declares an empty public class in the helper package, with no members.
 */
package com.galnorix.xiyuanxiaoxue.helper;

public class ConTent {

}
