// Stand-in for the scanning SDK's liveness scanner, which drives a camera and is licensed. The run
// that hands its result back leaves the result images in RESULT_PATH.
package com.sensetime.liveness.motion;

import android.app.Activity;
import android.os.Environment;

public class MotionLivenessActivity extends Activity {
    public static final String RESULT_PATH = Environment.getExternalStorageDirectory() + "/liveness/";
}
