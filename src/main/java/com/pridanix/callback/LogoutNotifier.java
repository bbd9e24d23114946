/*
 * Host callback after logout; the demo then starts a fresh login.
 */
package com.pridanix.callback;

public interface LogoutNotifier {
    void onSuccess();
}
