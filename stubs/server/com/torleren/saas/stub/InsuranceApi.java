package com.torleren.saas.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torleren.saas.network.volley.SecretGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Car insurance and the web pages WebActivity shows. Tables: vehicles {id, license_number, vin, engineId,
 * driverName, model, brand, firstRegisteTime, applicant_IDcard} (by plate, for every shop); insurance_types
 * {name, price}; insurance_orders {id, merchant_id, license_number, applicant…, insured…, status, pushed,
 * create_time}: an order's status is "pushed" once orderPush has told the app of it.
 */
class InsuranceApi {
    static final String[] VEHICLE = {"vin", "engineId", "driverName", "model", "firstRegisteTime", "applicant_IDcard"};
    static final String[] APPLICANT = {"applicant", "applicant_phone", "applicant_IDcard", "applicant_addr",
            "insured", "insured_phone", "insured_IDcard", "insured_addr"};

    static void register(final StubServer s) {
        s.api("OauthUrl/getUrlInfo", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("url", s.base() + "Mall/index/session_id/" + req.get("session_id") + "/type/" + req.get("type"));
            return data;
        });
        s.api("CarInsurance/getCarType", req -> {
            JsonObject car = s.db.find("vehicles", "license_number", plate(req));
            JsonObject data = new JsonObject();
            for (String field : car == null ? new String[0] : VEHICLE) {
                data.addProperty(field, Db.str(car, field));
            }
            return data;
        });
        s.api("CarInsurance/getBrands", req -> s.db.table("brands"));
        s.api("CarInsurance/saveCarType", req -> {
            String plate = plate(req);
            JsonObject car = s.db.find("vehicles", "license_number", plate);
            if (car == null) {
                car = new JsonObject();
                car.addProperty("license_number", plate);
                s.db.insert("vehicles", car);
            }
            car.addProperty("vin", req.get("frame_number"));
            car.addProperty("engineId", req.get("engine_number"));
            car.addProperty("driverName", req.get("vehicle_owner"));
            car.addProperty("model", req.get("model"));
            car.addProperty("brand", req.get("brand"));
            car.addProperty("firstRegisteTime", req.get("firstRegisteTime"));
            car.addProperty("applicant_IDcard", req.get("applicant_IDcard"));
            JsonObject order = new JsonObject();
            order.addProperty("merchant_id", req.merchantId());
            order.addProperty("license_number", plate);
            for (String field : APPLICANT) {
                order.addProperty(field, req.get(field));
            }
            order.addProperty("status", "待支付");
            order.addProperty("create_time", Db.now());
            s.db.insert("insurance_orders", order);
            return order;
        });
        // Code 1 (the app shows its order-details button) while some order has a status not yet pushed; 0 when none.
        s.api("CarInsuranceOrder/orderPush", req -> {
            int news = 0;
            for (JsonObject order : s.db.of("insurance_orders", req.merchantId())) {
                if (!Db.str(order, "status").equals(Db.str(order, "pushed"))) {
                    order.addProperty("pushed", Db.str(order, "status"));
                    news++;
                }
            }
            if (news > 0) {
                throw new StubServer.Fail(1, news + " 个车险订单状态有更新");
            }
            return null;
        });

        s.page("Mall/index", req -> page(req, "商城", () -> {
            StringBuilder body = new StringBuilder("<p>" + esc(Db.str(req.merchant, "shop_name")) + "</p><ul>");
            for (JsonObject goods : s.db.of("goods", req.merchantId())) {
                body.append("<li>").append(esc(Db.str(goods, "name"))).append(" ￥").append(Db.str(goods, "sale_price"))
                        .append(" 库存 ").append(Db.str(goods, "store")).append("</li>");
            }
            return body + "</ul>";
        }));
        s.page("CarAuction/addCarSource", req -> page(req, "二手车", () ->
                "<p>城市：" + esc(req.opt("city", "")) + "</p><p>车源：</p>" + vehicles(s, req)));
        s.page("CarAuction/myReward", req -> page(req, "我的奖励", () ->
                "<p>推荐车险订单 " + s.db.of("insurance_orders", req.merchantId()).size() + " 笔</p>" + orders(s, req)));
        s.page("carLoan/addView", req -> page(req, "车贷", () -> "<p>申请门店：" + esc(Db.str(req.merchant, "shop_name"))
                + "</p><p>联系电话：" + esc(Db.str(req.operator, "mobile")) + "</p>"));
        s.page("CarInsurance/index", req -> page(req, "车险", () -> vehicles(s, req)));
        s.page("CarInsuranceOrder/orderList", req -> page(req, "车险订单", () ->
                orders(s, req) + "<a href=\"torleren::type=CarInsReorder\">重新投保</a>"));
        s.page("CarInsurance/selectInsuranceType", req -> page(req, "选择险种", () -> {
            String plate = req.opt("license_number", "").toUpperCase();
            JsonObject car = s.db.find("vehicles", "license_number", plate);
            if (car == null) {
                return "<p>没有车辆 " + esc(plate) + "</p>";
            }
            StringBuilder body = new StringBuilder("<p>" + esc(plate) + " " + esc(Db.str(car, "brand")) + " "
                    + esc(Db.str(car, "model")) + " 车主 " + esc(Db.str(car, "driverName")) + "</p><ul>");
            double total = 0;
            for (JsonElement type : s.db.table("insurance_types")) {
                body.append("<li>").append(Db.str(type.getAsJsonObject(), "name")).append(" ￥")
                        .append(Db.str(type.getAsJsonObject(), "price")).append("</li>");
                total += Db.num(type.getAsJsonObject(), "price");
            }
            body.append("</ul><p>合计 ￥").append(Db.money(total)).append("</p>");
            JsonObject order = null;
            for (JsonObject row : s.db.of("insurance_orders", req.merchantId())) {
                order = plate.equals(Db.str(row, "license_number")) ? row : order;
            }
            if (order != null) {
                body.append("<p>投保人 ").append(esc(Db.str(order, "applicant"))).append(" ")
                        .append(esc(Db.str(order, "status"))).append("</p>")
                        .append(payLink(alipay(order, plate, total), "支付宝支付"))
                        .append(payLink(wechat(order), "微信支付"));
            }
            return body + "<a href=\"torleren::type=CarInsReorder\">重新投保</a> <a href=\"torleren::type=closed\">关闭</a>";
        }));
    }

    interface Body {
        String html();
    }

    private static String page(StubServer.Req req, String title, Body body) {
        return StubServer.html(title, req.operator == null ? "<p>请先登录</p>" : body.html());
    }

    private static String plate(StubServer.Req req) throws StubServer.Fail {
        return req.get("license_number").toUpperCase();
    }

    /** The vehicles the shop has insurance orders for. */
    private static String vehicles(StubServer s, StubServer.Req req) {
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonObject car : cars(s, req)) {
            list.append("<li>").append(esc(Db.str(car, "license_number"))).append(" ").append(esc(Db.str(car, "brand")))
                    .append(" ").append(esc(Db.str(car, "model"))).append(" ").append(esc(Db.str(car, "firstRegisteTime"))).append("</li>");
        }
        return list + "</ul>";
    }

    private static List<JsonObject> cars(StubServer s, StubServer.Req req) {
        Map<String, JsonObject> cars = new LinkedHashMap<>();
        for (JsonObject order : s.db.of("insurance_orders", req.merchantId())) {
            String plate = Db.str(order, "license_number");
            cars.put(plate, s.db.find("vehicles", "license_number", plate));
        }
        return new ArrayList<>(cars.values());
    }

    private static String orders(StubServer s, StubServer.Req req) {
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonObject order : s.db.of("insurance_orders", req.merchantId())) {
            list.append("<li>").append(esc(Db.str(order, "license_number"))).append(" ").append(esc(Db.str(order, "applicant")))
                    .append(" ").append(esc(Db.str(order, "status"))).append(" ").append(Db.str(order, "create_time")).append("</li>");
        }
        return list + "</ul>";
    }

    /** The Alipay order the page hands the app; signed here, as the app leaves signing to the page. */
    private static Map<String, String> alipay(JsonObject order, String plate, double total) {
        Map<String, String> pay = new LinkedHashMap<>();
        pay.put("payCode", "alipay");
        // The partner and seller here are fixed strings that stand in for the ids Alipay issues to
        // a merchant; a real Alipay order for this service carries the merchant's own Alipay
        // partner id, and Alipay refuses one it did not issue.
        pay.put("partner", "stub-partner");
        pay.put("seller_id", "stub-seller");
        pay.put("out_trade_no", "CI" + Db.str(order, "id"));
        pay.put("subject", "车险 " + plate);
        pay.put("body", "投保人 " + Db.str(order, "applicant"));
        pay.put("total_fee", Db.money(total));
        // The notify address is a loopback address, so no payment result ever comes back to this
        // server; in a real Alipay order, notify_url is the merchant server that Alipay calls once
        // the buyer has paid.
        pay.put("notify_url", "http://127.0.0.1/notify");
        pay.put("service", "mobile.securitypay.pay");
        pay.put("payment_type", "1");
        pay.put("_input_charset", "utf-8");
        pay.put("sign_type", "MD5");
        pay.put("sign", SecretGenerator.getSecretKey(pay));
        return pay;
    }

    private static Map<String, String> wechat(JsonObject order) {
        Map<String, String> pay = new LinkedHashMap<>();
        pay.put("payCode", "wechat");
        pay.put("partnerid", "stub-partner");
        // This prepay id is built from the order id. WeChat Pay issues the prepayid from its
        // unified order call, and it refuses a payment made under an id it did not issue.
        pay.put("prepayid", "CI" + Db.str(order, "id"));
        // The nonce is the order's create_time with every non-digit removed, so each payment for
        // the same order gets the same nonce; WeChat Pay expects a fresh random string each time.
        pay.put("noncestr", Db.str(order, "create_time").replaceAll("\\D", ""));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("package", "Sign=WXPay");
        pay.put("sign", SecretGenerator.getSecretKey(pay));
        return pay;
    }

    private static String payLink(Map<String, String> pay, String label) {
        try {
            return "<p><a href=\"torleren::type=pay?" + URLEncoder.encode(StubServer.GSON.toJson(pay), "UTF-8") + "\">"
                    + label + "</a></p>";
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
