// Stand-in for Fresco, an image renderer served only as AARs: there is no pipeline to start.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    public static void initialize(Context context) {
    }
}
