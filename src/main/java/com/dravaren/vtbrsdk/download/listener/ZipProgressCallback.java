/*
 * Reports unzip progress as a percent.
 */
package com.dravaren.vtbrsdk.download.listener;

public interface ZipProgressCallback {
    void progressUpdate(int percent);
}
