/*
 * Names the user-info preference file and the keys for uid, login token, license and profile
 * values, all as reassignable static strings.
 */
package app.config;

public class PrefKeys {
    public static String userInfoPrefName = "user_info"; // 用户信息prefName
    public static String uidKey = "uid"; // 用户id

    public static String loginTokenKey = "login_token"; // 用户登录token

    public static String licenseKey = "license"; //客户端token
    public static String yuYinKey = "yu_yin";

    public static String avatarKey = "avatar";
    public static String nicknameKey = "nickname";
}
