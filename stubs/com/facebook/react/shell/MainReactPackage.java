// Stand-in for React Native's core package, whose modules live in the JS bridge: registers nothing.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
