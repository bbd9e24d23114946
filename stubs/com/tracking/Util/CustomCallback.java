// Stand-in for the tracking service's callback type (the real tracking SDK isn't served here).
package com.tracking.Util;

public interface CustomCallback {
    void onError(int err, String place);

    void onSuccess(int stat, String result);
}
