// Stand-in for React Native's PermissionListener: gets the answer to a permission request and
// returns true once it has handled it.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
