/*
 * Single-method callback through which a finished step reports an integer code.
 */
package com.pridanix.callback;

public interface PrivacyNotifier {
    void onFinished(int code);
}
