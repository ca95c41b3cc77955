/*
 * Pairs the string mYqm with the double mYqmMoney, both unset until assigned.
 */
package com.ralmerix.dev.event;

import java.io.Serializable;

public class YQMEvent implements Serializable {
    public String mYqm;
    public double mYqmMoney;
}
