/*
 * Holds the app-wide constants: a build-target switch with host and version strings for each
 * target, plus string keys and values passed between screens, server fields and commands.
 * BUILD_TAGET picks which group of DEV, STAGE or LIVE values getGaiaHost, getApiVer and
 * getMWebHost return. GaiaUtil builds its request URLs from the first two. getAppVer returns
 * BUILD_VER for every target.
 */
package net.ralranor.bobtime.util;

public class Const {

    /**
     * Returned by getAppVer whatever BUILD_TAGET is set to.
     */
    public static final String BUILD_VER  = "1.0.7.5";
    /**
     * Must equal D_DEV, D_STAGE or D_LIVE, or the host and API-version getters all fall through to
     * an empty string. With the value 3 each switch matches D_LIVE and returns the LIVE_
     * constants.
     */
    public static final int BUILD_TAGET   = 3;
    /**
     * Target ids compared with BUILD_TAGET by the switch statements below. The three values must
     * stay distinct, since two equal case labels would not compile.
     */
    public static final int D_DEV         = 1;
    public static final int D_STAGE       = 2;
    public static final int D_LIVE        = 3;

    /**
     * The dev, stage and live API hosts hold the same text, so switching targets only changes the
     * web host. Dev and stage also share one web host.
     */
    public static final String DEV_GAIA_HOST = "api.service.example";
    public static final String DEV_MWEB_HOST = "devweb.service.example";

    /**
     * getAppVer returns BUILD_VER, not these per-target app versions. Only the _API_VER values are
     * read, by getApiVer.
     */
    public static final String DEV_APP_VER = "0.1";
    public static final String DEV_API_VER = "2.0";
    public static final String LIVE_APP_VER = "0.1";
    public static final String LIVE_API_VER = "2.0";

    public static final String STAGE_GAIA_HOST = "api.service.example";

    public static final String STAGE_MWEB_HOST = "devweb.service.example";

    public static final String STAGE_APP_VER = "0.1";
    public static final String STAGE_API_VER = "2.0";
    public static final String LIVE_GAIA_HOST = "api.service.example";
    public static final String LIVE_MWEB_HOST = "web.service.example";

    /**
     * For example, with BUILD_TAGET at 3 this returns LIVE_GAIA_HOST. GaiaUtil puts that value
     * between the scheme and the API version in every request URL.
     */
    public static String getGaiaHost() {
        switch (BUILD_TAGET) {
            case D_DEV :
                return DEV_GAIA_HOST;
            case D_STAGE :
                return STAGE_GAIA_HOST;
            case D_LIVE :
                return LIVE_GAIA_HOST;
        }
        // Reached only when BUILD_TAGET matches none of the three targets. A request URL would
        // then have no host and fail to build.
        return "";
    }

    public static String getApiVer() {
        switch (BUILD_TAGET) {
            case D_DEV :
                return DEV_API_VER;
            case D_STAGE :
                return STAGE_API_VER;
            case D_LIVE :
                return LIVE_API_VER;
        }
        return "";
    }

    /**
     * Ignores BUILD_TAGET, unlike the other getters.
     */
    public static String getAppVer() {
        return BUILD_VER;
    }

    /**
     * Live builds get LIVE_MWEB_HOST. Dev and stage both get the same dev web host.
     */
    public static String getMWebHost() {
        switch (BUILD_TAGET) {
            case D_DEV :
                return DEV_MWEB_HOST;
            case D_STAGE :
                return STAGE_MWEB_HOST;
            case D_LIVE :
                return LIVE_MWEB_HOST;
        }
        return "";
    }

    /**
     * Both contact constants hold the same address.
     */
    public static final String EMAIL_RECIPE = "contact@mail.example";
    public static final String EMAIL_CS = "contact@mail.example";

    public static final String OS_ANDROID = "a";

    /**
     * Flags are exchanged as one-letter strings, so compare them with equals rather than treating
     * them as booleans.
     */
    public static final String YES = "Y";
    public static final String NO = "N";

    /**
     * Login request and result codes. They are compared only by value, so a change must be matched
     * wherever the other side checks it.
     */
    public static final int REQUEST_CODE_LOGIN              = 10;
    public static final int RESULT_CODE_LOGIN               = 11;

    /**
     * This key is also the form field name that GaiaUtil.postManager sends the notification
     * callback under, so renaming it changes what the server receives.
     */
    public static final String IK_NOTIFICATION_CALLBACK     = "callback";
    public static final String IK_CMD                       = "cmd";
    public static final String IK_IN_LINK	                = "in_link";
    public static final String IK_OUT_LINK	                = "out_link";
    public static final String IK_RECIPE_NO	                = "recipe_no";
    public static final String IK_RECIPE_NO_FOR_COMMENT	    = "recipe_no_for_comment";
    public static final String IK_KEYWORD	                = "keyword";
    public static final String IK_PLAN_NO	                = "plan_no";
    public static final String IK_BASKET_NO	                = "basket_no";
    public static final String IK_VIDEO_URL	                = "video_url";
    public static final String IK_VIDEO_TITLE               = "video_title";
    public static final String IK_BASKET_TITLE	            = "basket_title";
    public static final String IK_TAB_NO                    = "tab_no";
    public static final String IK_RECIPE_NAME               = "recipe_name";
    public static final String IK_RECIPE_PHOTO              = "recipe_photo";
    public static final String IK_RECIPE_CODI_NAME          = "recipe_codi";
    public static final String IK_RECIPE_PHOTO_BG           = "recipe_photo_bg";
    public static final String IK_RECIPE_MAIN_INGREDIENT    = "recipe_main_ingre";
    public static final String IK_RECIPE_SUB_INGREDIENT     = "recipe_sub_ingre";
    public static final String IK_RECIPE_TAG                = "recipe_tag";
    public static final String IK_PLAN_DAY                  = "plan_day";
    public static final String IK_FRIEND_NO                 = "friend_no";
    public static final String IK_REVIEW_NO                 = "review_no";
    public static final String IK_REVIEW_PHOTO              = "review_photo";
    public static final String IK_REVIEW_DESCRIPTION        = "review_description";
    public static final String IK_REVIEW_WRITER_NO          = "review_writer_no";
    public static final String IK_REVIEW_WRITER_PHOTO       = "review_writer_photo";
    public static final String IK_REVIEW_WRITER_NAME        = "review_writer_name";
    public static final String IK_START_FROM                = "start_from";
    public static final String IK_CLEAN_REFRI_TYPE          = "clean_refri_type";
    public static final String IK_CLEAN_REFRI_NOTICE        = "clean_refri_notice";
    public static final String IK_RF_CODE                   = "rf_code";
    public static final String IK_PHOTO_KEY                 = "photo_key";
    public static final String IK_PHOTO_PATH                = "photo_path";

    public static final String IK_NICKNAME                  = "nickname";
    public static final String IK_EMAIL                     = "email";
    public static final String IK_PASSWORD                  = "password";
    public static final String IK_ID                        = "id";
    public static final String IK_TYPE                      = "type";
    public static final String IK_MSG                       = "msg";
    public static final String IK_LOGIN_TYPE                = "login_type";
    public static final String IK_TOKEN_ACCESS              = "access_token";
    public static final String IK_TOKEN_REFRESH             = "refresh_token";
    public static final String IK_STATE_LIGHT               = "state_light";
    public static final String IK_OPEN_REVIEW               = "open_review";

    public static final String IK_INDEX                     = "index";

    /**
     * A fixed code string, so it must match exactly wherever it is compared.
     */
    public static final String CODE_CLEAR_REFRIGERATOR      = "REFRI_IGD_DEL";

    // refri 프레시 구분
    public static final int REFRI_FRESH_BEST     = 0; // 최고 아타까우세요.
    /**
     * The fresh levels rise from 0 to 2 as the state gets worse, so any code that orders or
     * compares them depends on that order.
     */
    public static final int REFRI_FRESH_NORMAL   = 1; // 보통 빨리 드세요.
    public static final int REFRI_FRESH_BAD      = 2; // 좋지 않아요. 버리세요.

    /**
     * Each CMD value is a distinct four-character code, so a command can be matched with a plain
     * string equality check.
     */
    public static final String CMD_RECIPE   = "VRCP";
    public static final String CMD_COMMENT  = "VCMT";
    public static final String CMD_RESULT   = "VRST";
    public static final String CMD_MULTI    = "VMLT";
    public static final String CMD_TAB      = "VTAB";
    public static final String CMD_SEARCH   = "SRCH";
    public static final String CMD_NOTICE   = "NOTI";
    public static final String CMD_CLEAN    = "RCLN";
    public static final String CMD_WEEKPLAN = "VWPL";

    public static final String CMD_LOVE_REVIEW = "LVRV";

    /**
     * EK_PLAN_NO and EK_RECIPE_NO have the same text as IK_PLAN_NO and IK_RECIPE_NO. A single
     * bundle using both names would store them under one key.
     */
    public static final String EK_LIKE_BTN	            = "like_button";
    public static final String EK_PLAN_NO	            = "plan_no";
    public static final String EK_REASON	            = "reason";
    public static final String EK_RECIPE_NO             = "recipe_no";

    /**
     * These two start-from values must stay distinct so the starting screen can be told apart by
     * equality.
     */
    public static final String IV_START_FROM_MYRECIPES  = "from_myrecipes";
    public static final String IV_START_FROM_MAIN       = "from_main";

    public static final String WRITE_REVIEW = "starpoint";

    public static final int DAY_CALORIES = 2400;

    public static final String FRAGMENT_RECIPE = "RecipeFragment";

    public static final int NOTIFICATION_MAX_NUM = 5; // 노티피케이션 최치 표시갯수

    // up recipe mode 등록모드 조회모드 수정모드
    public static final String IK_UP_RECIPE_MODE = "up_recipe_mode";
    /**
     * Four distinct mode strings for the up-recipe screen, stored under IK_UP_RECIPE_MODE.
     */
    public static final String IV_UP_RECIPE_MODE_NEW = "new";
    public static final String IV_UP_RECIPE_MODE_READ = "read";
    public static final String IV_UP_RECIPE_MODE_WRITE = "write"; // 작성
    public static final String IV_UP_RECIPE_MODE_EDIT = "edit"; // 수정
}
