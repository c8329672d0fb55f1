/*
 * Gathers the app's shared constants: int codes for download and unzip states, list kinds,
 * category ids, tab buttons and page kinds, plus the addresses of each remote service. Every
 * holder except NetHeadURL is an inner class holding only compile-time constants, so callers read
 * DataTypeMap.X.Y without any instance. NetHeadURL mixes fixed strings with methods that stamp the
 * current time and a signature into the address on every call. The two static fields at the end
 * are mutable state shared across the whole process.
 */
package cn.lorvaria.phoneassist.common;

import android.widget.BaseAdapter;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.gametools.SignUtils;

import java.util.ArrayList;
import java.util.List;

public class DataTypeMap {


    /**
     * Download states are not contiguous: 0 to 3 run in order, then PREDOWN jumps to 16 and
     * WAITING to 99, so test for the named values rather than compare ranges such as state >
     * PAUSE.
     */
    public class DownMissionState{// 下载状态
        public final static int DEFAULT = 0;// 默认的
        public final static int ING = 1;// 下载中
        public final static int PAUSE = 2;// 暂停中
        public final static int Installing = 3;// 安装中
        public final static int PREDOWN = 16;// 准备中
        public final static int WAITING = 99;//等待下载
    }

    /**
     * Only two unzip states are defined, 0 for DEFAULT and 1 for UN.
     */
    public class UnzipState{// 解压状态
        public final static int DEFAULT = 0;
        public final static int UN = 1;
    }

    /**
     * Codes 1 to 3 are the SINGLE_GAME lists and 4 to 6 the ONLINE_GAME lists, each in the order
     * recommend, newest, ranking, so matching entries differ by exactly 3.
     */
    public class GameListType {
        public final static int DEFAULT = 0;
        public final static int SINGLE_GAME_RECOMMEND = 1;
        public final static int SINGLE_GAME_NEWEST = 2;
        public final static int SINGLE_GAME_RANKING = 3;
        public final static int ONLINE_GAME_RECOMMEND = 4;
        public final static int ONLINE_GAME_NEWEST = 5;
        public final static int ONLINE_GAME_RANKING = 6;
    }

    /**
     * Category codes are fixed and not sequential; the ONLINE_GAME, SINGLE_GAME and SOFT groups
     * sit in scattered ranges from 161 up to 2083, so use these constants directly rather than
     * derive one from another.
     */
    public class GameListClass {
        public final static int DEFAULT = 0;
        public final static int ONLINE_GAME_CLASS_ACTION = 576;
        public final static int ONLINE_GAME_CLASS_CQ = 2071;
        public final static int ONLINE_GAME_CLASS_ECY = 2079;
        public final static int ONLINE_GAME_CLASS_JINGJI = 576;
        public final static int ONLINE_GAME_CLASS_JISHI = 520;
        public final static int ONLINE_GAME_CLASS_JUESE = 571;
        public final static int ONLINE_GAME_CLASS_KP = 2077;
        public final static int ONLINE_GAME_CLASS_MONI = 576;
        public final static int ONLINE_GAME_CLASS_SG = 2073;
        public final static int ONLINE_GAME_CLASS_SLG = 2075;
        public final static int ONLINE_GAME_CLASS_XX = 2083;
        public final static int ONLINE_GAME_CLASS_XY = 2081;
        public final static int ONLINE_GAME_CLASS_YANGCHENG = 525;
        public final static int ONLINE_GAME_ClASS_celue = 522;
        public final static int ONLINE_GAME_ClASS_huihe = 521;
        public final static int ONLINE_GAME_ClASS_xiuxian = 523;
        public final static int SINGLE_GAME_ClASS_celue = 168;
        public final static int SINGLE_GAME_ClASS_dongzuo = 162;
        public final static int SINGLE_GAME_ClASS_feixing = 268;
        public final static int SINGLE_GAME_ClASS_gedou = 267;
        public final static int SINGLE_GAME_ClASS_jingzheng = 269;
        public final static int SINGLE_GAME_ClASS_juese = 161;
        public final static int SINGLE_GAME_ClASS_maoxian = 163;
        public final static int SINGLE_GAME_ClASS_moni = 167;
        public final static int SINGLE_GAME_ClASS_qipai = 166;
        public final static int SINGLE_GAME_ClASS_qita = 271;
        public final static int SINGLE_GAME_ClASS_sheji = 266;
        public final static int SINGLE_GAME_ClASS_tiyu = 164;
        public final static int SINGLE_GAME_ClASS_yangcheng = 169;
        public final static int SINGLE_GAME_ClASS_yinyue = 270;
        public final static int SINGLE_GAME_ClASS_yizhi = 165;
        public final static int SOFT_ANQUANSHADU = 177;
        public final static int SOFT_DIANYINGXIANGGUAN = 529;
        public final static int SOFT_LIAOTIANRUANJIAN = 179;
        public final static int SOFT_QITARUANJIAN = 582;
        public final static int SOFT_SHENGHUOYINGYONG = 178;
        public final static int SOFT_SHIJIANRICHENG = 531;
        public final static int SOFT_TONGXUNZENGQIANG = 172;
        public final static int SOFT_TUSHUGUANLI = 174;
        public final static int SOFT_TUXINGXIANGGUAN = 530;
        public final static int SOFT_WANGLUORUANJIAN = 170;
        public final static int SOFT_WENJIANGUANLI = 527;
        public final static int SOFT_XINXIZENGQIANG = 526;
        public final static int SOFT_XITONGGONGJU = 173;
        public final static int SOFT_XUEXIBANGZHU = 175;
        public final static int SOFT_YINYUEXIANGGUAN = 528;
        public final static int SOFT_YOUXIGONGJU = 1093;
    }

    public class TabBtnType {
        public final static int DEFAULT = 0;
        public final static int RECOMMEND_BTN = 1;
        public final static int NEWEST_BTN = 2;
        public final static int RANKING_BTN = 3;
        public final static int ClASSES_BTN = 4;
        public final static int MYLOAD = 5;
        public final static int LOADMANAGE = 6;
        public final static int HOME_PAGE_RECOMMEND_BTN = 7;
        public final static int HOME_PAGE_COLLECTION_BTN = 8;
    }

    public class AppTabBtnType {
        /**
         * DEFAULT here is 5, not 0, and the values 5 to 8 are the same numbers as MYLOAD through
         * HOME_PAGE_COLLECTION_BTN in TabBtnType, so a bare int from the two sets cannot be told
         * apart by value.
         */
        public final static int DEFAULT = 5;
        public final static int APP_EXPLAIN_BTN = 6;
        public final static int APP_COMMENT_BTN = 7;
        public final static int APP_LIKE_BTN = 8;
    }

    public class PageDataType {
        public final static int DEFAULT = 0;
        public final static int HOME_LIST = 1;
        public final static int GAME_LIST_BY_TYPE = 2;
        public final static int GAME_LIST_BY_CLASS = 3;
        public final static int ESSENTIAL_LIST = 4;
        public final static int MANAGE_LIST = 5;
    }
    //-------------------窗体用到的数据类型----------------------

    public class PageType {
        /**
         * Page kinds run from 0 to 10 without gaps, so a new kind takes 11 to stay distinct.
         */
        public final static int DEFAULT = 0;
        public final static int HOME_PAGE = 1;
        public final static int SINGLE_GAME_PAGE = 2;
        public final static int ONLINE_GAME_PAGE = 3;
        public final static int NECESSARY_PAGE = 4;
        public final static int MANAGE_PAGE = 5;
        public final static int HOME_PAGE_COLLECTION = 6;
        public final static int CARD_PAGE = 7;
        public final static int NEWS_PAGE = 8;
        public final static int GONGLUE_PAGE = 9;
        public final static int GIFT_PAGE = 10;
    }

    /**
     * Unlike the holders above, this is a static nested class that also has methods; many of its
     * addresses end in '?' or '&' so callers can append query parameters straight after them.
     */
    public static class NetHeadURL {

        public final static String HEAD_URL = "http://zhushouapi.appstore.example/index.php?";

        //下载地址接口
        public final static String HEAD_URLDown = "http://marketapi.appstore.example/index.php?";

        public final static String BBS_TIEZI = "http://bbs.appstore.example/api/zhushouapi.php?";

        public final static String NEW_COMMENT = "http://pinglun.appstore.example/index.php?";
        // 通过Url获取新的头UR
        public final static String NEW_COLLETC_URL = ("http://zhushouapi.appstore.example/index.php?umengchannel=" + ImageLoadUtils
                .readMetaData(MainApplication.instance, "UMENG_CHANNEL") + "&");

        /**
         * Same base as NEW_COLLETC_URL but with no channel parameter; NEW_COLLETC_URL reads the
         * channel from app metadata once, when NetHeadURL is first initialized, and every later
         * access reuses that string.
         */
        public final static String NEW_COLLETC_URL_gift = "http://zhushouapi.appstore.example/index.php?";

        public final static String NEW_URL = "http://pass.appstore.example/index.php?m=api4&a=login&type=3";

        //绑定手机号接口
        public final static String BindPhone = "http://pass.appstore.example/index.php?m=api4&a=resetMobile";
        //微信/qq/账号/是否绑定接口

        public final static String WX_JUDGE_URL(String openid, String unionid) {
            // Time is in whole seconds; the key signs the signed pass key joined with that time,
            // and the same time goes out as the time parameter, so both match within one address.
            // For example, at 12345678 ms, time is 12345 and the key is sign(sign(passKey) +
            // "12345").
            long time = System.currentTimeMillis() / 1000;
            return "http://pass.appstore.example/api2/weixinStatus/openid/" + openid + "/unionid/" + unionid + "/?gamedogkey=" +
                    SignUtils.sign(SignUtils.sign(SignUtils.passKey) + time) + "&time=" + time;
        }

        //微信注册接口
        public final static String WX_REG(String openid, String unionid, String username){
            // Built like WX_JUDGE_URL with a user name segment added; each call takes a fresh
            // timestamp, so calls in different seconds give different addresses.
            long time = System.currentTimeMillis() / 1000;
            return"http://pass.appstore.example/api2/weixinReg/openid/"+openid+"/unionid/"+unionid+"/username/"+username+"/?gamedogkey="+
                    SignUtils.sign(SignUtils.sign(SignUtils.passKey) + time)+"&time="+time;
        }

        //微信绑定账号接口
        public final static String WX_bind(String openid, String unionid, String username, String password){
            // Adds user name and password segments before the same time-stamped key as
            // WX_JUDGE_URL.
            long time = System.currentTimeMillis() / 1000;
            return "http://pass.appstore.example/api2/weixinUpdate/openid/"+openid+"/unionid/"+unionid+"/username/"+username
                    +"/password/"+password+"/?gamedogkey="+
                    SignUtils.sign(SignUtils.sign(SignUtils.passKey) + time)+"&time="+time;
        }

        //登录状态接口
        public final static String LgStatus = "http://sdkh5.appstore.example/apizs/loginstatus";

        //发送短信验证码
        public final static String SEND_MESSAGE = "http://pass.appstore.example/index.php?m=api4&a=sendSms";
        //手机号注册接口
        public final static String PASS_URL = "http://pass.appstore.example/index.php?m=api4&a=reg";

        //忘记密码接口
        public final static String ResCode = "http://pass.appstore.example/index.php?m=api4&a=resetPassword";

        public final static String NEW_PASS = "http://pass.appstore.example";

        public final static String NEW_TONGJI = "http://statistics.appstore.example/api/index/?";
        public final static String Linghao() {
            // Uses another chain than the pass addresses: card key plus time is signed, the card
            // salt is appended and that is signed again; the trailing '&' lets callers add
            // parameters.
            long time = System.currentTimeMillis() / 1000;
            return "http://ka.appstore.example/index.php?m=apizhushou&a=linghao&sign=" + SignUtils.sign(SignUtils.sign(SignUtils
                    .getCardKey() + time) + SignUtils.getCardSalt()) + "&time=" + time + "&";
        }

        /**
         * A method returning a constant, so every call yields the same address.
         */
        public final static String NEW_HEAD_URL() {
            return "http://ka.appstore.example/index.php?";
        }

        //新论坛
        public final static String NEW_BBS = "http://bbs.appstore.example/member.php?";

        public final static String QQ_INFO = "https://graph.qq.com/user/get_user_info?";

    }

    /**
     * Process-wide list created once when DataTypeMap loads; anything added stays referenced until
     * removed.
     */
    public static List<BaseAdapter> adapterlist = new ArrayList<>();

    public static boolean updateornot = true;// 更新标记，默认为 true
}
