/*
 * Declares nothing of its own, so it carries only BaseBean's code, message and isok.
 */
package com.ralmerix.dev.bean;

public class CheckDBJDataBean extends BaseBean {
}
