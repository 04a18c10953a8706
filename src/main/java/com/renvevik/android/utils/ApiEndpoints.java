/*
 * Central table of strings for talking to the server. Most constants are relative paths of the
 * form group/version/action with no leading slash. They are joined to a base URL that ends in a
 * slash, which is how ADVERTISEMENT_URL, IDIOM_LIST_URL and SINGLE_CHINESE_LIST_URL are built.
 * Interface fields are implicitly public, static and final, so each constant is shared and fixed,
 * though array elements can still be reassigned. The category arrays run in parallel by index:
 * inline comments tie CATEGORY_NAMES positions 0 to 11 to the twelve LIST_ENDPOINTS entries, the
 * last two of which are the same xbookList path. DETAIL_ENDPOINTS holds eleven entries, and its
 * first six repeat the list paths.
 */
package com.renvevik.android.utils;

/**
 * Declares constants only and no methods, so callers can write ApiEndpoints.NAME or implement the
 * interface to use the names unqualified.
 */
public interface ApiEndpoints {
    //假期作业申请老师帮辅发布接口
    static final String USER_CONFIRM_ORDER = "applicationorder/v2/userconfirmorder";
    //假期作业申请老师帮辅电子工作（用户/老师）的订单列表（含老师已发布未提交的）接口
    static final String USER_ORDER_LIST = "applicationorder/v2/userorderlist";
    /**
     * The SALER counterpart of USER_ORDER_LIST in the same applicationorder/v2 group.
     * SALER_CONFIRM_ORDER pairs with USER_CONFIRM_ORDER in the same way.
     */
    static final String SALER_ORDER_LIST = "applicationorder/v2/salerorderlist";
    //假期作业老师申请帮辅辅导接口
    static final String SALER_CONFIRM_ORDER = "applicationorder/v2/salerconfirmorder";

    //点读机教材展示列表接口
    static final String POINT_BOOK_MENU = "appBook/v2/pointBookMenu";
    //用户自定义以及渠道定义教材的展示列表接口
    static final String CHANNEL_BOOK_LIST = "appBook/v2/channelBookList";
    //某分校用户关联的自定义书籍列表的详细接口
    static final String LOAD_SCHOOL_CUSTOM_BOOK_PAGE_ITEMS = "appBook/v2/loadSchoolCustomBookPageItems";
    //点读机和闯关接口段书本的详细接口（返回多个页面）
    static final String LOAD_SCHOOL_BOOK_PAGE_ITEMS = "appBook/v2/loadschoolBookPageItems";
    //点读机和闯关接口段书本的详细接口（返回单个页面）
    static final String SCHOOL_CUSTOM_BOOK_PAGE_ITEMS = "appBook/v2/schoolCustomBookPageItems";
    //X书在线的单页文件接口
    static final String LOAD_CUSTOM_SCHOOL_X_BOOK_SINGLE_PAGE_ITEMS = "appBook/v2/loadCustomSchoolXBookSinglePageItems";
    //教材的目录结构接口
    static final String LOAD_SCHOOL_BOOK_STRUCT = "appBook/v2/loadSchoolBookStruct";
    //用户渠道教材目录接口
    static final String CHANNEL_CUSTOM_BOOK_MENU = "appBook/v2/channelCustomBookMenu";
    //获取教材列表目录
    static final String LOAD_SCHOOL_BOOK_APP_STRUCT = "appBook/v2/loadSchoolBookAppStruct";
    //获取有声书详情接口
    static final String VOICE_BOOK_DETAIL = "appvoicebook/v2/voiceBookDetail";
    //获取课本数据细节接口
    static final String TEXT_BOOK_DETAIL = "apptextbook/v2/textBookDetail";
    //简笔画大类列表接口
    static final String DRAW_TYPE_LIST = "appsimpledraw/v2/drawTypelist";
    //简笔画小类列表
    static final String DRAW_LIST = "appsimpledraw/v2/drawlist";
    //get html5 menu json
    static final String HTML5_MENU_LIST = "apphtml5/v2/menuList";
    //get html5 chapterlist json
    static final String HTML5_CHAPTER_LIST = "apphtml5/v2/chapterList";

    /**
     * Paths are case-sensitive and must match the server route character for character;
     * appthirdPartRegedit, for example, keeps its lowercase app prefix and mixed casing.
     */
    static final String PHONE_REGEDIT = "applicationuser/v2/phoneRegedit";
    static final String LOGIN = "applicationuser/v2/login";
    static final String THIRD_PARTY_REGEDIT = "applicationuser/v2/appthirdPartRegedit";
    /**
     * These three menus share the appvoicebook/v2 group with FILE_LIST and with most entries of
     * the list arrays.
     */
    static final String VIDEO_MENU = "appvoicebook/v2/videoMenu";
    static final String COMPOSITION_MENU = "appvoicebook/v2/compositionMenu";
    static final String FILE_VOICE_COMPOSITION_MENU = "appvoicebook/v2/fileVoiceCompositionMenu";
    //get file list（在线视频片段和在线视频）
    static final String FILE_LIST = "appvoicebook/v2/fileList";

    /**
     * Ends with a slash because relative paths start without one, so BASE_URL + LOGIN gives
     * exactly one separator. It is the same string as WWW_BASE_URL.
     */
    static final String BASE_URL = "https://www.learnhub.example/";

    /**
     * From here, many endpoints come in pairs: a v2 general path and a v3 path whose action
     * carries Student. LOAD_MY_QUESTION_LIST and LOAD_STUDENT_MY_QUESTION_LIST differ in both
     * version and action name.
     */
    static final String LOAD_MY_ANSWERED_QUESTION_LIST = "applicationuser/v2/loadMyAnsweredQuestionList";
    //学生
    static final String LOAD_STUDENT_MY_ANSWERED_QUESTION_LIST = "applicationuser/v3/loadStudentMyAnsweredQuestionList";
    static final String LOAD_MY_QUESTION_LIST = "applicationuser/v2/loadMyQuestionList";
    //学生
    static final String LOAD_STUDENT_MY_QUESTION_LIST = "applicationuser/v3/loadStudentMyQuestionList";
    static final String CONFIRM_IDEAL_ANSWER = "applicationuser/v2/confirmIdealAnswer";
    //学生
    static final String CONFIRM_STUDENT_IDEAL_ANSWER = "applicationuser/v3/confirmStudentIdealAnswer";
    /**
     * Only this article list is v2; the show list and show config paths that follow are v3 and
     * have no v2 partner here.
     */
    static final String LOAD_ARTICLE_LIST = "applicationuser/v2/loadArticleList";
    //学生
    static final String LOAD_NEWER_SHOW_LIST = "applicationuser/v3/loadNewerShowList";
    static final String LOAD_MOST_FAV_SHOW_LIST = "applicationuser/v3/loadMostFavShowList";
    static final String LOAD_STUDENT_SHOW_CONFIG = "applicationuser/v3/loadStudentShowConfig";

    /**
     * JSESSIONID is the standard Java servlet session cookie name. It is a cookie key, not a path.
     */
    static final String SESSION_COOKIE_NAME = "JSESSIONID";

    /**
     * These four values are plain identifiers with no slash, not endpoint paths.
     */
    static final String SHARED_CODE_KEY = "shared_code";
    static final String APP_SUFFIX = "_learnhub";
    static final String ACTION_DOWNLOAD = "action_download";
    static final String ACTION_LOGIN = "action_login";

    /**
     * Already an absolute URL on its own host, unlike the relative paths around it.
     */
    static final String DEFAULT_PIC_URL = "https://pic1.zhimg.com/v2-c42915225ecbc47f6af3336ccc9e2a74_xl.jpg";

    static final String COMPOSITION_SEARCH ="appvoicebook/v2/compositionSearch";

    static final String APP_UPDATE ="appupdate/v2/update";

    static final String GAME_GATE_WAYS = "appvoicebook/v2/gameGateWays";

    static final String GET_GAME_DATA = "appvoicebook/v2/getGameData";

    /**
     * The X-book paths from here to DELETE_X_POINT all begin with APPBOOK_PREFIX. The four XPoint
     * paths differ only in the verb before XPoint.
     */
    static final String X_BOOK_ONLINE = "appBook/v2/xBookOnline";

    static final String X_BOOK_PAGE_POINTS = "appBook/v2/xBookPagePoints";

    static final String SAVE_X_POINT = "appBook/v2/saveXPoint";

    static final String LOAD_X_POINT = "appBook/v2/loadXPoint";

    static final String UPDATE_X_POINT = "appBook/v2/updateXPoint";

    static final String DELETE_X_POINT = "appBook/v2/deleteXPoint";

    static final String FILE_LIST_MP4_SEARCH = "appvoicebook/v2/fileListMp4Search";

    static final String LOAD_QUESTION_CONFIG = "applicationuser/v2/loadQuestionConfig";

    /**
     * The detail, answer, comment and favourite paths in this run follow the same split: v2 for
     * the general form, v3 for the Student form.
     */
    static final String LOAD_QUESTION_DETAIL = "applicationuser/v2/loadQuestionDetail";
    static final String LOAD_STUDENT_QUESTION_DETAIL = "applicationuser/v3/loadStudentQuestionDetail";
    static final String LOAD_STUDENT_SHOW_DETAIL = "applicationuser/v3/loadStudentShowDetail";
    static final String LOAD_STUDENT_QUESTION_ANSWERS = "applicationuser/v3/loadStudentQuestionAnswers";
    static final String LOAD_STUDENT_SHOW_COMMENTS = "applicationuser/v3/loadStudentShowComments";
    static final String STUDENT_FAV = "applicationuser/v3/studentFav";

    /**
     * Submit actions pair the same way; SUBMIT_STUDENT_SHOW and SUBMIT_STUDENT_SHOW_COMMENT exist
     * only as v3.
     */
    static final String SUBMIT_QUESTION = "applicationuser/v2/submitQuestion";
    static final String SUBMIT_STUDENT_QUESTION = "applicationuser/v3/submitStudentQuestion";

    static final String SUBMIT_STUDENT_SHOW = "applicationuser/v3/submitStudentShow";

    static final String SUBMIT_ANSWER = "applicationuser/v2/submitAnswer";
    static final String SUBMIT_STUDENT_ANSWER = "applicationuser/v3/submitStudentAnswer";
    static final String SUBMIT_STUDENT_SHOW_COMMENT = "applicationuser/v3/submitStudentShowComment";
    static final String LOAD_QUESTION_LIST = "applicationuser/v2/loadQuestionList";
    static final String LOAD_STUDENT_QUESTION_LIST = "applicationuser/v3/loadStudentQuestionList";

    /**
     * Uses plain http, unlike the https BASE_URL and WWW_BASE_URL. It still ends with a slash so
     * paths can be appended directly.
     */
    static final String OSS_BASE_URL = "http://app-res.learnhub.example/";

    /**
     * Includes an app/ path segment, so a relative path appended here resolves under that segment
     * rather than at the host root.
     */
    static final String APP_BASE_URL = "http://app.learnhub.example/app/";

    static final String WWW_BASE_URL = "https://www.learnhub.example/";

    /**
     * Equals the leading segment of every appBook/v2 constant; APPBOOK_PREFIX + "xBookOnline"
     * gives exactly X_BOOK_ONLINE.
     */
    static final String APPBOOK_PREFIX = "appBook/v2/";

    /**
     * Has no group or version segment, unlike the endpoint paths above.
     */
    static final String READ_BOOK_CONFIGURE = "readBookConfigure";

    /**
     * EXTRA_URL and SHOW_CLOSE are key names with no slash, not paths.
     */
    static final String EXTRA_URL = "extra_url";

    static final String SHOW_CLOSE = "show_close";

    /**
     * Concatenates two compile-time constants, so the result is itself a constant string. This and
     * the next two are complete URLs and already include WWW_BASE_URL.
     */
    static final String ADVERTISEMENT_URL = WWW_BASE_URL + "appupdate/v2/advertisement";

    static final String IDIOM_LIST_URL = WWW_BASE_URL + "appvoicebook/v2/getIdiomList";

    static final String SINGLE_CHINESE_LIST_URL = WWW_BASE_URL + "appvoicebook/v2/getSingleChineseList";

    /**
     * Score, share-code, token, logout and recommendation endpoints, all in the applicationuser/v2
     * group.
     */
    static final String LOAD_USER_SCORE_DETAIL_LIST = "applicationuser/v2/loadUserScoreDetailList";

    static final String ADD_USER_SHARE_CODE = "applicationuser/v2/addUserShareCode";

    static final String LOAD_USER_SCORE = "applicationuser/v2/loadUserScore";

    static final String TOKEN_ASYNC = "applicationuser/v2/tokenAsync";

    static final String USER_LOGOUT = "applicationuser/v2/userLogout";

    static final String LOAD_USER_RECOMMEND_USERS = "applicationuser/v2/loadUserRecommendUsers";

    static final String USER_USE_SCORE = "applicationuser/v2/userUseScore";

    /**
     * Profile endpoints. Of the photo endpoints that follow, only MODIFY_STUDENT_USER_PHOTO is v3.
     */
    static final String LOAD_USER_INFO = "applicationuser/v2/loadUserInfo";
    /*
    修改用户信息
     */
    static final String MODIFY_USER_INFO = "applicationuser/v2/modifyUserInfo";
    /*
    修改用户头像
     */
    static final String MODIFY_USER_PHOTO = "applicationuser/v2/modifyUserPhoto";
    /*
    修改学生用户头像
     */
    static final String MODIFY_STUDENT_USER_PHOTO = "applicationuser/v3/modifyStudentUserPhoto";
    /*
    修复功能
     */
    static final String CHECK_FIX = "applicationuser/v2/checkFix";

    //商品列表接口
    static final String LOAD_ALL_PRODUCT = "applicationproduct/v2/loadAllProduct";
    //商品详情接口
    static final String LOAD_PRODUCT_DETAIL = "applicationproduct/v2/loadProductDetail";
    /**
     * Belongs to the applicationorder/v2 group of the order endpoints at the top, although it sits
     * after the product paths.
     */
    static final String USER_ORDER = "applicationorder/v2/userorder";

    //书城菜单
    String[] BOOK_CATEGORIES = {
            "故事大全", "国学", "儿歌", "听作文",
            "作文范文", "名著阅读", "在线视频", "简笔画",
            "唐诗宋词", "课外阅读", "课外拓展"
    };
    //书架分类, 按书的类型
    String[] CATEGORY_NAMES = {
            "点读", "有声读物", "在线视频", "在线音频", "作文范文",
            "教材", "故事大全", "国学", "儿歌", "唐诗宋词",
            "课外阅读", "课外拓展", "其他", "其他", "其他",
            "其他", "其他", "其他", "其他", "其他", "其他"
    };
    //教材菜单
    String[] TEXTBOOK_CATEGORIES = {
            "同步教材", "有声绘本", "在线视频", "作文范文",
            "在线音频", "名著阅读", "课外拓展", "简笔画",
            "课外阅读", "本土资源"
    };
    //列表
    String[] LIST_ENDPOINTS = {
            "appBook/v2/readerList",
            "appvoicebook/v2/voicebookList",
            "appvoicebook/v2/fileListMp4",//在线视频
            "appvoicebook/v2/fileList",//在线音频
            "appvoicebook/v2/fileListComposition",
            "apptextbook/v2/textbookList",
            "appvoicebook/v2/storybookList",
            "appvoicebook/v2/guoxuebookList",
            "appvoicebook/v2/songbookList",
            "appvoicebook/v2/poembookList",
            "appBook/v2/xbookList",//课外阅读
            "appBook/v2/xbookList",//课外拓展
    };
    //详情
    String[] DETAIL_ENDPOINTS = {
            "appBook/v2/readerList",
            "appvoicebook/v2/voicebookList",
            "appvoicebook/v2/fileListMp4",//在线视频
            "appvoicebook/v2/fileList",//在线音频
            "appvoicebook/v2/fileListComposition",
            "apptextbook/v2/textbookList",//教材

            "appvoicebook/v2/storyBookDetail",//故事详情
            "appvoicebook/v2/guoxueBookDetail",//国学详情
            "appvoicebook/v2/songBookDetail",//儿歌详情
            "appvoicebook/v2/poemBookDetail",//唐诗详情
            "appBook/v2/xbookDetail",
    };


}
