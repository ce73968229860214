/*
 * Holds the backend endpoint addresses as string constants, each built by appending a relative
 * path to one base address. The base is read from the mivitec.server system property once, when
 * the class is initialized, and falls back to the built-in host; every endpoint field is then
 * computed from it in declaration order. SERVER comes from a method call, so it is not a
 * compile-time constant: none of these values are inlined into callers, and all of them follow
 * whatever base was in effect when the class loaded. PushDemoReceiver, for one, posts to
 * SERVER_HOST_GETCID.
 */
package com.mivitec.common;

/**
 * Setting mivitec.server after this class has loaded has no effect, because every field is fixed
 * during static initialization. Most paths start without a slash, so the base needs a trailing
 * "/": a base ending in "/" plus "api/users/login" yields base + "api/users/login".
 */
public class NetConstant {

    /**
     * The backend's address: the system property mivitec.server, or the given host.
     */
    public final static String SERVER = System.getProperty("mivitec.server", "https://www.app-host.example/");


    //用户的注册和登陆
    public final static String SERVER_HOST_NEWUSER = SERVER + "api/users/newuser";
    /**
     * Each account endpoint is the base plus a fixed path under api/users/, so changing a path
     * here changes it for every caller that reads the field.
     */
    public final static String SERVER_HOST_SENDCODE = SERVER + "api/users/send_code";
    public final static String SERVER_HOST_RESETPWD = SERVER + "api/users/resetpass";
    public final static String SERVER_HOST_LOGIN = SERVER +"api/users/login";
    public final static String SERVER_HOST_BIND = SERVER +"api/users/bind";
    public final static String SERVER_HOST_ISREG = SERVER +"api/users/is_reg";//判断是否已经注册
    public final static String SERVER_HOST_REGIST = SERVER +"api/users/register";
    public final static String SERVER_HOST_LOGINWEIXIN = SERVER +"api/users/weixin";
    public final static String SERVER_HOST_LOGINWEIXIN1 = SERVER +"api/users/wxlogin";
    public final static String SERVER_HOST_CHANGENEWPHONE = SERVER +"api/users/changephone";
    /**
     * PushDemoReceiver.clientidUpdate posts the encoded push client id, a uid and a type here as
     * form fields.
     */
    public final static String SERVER_HOST_GETCID = SERVER +"api/users/get_cid";
    public final static String SERVER_HOST_CHANGNICK = SERVER +"api/users/changenick";
    public final static String SERVER_HOST_CHANGSEX = SERVER +"api/users/changesex";
    public final static String SERVER_HOST_CHANGCITY = SERVER +"api/users/changecity";
    public final static String SERVER_HOST_CHANGHEAD = SERVER +"api/users/changehead";
    public final static String SERVER_HOST_GETUSERINFO = SERVER +"api/users/get_userinfo";
    //首页资讯
    public final static String SERVER_HOST_INDEX2 = SERVER + "/api/articles/index";
    /**
     * Both article endpoints sit under api/articles/, one for the index and one for lists.
     */
    public final static String SERVER_HOST_LISTS2 = SERVER +"api/articles/lists";

    //系统管理
    public final static String SERVER_HOST_SYSTEMSINDEX = SERVER +"api/systems/index";
    /**
     * The system endpoints share the api/systems/ prefix, one for the index and one for settings.
     */
    public final static String SERVER_HOST_SETTING = SERVER + "/api/systems/settings";

    //walker
    public final static String SERVER_HOST_WALKER = SERVER + "api/walkers/index";
    public final static String SERVER_HOST_WALKERFIELDS = SERVER +"api/walkers/search_fields";

    //会议
    public final static String SERVER_HOST_ALLCLASS = SERVER +"api/meetings/get_all_classes";
    /**
     * Every meeting endpoint shares the api/meetings/ prefix and differs only in the final
     * segment, from listing and search to registration, subscription and collection.
     */
    public final static String SERVER_HOST_MEETINGINDEX = SERVER +"api/meetings/index";
    public final static String SERVER_HOST_MEETINGSEARCH = SERVER +"api/meetings/search";
    public final static String SERVER_HOST_MEETING = SERVER +"api/meetings/meeting";
    public final static String SERVER_HOST_MEETINGDOREGS = SERVER +"api/meetings/do_regs";
    public final static String SERVER_HOST_MEETINGDOSUBS = SERVER +"api/meetings/do_subs";
    public final static String SERVER_HOST_MEETINGCOLL = SERVER +"api/meetings/coll_meeting";
    public final static String SERVER_HOST_USERREGS = SERVER +"api/meetings/user_regs";
    public final static String SERVER_HOST_MEETINGAUDOREGS = SERVER +"api/meetings/auto_regs";
    public final static String SERVER_HOST_USECOLLS = SERVER +"api/meetings/user_colls";

    //个人信息
    public final static String SERVER_HOST_PERSONSINDEX = SERVER +"api/persons/index";
    /**
     * The personal-information group mostly uses the api/persons/ prefix, covering profile
     * sections, attention, visits and invitations.
     */
    public final static String SERVER_HOST_MYATTENS = SERVER +"api/persons/myattens";
    public final static String SERVER_HOST_VISITMES = SERVER +"api/persons/visitmes";
    public final static String SERVER_HOST_PERSONSVISITMESOTHER = SERVER +"api/persons/visitmes_other";
    /**
     * SERVER_HOST_ADDVISITMES and SERVER_HOST_PERSONSADDVISIT hold the same path, so either field
     * reaches the same endpoint.
     */
    public final static String SERVER_HOST_ADDVISITMES = SERVER +"api/persons/add_visitmes";
    /**
     * This field is grouped with personal information but points under api/documents/.
     */
    public final static String SERVER_HOST_COLLDOCUMENT = SERVER +"api/documents/coll_document";
    public final static String SERVER_HOST_CARDSEARCH = SERVER +"api/persons/search";
    public final static String SERVER_HOST_BOOKFRIENDS = SERVER +"api/persons/bookfriends";
    public final static String SERVER_HOST_PERSONSADDVISIT = SERVER +"api/persons/add_visitmes";
    public final static String SERVER_HOST_PERSONSDOBASIC = SERVER +"api/persons/do_basic";
    public final static String SERVER_HOST_PERSONSDOWORK = SERVER +"api/persons/do_work";
    public final static String SERVER_HOST_PERSONSDOEDUCATION = SERVER +"api/persons/do_education";
    public final static String SERVER_HOST_PERSONSDOPROGECT = SERVER +"api/persons/do_project";
    /**
     * The three delete endpoints use the short paths dwork, dproject and deducation, not the do_
     * prefix of the matching write endpoints above.
     */
    public final static String SERVER_HOST_DELETEOWORK = SERVER +"api/persons/dwork";
    public final static String SERVER_HOST_DELETEPROGECT = SERVER +"api/persons/dproject";
    public final static String SERVER_HOST_DELETEEDUCATION = SERVER +"api/persons/deducation";
    public final static String SERVER_HOST_DOINVITE = SERVER +"api/persons/do_invite";
    public final static String SERVER_HOST_DOATTENTION = SERVER +"api/persons/do_attention";

    // 文档
    public final static String SERVER_HOST_GETDOCUMENT = SERVER + "api/documents/document";
    /**
     * Document endpoints are under api/documents/. The message endpoints below use api/messages/
     * even though they are grouped here.
     */
    public final static String SERVER_HOST_SHOWCOMMENTS = SERVER +"api/documents/show_comments_new";
    public final static String SERVER_HOST_WRITECOMENT = SERVER +"api/documents/write_comment";
    public final static String SERVER_HOST_SOURCELIST = SERVER +"api/documents/source_list";
    public final static String SERVER_HOST_DELCOMMENTMSG = SERVER +"api/messages/delete_comment";
    public final static String SERVER_HOST_COMMENTLIST = SERVER +"api/messages/comment_list";
    public final static String SERVER_HOST_SMSGLIST = SERVER +"api/messages/smsg_list";
    public final static String SERVER_HOST_DOCUMENTCOMMENTS = SERVER +"api/documents/user_comments";
    public final static String SERVER_HOST_DELSMSG = SERVER +"api/messages/delete_smsg";
    public final static String SERVER_HOST_INFOSEARCH = SERVER+"/api/documents/search";

    // 文档首页接口
    public final static String SERVER_HOST_GETINDEX = SERVER + "api/documents/index";
    /**
     * Document home-page endpoints: index, specials, top, choice, attention and the user's
     * collections, all under api/documents/.
     */
    public final static String SERVER_HOST_SPECIAL = SERVER + "api/documents/specials";
    public final static String SERVER_HOST_GETTOP = SERVER + "api/documents/get_top";
    public final static String SERVER_HOST_GETCHOICE = SERVER + "api/documents/get_choice";
    public final static String SERVER_HOST_DOATTEN = SERVER + "api/documents/do_atten";
    public final static String SERVER_HOST_DOCUMENTCOLLS = SERVER + "api/documents/user_colls";

    // 版本
    public final static String SERVER_HOST_VERSIONINDEX = SERVER + "api/version/index";

    // 杂志接口
    public final static String SERVER_HOST_GETMAGAZINE = SERVER + "api/special/index";
    /**
     * These three magazine paths end with a slash, unlike the others, so any text a caller appends
     * forms a new path segment.
     */
    public final static String SERVER_HOST_MAGAZINE_MAINPAGE = SERVER + "special/show/page/";
    public final static String SERVER_HOST_MAGAZINE_DIRECTORY = SERVER + "special/show/directory/";
    public final static String SERVER_HOST_MAGAZINE_DOCUMENT = SERVER + "special/show/document/";

    //文件
    public final static String SERVER_HOST_FILESINDEX = SERVER + "api/attachments/index";
    /**
     * Attachment endpoints for listing, searching and tags share the api/attachments/ prefix.
     */
    public final static String SERVER_HOST_FILESSEARCH = SERVER + "api/attachments/search";
    public final static String SERVER_HOST_TAGS = SERVER + "api/attachments/tags";

    //商城

    public final static String SERVER_HOST_SHOPSINDEX = SERVER + "api/shops/index";
    /**
     * Shop endpoints under api/shops/ cover the index, user credits and goods.
     */
    public final static String SERVER_HOST_USERCREDITS = SERVER + "api/shops/user_credits";
    public final static String SERVER_HOST_GETGOOD = SERVER + "api/shops/get_good";
    public final static String SERVER_HOST_FORGOOD = SERVER + "api/shops/for_good";

    /**
     * The private constructor blocks instantiation, since the class only holds static fields.
     */
    private NetConstant() {
    }
}
