package com.vellaren.myindomaret.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.vellaren.myindomaret.R;

/**
 * Draws a coupon code as a CODE_128 barcode for the barcode screens.
 */
public class BarcodeUtil {

    public static Bitmap encode(String code, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Fills the barcode layout of the activity: the barcode image, with the code as text under it.
     */
    public static void show(Activity activity, String code) {
        ((TextView) activity.findViewById(R.id.barcode_code)).setText(code);
        try {
            ((ImageView) activity.findViewById(R.id.barcode_image)).setImageBitmap(encode(code, 600, 200));
        } catch (Exception e) {
            // An empty code, or one CODE_128 can't hold, draws no image; the text still shows it.
            e.printStackTrace();
        }
    }
}
