/*
 * Host callbacks for the login outcome: native or H5 success, failure, or cancel.
 */
package com.pridanix.callback;

import com.pridanix.bean.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onH5Success(String data);

    void onFailed(String message, String trace);

    void onCancel();
}
