// Stand-in for the scanning SDK's ID-card scanner, which drives a camera and is licensed. Its
// result (code, extras, image files) comes from the run that hands it back.
package com.sensetime.sample.common.idcard;

import android.app.Activity;

public class IdCardActivity extends Activity {
}
