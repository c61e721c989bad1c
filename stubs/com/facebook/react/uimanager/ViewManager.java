// Stand-in for React Native's ViewManager; no view system runs here.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
