// Stand-in for the host toolkit's settings entry (not served here): the screen orientation that
// a host may set, null until it does.
package com.custom;

public class CustomEntry {
    public static Integer screenSetting = null;
}
