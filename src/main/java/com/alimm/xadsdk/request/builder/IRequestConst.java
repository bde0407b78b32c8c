/*
 * Collects the string and number constants used to build ad requests: HTTP method names, URL
 * scheme prefixes, header names and values, ad host names, protocol version strings and parameter
 * keys. IRequestBuilder extends this interface, so every builder can use these names without
 * qualifying them.
 */
package com.alimm.xadsdk.request.builder;

public interface IRequestConst {

    /**
     * Standard HTTP 200 OK status code.
     */
    int RESPONSE_CODE_SUCCEED = 200;

    String METHOD_GET = "GET";
    String METHOD_POST = "POST";

    String HTTP = "http://";
    String HTTPS = "https://";

    String CHARSET_UTF8 = "UTF-8";
    String USER_AGENT = "User-Agent";
    String CONNECTION = "Connection";
    String CONNECTION_VALUE = "Keep-Alive";
    String CONTENT_TYPE = "Content-Type";
    /**
     * The JSON content type carries its charset inside the header value, while the form and
     * plain-text types do not.
     */
    String CONTENT_TYPE_POST = "application/x-www-form-urlencoded";
    String CONTENT_TYPE_JSON = "application/json; charset=utf8";
    String CONTENT_TYPE_TEXT_PLAIN = "text/plain";

    /**
     * Bare host names with no scheme or path; one of the scheme prefixes above must be added to
     * form a URL.
     */
    String OFFICIAL_ATM_AD_DOMAIN = "ads.example";
    String TEST_ATM_AD_DOMAIN = "ads-test.example";

    String COOKIE = "Cookie";

    String SERVER_PROTOCOL_VERSION = "1.0";
    String DOT_PROTOCOL_VERSION = "2.0";

    /**
     * These two keys start and end with underscores, which sets them apart from the plain
     * lowercase keys below.
     */
    String TIME_STAMP = "_t_";
    String SECRET = "_s_";

    /**
     * VERSION_2 and VER both hold "ver", so either constant yields the same key.
     */
    String VERSION_2 = "ver";
    String REQID = "reqid";
    String CACHE_REQUEST_ID = "cache_reqid";
    String K = "k";
    String CACHE_LIST = "cachelist";

    String AD_HTTPS = "ad_https";

    String LICENSE = "license";
    String PROTOCOL_VERSION = "protocol_version";
    String CLIENT_ID = "client_id";
    String SITE_TYPE = "site_type";
    String SITE = "site";
    String UUID = "uuid";
    String PROGRAM_ID = "program_id";

    String WT = "wt";
    String VER = "ver";
    String P = "p";
    String CT = "ct";
    String AY = "ay";
    String IM = "im";
    String U = "u";
    String V = "v";
    String S = "s";
    String UTDID = "utdid";

    /**
     * Each value is the literal key string, so spelling and case must stay as written;
     * LOOP_AD_STYLE and OFFLINE_VIDEO use camel case, unlike most of the others.
     */
    String NEED_AD = "needad";
    String BT = "bt";
    String BELONG = "belong";
    String VT = "vt";
    String BD = "bd";
    String PT = "pt";
    String LID = "lid";
    String FU = "fu";
    String FT = "ft";
    String SVER = "sver";
    String APP = "app";
    String AID = "aid";
    String PN = "pn";
    String PID = "pid";
    String VS = "vs";
    String OS = "os";
    String OSV = "osv";
    String SC = "sc";
    String CS = "cs";
    String DQ = "dq";
    String VC = "vc";
    String MDL = "mdl";
    String ISP = "isp";
    String PAID = "paid";
    String UA = "ua";
    String AVS = "avs";
    String RESOURCE_TYPE = "rs";
    String RST = "rst";
    String VL = "vl";
    String DEVICE = "device";
    String VIP_TIPS = "vip_tips";
    String WHITE_IDEA_IDS = "white_idea_ids";
    String CCODE = "ccode";
    String CID = "cid";
    String MAC = "mac";
    String AAID = "aaid";
    String OAID = "oaid";
    String TAGS = "tags";
    String VIT = "vit";
    String TI = "ti";
    String VID = "vid";
    String BOX = "box";
    String WINTYPE = "wintype";
    String ISVERT = "isvert";
    String OFFLINE_VIDEO = "offlineVideo";
    String CUSTOM = "custom";
    String NET = "net";
    /**
     * DEVICE_MODEL and MDL are different strings, so swapping them changes the key produced.
     */
    String DEVICE_MODEL = "device_model";
    String STOKEN = "stoken";
    String ATOKEN = "atoken";
    String FROM = "from";
    String GD = "gd";
    String LOOP_AD_STYLE = "loopAdStyle";
    String DVH = "dvh";
    String DVW = "dvw";
    String SID = "sid";
    String LIVE_STATE = "livestate";
    String LIVE_AD_FLAG = "liveadflag";
    String CLOSED = "closed";
    String VR = "vr";
    String GUID = "guid";
    String NEED_BF = "needbf";
    String REAL_IPV4 = "real_ipv4";
    String ADEXT = "adext";
    String PS = "ps";
    String AW = "aw";
}
