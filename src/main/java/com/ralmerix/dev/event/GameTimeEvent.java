/*
 * Holds startTime and endTime as longs, both 0 until assigned.
 */
package com.ralmerix.dev.event;

import java.io.Serializable;

public class GameTimeEvent implements Serializable {
    public long startTime;
    public long endTime;
}
