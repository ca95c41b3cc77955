package com.ralmerix.dev.event;

import java.io.Serializable;

/**
 * Carries one personImage string in a public field, null until assigned.
 */
public class CheckPersonEvent implements Serializable {
    public String personImage;
}
