/*
 * Callback with no arguments that several tip dialogs run when their confirm control is tapped.
 */
package com.pridanix.dialog;

public interface ClickListener {
    public void onClick();
}
