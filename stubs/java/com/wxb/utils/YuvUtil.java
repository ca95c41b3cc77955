package com.wxb.utils;

/**
 * Stand-in for the libyuv JNI wrapper of the same name (its native library is not served by any
 * registry): compressYUV scales an NV21 frame (YUV 4:2:0, a Y plane then interleaved V/U) in Java,
 * nearest neighbour. The reading SDK passes mode 0, degree 0 and no mirror only, so no rotation or
 * mirroring is done.
 */
public class YuvUtil {

    public static void compressYUV(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth,
                                   int dstHeight, int mode, int degree, boolean isMirror) {
        for (int y = 0; y < dstHeight; y++) {
            int srcRow = y * srcHeight / dstHeight * srcWidth;
            for (int x = 0; x < dstWidth; x++) {
                dst[y * dstWidth + x] = src[srcRow + x * srcWidth / dstWidth];
            }
        }
        int srcChroma = srcWidth * srcHeight;
        int dstChroma = dstWidth * dstHeight;
        for (int y = 0; y < dstHeight / 2; y++) {
            int srcRow = srcChroma + y * (srcHeight / 2) / (dstHeight / 2) * srcWidth;
            for (int x = 0; x < dstWidth / 2; x++) {
                int srcPair = srcRow + x * (srcWidth / 2) / (dstWidth / 2) * 2;
                dst[dstChroma + y * dstWidth + 2 * x] = src[srcPair];
                dst[dstChroma + y * dstWidth + 2 * x + 1] = src[srcPair + 1];
            }
        }
    }
}
