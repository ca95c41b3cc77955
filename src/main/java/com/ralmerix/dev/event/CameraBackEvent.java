/*
 * Has no fields, so an instance carries meaning only through its type.
 */
package com.ralmerix.dev.event;

import java.io.Serializable;

public class CameraBackEvent implements Serializable {
}
