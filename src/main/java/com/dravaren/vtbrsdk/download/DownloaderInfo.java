/*
 * Plain record of one download: its id, source URL, destination path, file name and size.
 */
package com.dravaren.vtbrsdk.download;

public class DownloaderInfo {
    public int downloadId;
    public String url;
    public String dstPath;
    public String fileName;
    public long fileSize;
}
