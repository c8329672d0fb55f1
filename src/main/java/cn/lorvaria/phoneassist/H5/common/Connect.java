package cn.lorvaria.phoneassist.H5.common;

/**
 * Addresses of the H5 game box. The list addresses end where the page number is appended, e.g.
 * MAIN_HOT + 2 asks for the second page of hot games.
 */
public class Connect {

    private static final String HOST = "http://sdkh5.appstore.example/apizs/";

    /** 热门游戏 */
    public static final String MAIN_HOT = HOST + "games?type=hot&page=";
    /** 最新游戏 */
    public static final String MAIN_REC = HOST + "games?type=new&page=";
    /** 收藏的H5游戏 */
    public static final String My_Collect = HOST + "collect?page=";
    /** 礼包列表 */
    public static final String GIFT_LIST = HOST + "gifts?page=";
    /** 一个游戏的礼包, the game's did follows */
    public static final String GAME_GIFT_LIST = HOST + "gifts?did=";
    /** 游戏详情, the aid follows */
    public static final String DETAIL = HOST + "detail?aid=";
    /** 淘号, the gift's aid follows */
    public static final String Tao = HOST + "taohao?aid=";
    /** 开服表; the list adds "&page=N" */
    public static final String SERVER_TODAY = HOST + "servers?day=today";
    public static final String SERVER_SOON = HOST + "servers?day=soon";
    public static final String SERVER_PAST = HOST + "servers?day=past";
    /** 领号验证码的 captcha id */
    public static final String yzcode = "lorvaria_h5_gift";

    /**
     * 领号地址: every {name, value} pair is appended as "&name=value", unescaped.
     */
    public static String getNewYzUrl(String[][] params) {
        String url = HOST + "linghao?";
        for (String[] param : params) {
            url = url + "&" + param[0] + "=" + param[1];
        }
        return url;
    }
}
