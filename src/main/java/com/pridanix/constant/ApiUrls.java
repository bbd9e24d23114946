/*
 * Builds every server endpoint address once, when the class is first loaded, choosing between two
 * path schemes by UserParam.getHw(): 0 picks script-style paths on one base host, any other value
 * picks versioned paths on another. Because the fields are static finals, the flag must already
 * hold its final value before anything touches this class; changing it later does not change the
 * addresses. A few endpoints always use a versioned path appended to whichever base host was
 * chosen.
 */
package com.pridanix.constant;

import com.pridanix.bean.UserParam;

public class ApiUrls {

    private static final String baseUrl = UserParam.getHw() == 0 ? "https://account.gamesdk.example" : "https://play.gamesdk.example";

    public static final String initUrl = UserParam.getHw() == 0 ? (baseUrl+"/appInit.php"):(baseUrl+"/v2/app/init");

    public static final String logoutBehaviorUrl = baseUrl+"/v2/logout/behavior";

    public static final String agreementUrl = UserParam.getHw() == 0 ? (baseUrl+"/agreement.php"):(baseUrl+"/game/privacy");

    public static final String loginUrl = UserParam.getHw() == 0 ? (baseUrl+"/login.php"):(baseUrl+"/v2/login");

    public static final String registerUrl = UserParam.getHw() == 0 ? (baseUrl+"/register.php"):(baseUrl+"/v2/register");

    /**
     * With the flag at 0, the order endpoint is the only address on a separate host instead of
     * baseUrl.
     */
    public static final String orderUrl = UserParam.getHw() == 0 ?"https://pay.gamesdk.example/order.php":(baseUrl+"/v2/order");

    public static final String renameUrl = UserParam.getHw() == 0 ? (baseUrl+"/rename.php"):(baseUrl+"/v2/account/rename");

    public static final String profileUrl = UserParam.getHw() == 0 ? (baseUrl+"/userProfile.php"):(baseUrl+"/v2/account/profile");

    public static final String changePasswordUrl = UserParam.getHw() == 0 ? (baseUrl+"/password/change.php"):(baseUrl+"/v2/account/password");

    public static final String logoutUrl = UserParam.getHw() == 0 ? (baseUrl+"/logout.php"):(baseUrl+"/v2/token/logout");

    public static final String onlineUrl = baseUrl+"/v2/online";

    public static final String privacyPolicyUrl = UserParam.getHw() == 0 ? (baseUrl+"/privacy_policy/"):(baseUrl+"/game/privacy");

    public static final String versionCheckUrl = baseUrl + "/v2/version/checkSdkUpdate";
}
