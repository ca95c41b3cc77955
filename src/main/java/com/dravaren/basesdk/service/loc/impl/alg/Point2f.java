/*
 * Mutable point with float coordinates; toString prints both values for logging.
 */
package com.dravaren.basesdk.service.loc.impl.alg;

public class Point2f {
    public float x;
    public float y;

    public Point2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Point2f{x=" + x + ", y=" + y + '}';
    }
}
