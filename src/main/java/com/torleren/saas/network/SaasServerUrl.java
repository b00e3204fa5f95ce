/*
 * Builds every server endpoint as a String constant from one base, which is read once when the
 * class is initialized. The base is the saas.server system property if it is set; otherwise
 * SaasControl.DEBUG_SERVER chooses between the debug and release hosts, and /index.php/Api is
 * appended. Each constant then adds a controller and action path. Some constants end in a path
 * segment and slash, or in a query key and equals sign, so callers must append a value to finish
 * the URL, URL-encoding it where needed.
 */
package com.torleren.saas.network;

import com.torleren.saas.core.SaasControl;

public class SaasServerUrl {

    /**
     * Resolved during class initialization, so setting saas.server later changes no constant here.
     * With the property unset and DEBUG_SERVER false, PREFIX is the release host followed by
     * /index.php/Api.
     */
    private static final String PREFIX = System.getProperty("saas.server", SaasControl.DEBUG_SERVER ? "http://203.0.113.10:8081" : "https://server.example") + "/index.php/Api";

    /**
     * PREFIX comes from a method call, so these are not compile-time constants. Other classes read
     * them at run time rather than having the text inlined.
     */
    public static final String REGISTER = PREFIX + "/Operator/register";
    /**
     * Example: with the release base, LOGIN is that base followed by /Operator/login, ending in
     * /index.php/Api/Operator/login.
     */
    public static final String LOGIN = PREFIX + "/Operator/login";
    public static final String RESETPSD = PREFIX + "/Operator/resetPsd";
    public static final String MODPSD = PREFIX + "/Operator/modPsd";
    public static final String GETALLCITY = PREFIX + "/City/getAllCity";
    public static final String GETCITYINFO = PREFIX + "/City/getCityInfo";
    public static final String GETMERCHANTINFO = PREFIX + "/Merchant/getMerchantInfo";
    public static final String EDITMERCHANTINFO = PREFIX + "/Merchant/editMerchantInfo";
    public static final String GETINGOODINFO = PREFIX + "/Store/getInGoodInfo";
    public static final String GETOUTGOODINFO = PREFIX + "/Store/getOutGoodInfo";

    /**
     * The Store endpoints continue here. GET_GOODS_LIST below also uses the Store controller, even
     * though it sits among the Sale endpoints.
     */
    public static final String INSERTSTORE = PREFIX + "/Store/insertStore";
    public static final String IN_GOODS_STORE = PREFIX + "/Store/inGoodsStore";
    public static final String OUTPUTSTORE = PREFIX + "/Store/outputStore";
    public static final String RESETSTORE = PREFIX + "/Store/resetStore";
    public static final String GETSTORELIST = PREFIX + "/Store/getStoreList";
    public static final String GET_NOW_STORE = PREFIX + "/Store/getNowStore";
    public static final String POASTSEARCHGOODLOG = PREFIX + "/Store/searchGoodLog";

    // 洗车.
    public static final String GETPROJECTADDCOMM = PREFIX + "/Sale/SelectProduct";
    public static final String GET_GOODS_LIST = PREFIX + "/Store/getGoodsList";
    public static final String POSTADDPROJECTADDCOMM = PREFIX + "/Sale/AddProduct";
    public static final String POSTMODIFYPROJECTADDCOMM = PREFIX + "/Sale/SaveProduct";
    public static final String POSTDELETPROJECTADDCOMM = PREFIX + "/Sale/DeleteProduct";
    public static final String POSTSKSALE = PREFIX + "/Sale/SkSale";
    public static final String POSTQUERYVIP = PREFIX + "/Sale/GetuserCardInfo";
    public static final String POSTVIPPAY = PREFIX + "/Sale/HySale";
    public static final String CAR_PLATE = PREFIX + "/Sale/carPlate";
    public static final String GET_USER_INFO = PREFIX + "/Sale/getUserInfo";

    // 卡券
    public static final String GET_ALL_CARDS = PREFIX + "/Card/getAllCards";
    /**
     * The card endpoints share the /Card controller path, so a change to that path must be made in
     * each constant.
     */
    public static final String GET_CARD_TYPE = PREFIX + "/Card/getCardType";
    public static final String GET_CARD_TYPE_DETAIL = PREFIX + "/Card/getCardTypeDetail";
    public static final String SAVE_CARD_TYPE = PREFIX + "/Card/saveCardType";
    public static final String GET_PRODUCT = PREFIX + "/Card/getProduct";
    public static final String ADD_CARD = PREFIX + "/Card/addCard";
    public static final String GET_CARD_DETAIL = PREFIX + "/Card/getCardDetail";
    public static final String CARD_RECHARGE = PREFIX + "/Card/cardRecharge";

    //工单明细查询.
    public static final String POST_GETORDERDATA = PREFIX + "/Finance/getOrderData";
    //工单明细查询:统计.
    public static final String POST_GETFINANCECOUNT = PREFIX + "/Finance/financeCount";

    //库存流水查询.
    public static final String POST_GETDOCKETLIST = PREFIX + "/Store/getDocketList";

    //查询之月财务简报
    public static final String POST_MONTHBRIEFING = PREFIX + "/Finance/thisMonthBriefing";

    // url拼接
    public static final String GET_URL_INFO = PREFIX + "/OauthUrl/getUrlInfo";

    // 二手车
    public static final String SECOND_HAND = PREFIX + "/CarAuction/addCarSource/session_id/";

    // 我的佣金
    public static final String MY_REWARD = PREFIX + "/CarAuction/myReward/session_id/";

    // 车险平台-A.车辆信息
    public static final String GET_AUTOMOBILE_INSURANCE = PREFIX + "/CarInsurance/index/session_id/";

    // 车贷-A
    public static final String CARLOAN_A = PREFIX + "/carLoan/addView/session_id/";

    // 车险订单推送
    public static final String ORDER_UPDATA_STATUS = PREFIX + "/CarInsuranceOrder/orderPush";

    // 车险订单列表
    public static final String CARLOAN_C = PREFIX + "/CarInsuranceOrder/orderList/session_id/";

    // 车贷-D:获取车辆型号信息
    public static final String CARLOAN_D = PREFIX + "/CarInsurance/getCarType";

    // 车贷-D:车辆信息更新
    public static final String INPUT_INFU = PREFIX + "/CarInsurance/saveCarType";

    // 车贷-D:获取汽车品牌信息
    public static final String CAR_BRAND = PREFIX + "/CarInsurance/getBrands";

    // 车贷-F:获取车险信息
    public static final String CARLOAN_MOBILE_INSURANCE = PREFIX + "/CarInsurance/selectInsuranceType?license_number=";
}
