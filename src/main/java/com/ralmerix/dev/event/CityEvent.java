/*
 * Carries three codes, sheng, shi and qu, each paired with a matching name field.
 */
package com.ralmerix.dev.event;

import java.io.Serializable;

public class CityEvent implements Serializable {
    public String sheng;
    public String shi;
    public String qu;

    public String shengName;
    public String shiName;
    public String quName;
}
