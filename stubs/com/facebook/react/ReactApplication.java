// Stand-in for React Native's ReactApplication: the JS bridge needs native libraries built for
// Android devices and can't run on a JVM.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
