/*
 * Holds the cloud service endpoints as static strings, each built by appending a page name to one
 * of three service bases, next to int indexes that name each request. Every base goes through
 * base(), so one system property can send all endpoints to another scheme, host and port while
 * keeping their paths. Static fields initialize in textual order, so each base must be declared
 * above the endpoints that concatenate it. All values are fixed when the class initializes, so
 * cloud.base has to be set before the class is first touched.
 */
package iBV.protocol.clould;

public class CameraCloudProtocolUrl {

    private static final String HTTPSURL = base("https://api.vendor-api.example:8443/appsapi/");
    private static final String HTTPS_UPDATE_URL = base("https://api.vendor-api.example:8443/iProductUpgrade/");
    /**
     * The log service sits on a different host than the other two bases, but once cloud.base is
     * set, base() replaces that host as well, so all three services end up on the same host.
     */
    private static final String UPLOADLOG_URL = base("https://203.0.113.30:8443/iLog/api/"); //线上地址

    /**
     * Each _INDENINDEX or _INDEXINDEX constant pairs with the URL declared next to it; the values
     * are distinct ints from 1 to 42, and no constant takes 37.
     */
    public static final int REGISTER_INDENINDEX = 1;
    /**
     * Because HTTPSURL comes from a method call, it is not a compile-time constant, so this
     * concatenation is evaluated during class initialization instead of being inlined into
     * callers.
     */
    public static final String register = HTTPSURL + "register.htm";
    public static final int FORGET_INDENINDEX = 2;
    public static final String forget = HTTPSURL + "forget.htm";
    public static final int INFORMATION_INDENINDEX = 3;
    public static final String information = HTTPSURL + "information.htm";
    public static final int VERIFY_INDENINDEX = 4;
    public static final String verify = HTTPSURL + "verify.htm";
    public static final int VERIFYINFO_INDENINDEX = 5;
    public static final String verifyInfo = HTTPSURL + "verifyinfo.htm";
    public static final int REGISTCAM_INDENINDEX = 6;
    public static final String registCam = HTTPSURL + "registcam.htm";
    public static final int CAMLIST_INDENINDEX = 7;
    public static final String camList = HTTPSURL + "camlist.htm";
    public static final int PUSHSET_INDENINDEX = 8;
    public static final String pushSet = HTTPSURL + "pushset.htm";
    public static final int CHANGECAMNAME_INDENINDEX = 9;
    public static final String changeCamname = HTTPSURL + "changecamname.htm";

    public static final int CAMINOF_INDENINDEX = 10;
    public static final String camInfo = HTTPSURL + "caminfo.htm"; //caminfo.htm
    public static final int SHARECAM_INDENINDEX = 11;
    public static final String shareCam = HTTPSURL + "sharecam.htm";
    public static final int CAMRELATIONSHIP_INDENINDEX = 12;
    public static final String camRelationship = HTTPSURL + "camrelationship.htm";
    public static final int DELSHHAREUSER_INDENINDEX = 13;
    public static final String delShareUser = HTTPSURL + "delshareuser.htm";
    public static final int UPLOADPIC_INDENINDEX = 14;
    public static final String uploadPic = HTTPSURL + "uploadpic.htm";
    public static final int DOWNLOADPIC_INDENINDEX = 15;
    public static final String downloadPic = HTTPSURL + "downloadpic.htm";
    public static final int PHONELIST_INDENINDEX = 16;
    public static final String phoneList = HTTPSURL + "phonelist.htm";
    public static final int STOPPUSH_INDENINDEX = 17;
    public static final String stopPush = HTTPSURL + "stoppush.htm";
    public static final int ALARMLOG_INDENINDEX = 18;
    public static final String alarmLog = HTTPSURL + "alarmlog.htm";
    public static final int LASTALARMLOG_INDENINDEX = 19;
    public static final String lastAlarmLog = HTTPSURL + "lastalarmlog.htm";
    public static final int DOWNLOADFAL_INDENINDEX = 20;
    public static final String downloadFAQ = HTTPSURL + "downloadfaq.htm";
    public static final int MODIFIEDRING_INDENINDEX = 21;
    public static final String modifiedRing = HTTPSURL + "modifiedring.htm";
    public static final int DELETECAM_INDENINDEX = 22;
    public static final String deleteCam = HTTPSURL + "deletecam.htm";
    public static final int CHANGEPASSWORD_INDENINDEX = 23;
    public static final String changePassword = HTTPSURL + "changepassword.htm";
    public static final int STOPALLPUSH_INDENINDEX = 24;
    public static final String stopallPush = HTTPSURL + "stopallpush.htm";
    public static final int CLEARR_INDENINDEX = 25;
    /**
     * Page names are appended exactly as written, including mixed case such as clearR and
     * TimeZoneUpload.
     */
    public static final String clearR = HTTPSURL + "clearR.htm";
    public static final int LOGINCAM_INDENINDEX = 26;
    public static final String loginCam = HTTPSURL + "logincam.htm";
    public static final int BABYADD_INDENINDEX = 27;
    public static final String babyAdd = HTTPSURL + "babyadd.htm";
    public static final int BABYEDIT_INDENINDEX = 28;
    public static final String babyEdit = HTTPSURL + "babyedit.htm";
    public static final int BABYDOWNLOAD_INDENINDEX = 29;
    public static final String babyDownload = HTTPSURL + "babydownload.htm";
    public static final int SLEEPUPLOAD_INDENINDEX = 30;
    public static final String sleepUpload = HTTPSURL + "sleepupload.htm";
    public static final int SLEEPDOWNLOAD_INDENINDEX = 31;
    public static final String sleepDownload = HTTPSURL + "sleepdownload.htm";
    public static final int CAMVISIT_INDENINDEX = 32;
    public static final String camVisit = HTTPSURL + "camvisit.htm";
    public static final int CLEARPUSHCOUNT_INDENINDEX = 33;
    public static final String clearPushCount = HTTPSURL + "clearPushCount.htm";
    public static final int TIMEZONEUPLOAD_INDENINDEX = 34;
    public static final String timeZoneUpload = HTTPSURL + "TimeZoneUpload.htm";
    public static final int TIMEZONEDOWNLOAD_INDENINDEX = 35;
    public static final String timeZoneDownload = HTTPSURL + "TimeZoneDownload.htm";
    public static final int ALARMTYPETOALARM_INDENINDEX = 36;
    public static final String alarmTypeToAlarm = HTTPSURL + "alarmtypetoalarm.htm";
    /**
     * The URL is declared before its index here, unlike its neighbours; for plain int and String
     * fields that order has no effect.
     */
    public static final String CircleofFriends = HTTPSURL + "CircleofFriends.htm";
    public static final int CIRCLEOFFRIENDS_INDENINDEX = 38;

    public static final int CHECKVERSON_INDEXINDEX = 39;
    /**
     * The upgrade endpoints are .ashx pages on HTTPS_UPDATE_URL, not .htm pages on HTTPSURL.
     */
    public static final String checkVerson = HTTPS_UPDATE_URL + "checkverson.ashx";
    public static final int DOWNLOADBLOCK_INDEXINDEX = 40;
    public static final String downloadblock = HTTPS_UPDATE_URL + "downloadblock.ashx";
    public static final int GETNEWST_INDEXINDEX = 41;
    public static final String getnewst = HTTPS_UPDATE_URL + "getnewst.ashx";
    public static final int UPLOAD_LOG_INDEX = 42;
    /**
     * The log endpoint uses UPLOAD_LOG_INDEX, which does not follow the _INDENINDEX naming of the
     * other pairs.
     */
    public static final String uploadLog = UPLOADLOG_URL + "upload_log_info.htm";
    /**
     * FAQ_PAGE has no trailing slash, so base() keeps the path /FAQWeb unchanged.
     */
    public static final String FAQ_PAGE = base("https://api.vendor-api.example:8443/FAQWeb");
    /**
     * Base of the support ticket pages (getTopics, getToken, addticket), on their own host.
     */
    public static final String SUPPORT_URL = base("https://support.example/apps_api.php/");

    /**
     * With the system property cloud.base set (e.g. "https://127.0.0.1:8443"), a base keeps its
     * path and takes that scheme://host:port; unset, it is the address as written. A base built
     * by this call is not a compile-time constant, so callers read it at run time.
     */
    private static String base(String url) {
        // The property is read on every call, but each call happens only once, while the static
        // fields initialize.
        String base = System.getProperty("cloud.base");
        // Searching from two characters past "//" skips the scheme, so the first slash found is
        // the start of the path. For the appsapi base this cuts out /appsapi/, and with the
        // property set the result is the property value followed by /appsapi/. The property
        // therefore needs no trailing slash, or the result has a double slash. Each url must also
        // have a slash after its host, or indexOf returns -1 and substring throws.
        return base == null ? url : base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * 三个版本生产地址
     */
    private static final String OFFICIAL_API_URL = "https://api.vendor-api.example:8443/appsapi/";                // 正式库接口
    /**
     * These literals do not go through base(), so cloud.base does not change them; they are
     * compile-time constants, unlike the bases above.
     */
    private static final String TEST_API_URL = "https://203.0.113.20:8443/appsapi/";                  // 测试库接口
    private static final String DEBUG_API_URL = "https://203.0.113.10:8443/appsapi/";                 // 开发库接口

    /**
     * The upgrade addresses follow the same split: one production, one test and one development
     * host, each with the /iProductUpgrade/ path.
     */
    private static final String OFFICIAL_UPDATE_URL = "https://api.vendor-api.example:8443/iProductUpgrade/";   // 正式库升级接口
    private static final String TEST_UPDATE_URL = "https://203.0.113.20:8443/iProductUpgrade/";     // 测试库升级接口
    private static final String DEBUG_UPDATE_URL = "https://203.0.113.10:8443/iProductUpgrade/";    // 开发库升级接口

}
