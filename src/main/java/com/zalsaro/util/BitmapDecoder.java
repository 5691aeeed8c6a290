/*
 * Reads a barcode from a Bitmap with ZXing's MultiFormatReader, set to TRY_HARDER. decode copies
 * the ARGB pixels into an array and wraps them as an RGB luminance source. It then binarizes them
 * with HybridBinarizer and returns null when no code is found.
 */
package com.zalsaro.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

/**
 * 从图片中识别二维码
 */
public class BitmapDecoder {
    private final MultiFormatReader reader = new MultiFormatReader();

    public BitmapDecoder(Context context) {
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    // 图片为空或没有二维码时为 null
    public Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, so a 1080x1920 image needs 2,073,600 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // decodeWithState reuses the hints set in the constructor instead of resetting them on
            // each call.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        }
    }
}
