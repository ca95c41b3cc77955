/*
 * Carries one local audio path in a public field, null until assigned.
 */
package com.ralmerix.dev.event;

import java.io.Serializable;

public class AudioEvent implements Serializable {
    public String audioLocalPath;
}
