/*
 * Carries one int mUid, which reads 0 until assigned.
 */
package com.ralmerix.dev.event;

import java.io.Serializable;

public class UidEvent implements Serializable {
    public int mUid;
}
