/*
 * Builds every server endpoint address by appending a path to one of a few base prefixes; most
 * prefixes derive from domain, while commBase and userSysBase are fixed hosts. Java initializes
 * these static fields in textual order, so each prefix must stay above the fields that use it, or
 * those fields read null and get the text "null". The endpoints are static final and computed once
 * at class initialization, so later changes to domain or a prefix leave them unchanged.
 * networkCheckUrl is not final, and since startChecks reads it at call time, reassigning it
 * changes what is fetched.
 */
package com.vivo.doctors.network;

/**
 * Holds only static fields. Some names share a value (reportErrUrl and reportErrorUrl,
 * categoriesInfoUrl and categoriesInfoUrl2), so editing one leaves the other as it was.
 */
public class ServerUrls {
    /**
     * 域名参数
     */
    public static String domain = "store.example/";

    /*服务域名*/
    public static String updateBase = "http://update." + domain;
    /**
     * pushBase has the same value as updateBase, so pushBackUrl and the update endpoints share a
     * host.
     */
    public static String pushBase = "http://update." + domain;
    public static String searchBase = "http://search." + domain;
    /**
     * Unlike infoHost below, infoBase already ends in port/, so packageInfoUrl resolves under that
     * path and infoNetworkMainUrl does not.
     */
    public static String infoBase = "http://info." + domain + "port/";

    /**
     * 普通域名
     */
    public static String baseUrl = "http://" + domain;
    /**
     * domain ends with a slash, so each prefix ends with one and every suffix is written without a
     * leading slash; adding one would give a double slash.
     */
    public static String portBase = baseUrl + "port/";
    /**
     * commBase does not depend on domain; upgradeQueryUrl is its only user here.
     */
    public static String commBase = "http://common.internal.example/";
    /**
     * The only https prefix, shared by addExperienceUrl, getExperienceUrl and levelInfoWapUrl.
     */
    public static String userSysBase = "https://usersys.internal.example/";

    /**
     * 开机启动页面
     * 示例url：http://{域名}/startpage/startpage
     */
    public static final String startPageUrl = baseUrl + "startpage/startpage";

    /**
     * 客户端反馈 - 提交接口
     * 示例url：http://{域名}/feedback/postfeedback
     */
    public static final String postFeedbackUrl = baseUrl
            + "feedback/postfeedback";

    /**
     * 已安装应用接口
     * 示例url：http://{域名}/rec/installedapps
     */
    public static final String installedAppsUrl = baseUrl
            + "rec/installedapps";

    /**
     * 首页推荐接口
     */
    public static final String indexRecommendUrl = baseUrl + "interface/index_recommend";

    /**
     * 广告接口
     * 示例url：http://{域名}/port/advertisings/
     */
    public static final String advertisingsUrl = portBase + "advertisings/";

    /**
     * 焦点图接口
     * 示例url：http://{域名}/focuspic/focuspics
     */
    public static final String focusPicsUrl = baseUrl
            + "focuspic/focuspics";

    /**
     * advertisings_soft
     * 示例url：http://{域名}/port/advertisings_soft/
     */
    public static final String advertisingsSoftUrl = portBase + "advertisings_soft/";

    /**
     * 类别接口
     * 示例url：http://{域名}/port/categories/
     */
    public static final String categoriesUrl = portBase + "categories/";

    /**
     * 个性化应用列表接口
     * 示例url：http://{域名}/personal/personalTypeApps
     */
    public static final String personalTypeAppsUrl = baseUrl
            + "personal/personalTypeApps";


    /**
     * 应用列表接口
     * 示例url：http://{域名}/port/packages/
     */
    public static final String packagesUrl = portBase + "packages/";

    /**
     * top应用接口
     * 示例url：http://{域名}/port/packages_top/
     */
    public static final String packagesTopUrl = portBase + "packages_top/";

    /**
     * 错误反馈接口
     * 示例url：http://{域名}/port/reporterr/
     */
    public static final String reportErrUrl = portBase + "reporterr/";

    /**
     * 详情页-应用内容接口
     */
    public static final String packageInfoUrl = infoBase + "package/";

    /**
     * 详情页-评论列表接口
     * 示例url：http://{域名}/port/comments/
     */
    public static final String commentsUrl = portBase + "comments/";

    /**
     * 帐号登录接口
     * 示例url：http://{域名}/port/userlogin/
     */
    public static final String userLoginUrl = portBase + "userlogin/";

    /**
     * 帐号注册接口
     * 示例url：http://{域名}/port/userreg/
     */
    public static final String userRegUrl = portBase + "userreg/";

    /**
     * apk文件列表接口
     * 示例url：http://{域名}/port/apkfileslist/
     */
    public static final String apkFilesListUrl = portBase + "apkfileslist/";

    /**
     * 评论接口-提交接口
     * 示例url：http://{域名}/port/postComments/
     */
    public static final String postCommentsUrl = portBase + "postComments/";


    /**
     * Built on updateBase rather than portBase, although its path also starts with port/.
     */
    public static final String packagesUpdateUrl = updateBase + "port/packages_update/";

    /**
     * 用户错误反馈
     */
    public static final String reportErrorUrl = portBase + "reporterr/";

    /**
     * hubapps接口
     */
    public static final String hubAppsUrl = portBase + "hubapps/";

    /**
     * 获取最新应用
     */
    public static final String newAppsUrl = baseUrl + "rec/newapps";

    /**
     * 专题接口
     * 示例url：http://{域名}/topic/topics
     */
    public static final String topicsUrl = baseUrl + "topic/topics";

    /**
     * 活动接口
     */
    public static final String activitiesUrl = baseUrl + "activity/activities";

    /**
     * 软件专题接口
     * 示例url：http://{域名}/topic/topics_soft
     */
    public static final String topicsSoftUrl = baseUrl + "topic/topics_soft";

    /**
     * 记录下载日志
     * 访问地址：http://{域名}/appinfo/saveDownloadBaiduAppLog
     */
    public static final String saveDownloadLogUrl = baseUrl + "appinfo/saveDownloadBaiduAppLog";

    /**
     * 应用推荐接口
     * 访问地址：http://{域名}/app/rec
     */
    public static final String appRecUrl = baseUrl + "app/rec";

    /**
     * 检查更新接口
     */
    public static final String upgradeQueryUrl = commBase + "upapk/apk/query";

    /**
     * 应用推荐接口
     * 示例url：http://{域名}/port/recommendApp
     */
    public static final String recommendAppUrl = portBase + "recommendApp";

    /**
     * 游戏推荐接口
     * 示例url：http://{域名}/port/recommendGame
     */
    public static final String recommendGameUrl = portBase + "recommendGame";


    /**
     * 示例url：http://{域名}/amust/index
     */
    public static final String amustIndexUrl = baseUrl + "amust/index";

    /**
     * 加经验接口
     */
    public static final String addExperienceUrl = userSysBase + "level/v1/port/addExperience";

    /**
     * 获取经验接口
     */
    public static final String getExperienceUrl = userSysBase + "level/v1/port/getExperience";

    /**
     * 等级信息接口
     */
    public static final String levelInfoWapUrl = userSysBase + "level/v1/port/getLevelInfoForWapPage";

    /**
     * 访问地址：http://{域名}/config/cls
     */
    public static final String configClsUrl = baseUrl + "config/cls";

    /**
     * 类别推荐接口
     * 访问地址：http://{域名}/categories/recommend
     */
    public static final String categoriesRecommendUrl = baseUrl + "categories/recommend";

    /**
     * 类别信息接口 http://{域名}/categories/info
     */
    public static final String categoriesInfoUrl = baseUrl + "categories/info";

    /**
     * 类别应用列表接口
     */
    public static final String categoriesAppsUrl = baseUrl + "categories/apps";

    /**
     * 类别信息接口 http://{域名}/categories/info
     */
    public static final String categoriesInfoUrl2 = baseUrl + "categories/info";


    /**
     * 弹层关键字接口　http://{域名}/keys/popupWords
     */
    public static final String popupWordsUrl = baseUrl + "keys/popupWords";

    /**
     * 搜索热词
     */
    public static final String hotWordsUrl = baseUrl + "search/hotwords";

    /**
     * 应用搜索关键字接口
     * 示例url：http://{域名}/keys/appSearchWords
     */
    public static final String appSearchWordsUrl = baseUrl + "keys/appSearchWords";

    /**
     * 搜索应用接口
     */
    public static final String searchPackagesUrl = searchBase + "port/packages/";

    /**
     * searchBase also serves searchPackagesUrl above and searchNetworkMainUrl below.
     */
    public static final String searchSugUrl = searchBase + "search/sug";

    /**
     * Uses pushBase, whereas pushFeedbackUrl below uses baseUrl, so the two push endpoints live on
     * different hosts.
     */
    public static final String pushBackUrl = pushBase + "push/pushback";

    /**
     * push反馈
     * 示例url：http://{域名}/push/pushFeedback
     */
    public static final String pushFeedbackUrl = baseUrl + "push/pushFeedback";

    //检测网络地址
    public static String networkCheckUrl = baseUrl + "network/check";

    /**
     * Same host as infoBase without the port/ suffix; only infoNetworkMainUrl uses it.
     */
    public static final String infoHost = "http://info." + domain;

    //链接服务器检测
    public static final String networkMainUrl = baseUrl + "network/main";

    /**
     * Together with networkMainUrl, these are NetCheckUtil's defaults for src_url, search_url,
     * update_url and info_url when the config response is empty.
     */
    public static final String searchNetworkMainUrl = searchBase + "network/main";
    public static final String updateNetworkMainUrl = updateBase + "network/main";
    /**
     * Built on infoHost, not infoBase, so like the other three it is host root plus network/main.
     */
    public static final String infoNetworkMainUrl = infoHost + "network/main";

    //上报app下载日志
    public static final String downloadLogUrl = baseUrl + "userfeedback/downloadlog";

    /**
     * 首页评论配置接口
     * URL：http://{域名}/config/indexComment
     */
    public static final String indexCommentUrl = baseUrl + "config/indexComment";
}
