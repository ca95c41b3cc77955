package com.dravaren.basesdk.service.loc.impl.alg;

/**
 * A finger point tested against the hot spots of a page. HitId is the hot spot that holds the
 * point, or -1. The three arrays run parallel over the nearby hot spots: their ids, their place
 * in the search order, and their distance from the point.
 */
public class HitResult {
    public int HitId = -1;
    public int[] HitIdseq = new int[0];
    public int[] HitInnb = new int[0];
    public float[] HitNbdist = new float[0];
}
