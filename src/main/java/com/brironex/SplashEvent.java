/*
 * Empty marker event posted on EventBus to make an open splash screen finish.
 */
package com.brironex;

import java.io.Serializable;

public class SplashEvent implements Serializable {
}
