package com.dravaren.basesdk.api;

/**
 * A listener for device states found in camera frames. Nothing here detects such a state, so the
 * interface has no method a caller would receive.
 */
public interface IStateDetectListenner {
}
