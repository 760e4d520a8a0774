/*
 * Holds app-wide ad settings as mutable public statics; every ID starts as an empty string in the
 * static block, and the two flags choose the grid app-wall UI and the banner's screen edge.
 */
package com.qq.e.ads.banner;

/** GDT参数配置列表 */
public class Constants {
    public static String APPID;
    public static String BannerPosID;
    public static String APPWallPosID;
    public static String InterteristalPosID;
    public static String SplashPosID;
    public static String GridAppWallPosID;
    public static String NativePosID;

    public static boolean isVm = false;// 使用应用的格子墙的UI
    public static boolean isBottom = true;// 使banner在屏幕底部或顶部

    static {
        APPID = "";
        BannerPosID = "";
        APPWallPosID = "";
        InterteristalPosID = "";
        SplashPosID = "";
        GridAppWallPosID = "";
        NativePosID = "";
    }
}
