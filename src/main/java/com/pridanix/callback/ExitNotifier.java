/*
 * Host callback for a confirmed exit; the demo finishes its activity there.
 */
package com.pridanix.callback;

public interface ExitNotifier {
    void onSuccess();
}
