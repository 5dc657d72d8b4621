package com.vellaren.myindomaret.view.parallax;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

class Utils {

    // Counter used for view ids on devices below API 17.
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Below API 17 ids come from a shared atomic counter; from 17 on, View.generateViewId is used.
     */
    public static int generateId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                final int result = sNextGeneratedId.get();
                // Keep generated ids within the lower 24 bits.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // Retries when another thread moved the counter first, so no two callers get the
                // same id.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    // Returns the value before the increment, so the first id is 1.
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

}
