// Stand-in for React Native's WritableNativeArray: the values that reach JS, in order.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray {
    private final ArrayList<Object> mValues = new ArrayList<>();

    public void pushString(String value) {
        mValues.add(value);
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(mValues);
    }
}
