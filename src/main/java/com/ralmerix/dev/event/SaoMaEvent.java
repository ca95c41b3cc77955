/*
 * Holds one result string in a public field, null until assigned.
 */
package com.ralmerix.dev.event;

import java.io.Serializable;

public class SaoMaEvent implements Serializable {
    public String result;
}
