package com.torleren.saas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/** Operator login, the month's briefing, the merchant's info and the cities and areas. */
class AccountApi {

    static void register(final StubServer s) {
        s.api("Operator/login", req -> {
            JsonObject op = s.db.find("operators", "username", req.get("username"));
            if (op == null || !Db.str(op, "password").equals(req.get("password"))) {
                throw new StubServer.Fail(1, "用户名或密码错误");
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            s.sessions.put(sid, op);
            JsonObject user = new JsonObject();
            user.addProperty("session_id", sid);
            user.addProperty("mobile", Db.str(op, "mobile"));
            user.addProperty("type", Db.str(op, "type"));
            return user;
        });
        s.api("Finance/thisMonthBriefing", req -> briefing(s.db, req.merchantId(), Db.now().substring(0, 7)));
        s.api("Merchant/getMerchantInfo", req -> req.merchant);
        s.api("Merchant/editMerchantInfo", req -> {
            for (String field : new String[]{"shop_name", "tel", "address"}) {
                if (req.params.containsKey(field)) {
                    req.merchant.addProperty(field, req.get(field));
                }
            }
            if (req.params.containsKey("area_id")) {
                String areaId = req.get("area_id");
                JsonObject city = cityOfArea(s.db, areaId);
                if (city == null) {
                    throw new StubServer.Fail(1, "没有这个区域");
                }
                req.merchant.addProperty("city_id", Db.str(city, "id"));
                req.merchant.addProperty("area_id", areaId);
            }
            return req.merchant;
        });
        s.api("City/getAllCity", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement city : s.db.table("cities")) {
                list.add(idName(city.getAsJsonObject()));
            }
            return listOf(list);
        });
        s.api("City/getCityInfo", req -> {
            JsonObject city = s.db.byId("cities", req.get("pid"));
            if (city == null) {
                throw new StubServer.Fail(1, "没有这个城市");
            }
            JsonArray list = new JsonArray();
            for (JsonElement area : city.getAsJsonArray("areas")) {
                list.add(idName(area.getAsJsonObject()));
            }
            return listOf(list);
        });
    }

    /**
     * The month's figures ("yyyy-MM"): walk-in sales (by cash and by card), cards sold, recharges,
     * new members, and their sum, the money taken.
     */
    static JsonObject briefing(Db db, String merchantId, String month) {
        double walkIn = 0, cash = 0, credit = 0, cards = 0, recharges = 0;
        for (JsonObject sale : db.of("sales", merchantId)) {
            if (!Db.str(sale, "time").startsWith(month) || !"1".equals(Db.str(sale, "doc_type"))) {
                continue;
            }
            double total = Db.num(sale, "total");
            switch (Db.str(sale, "kind")) {
                case "sk":
                    walkIn += total;
                    if ("2".equals(Db.str(sale, "pay_type"))) {
                        cash += total;
                    } else {
                        credit += total;
                    }
                    break;
                case "card":
                    cards += total;
                    break;
                case "recharge":
                    recharges += total;
                    break;
                default:
                    break;
            }
        }
        int customers = 0;
        for (JsonObject card : db.of("cards", merchantId)) {
            if (Db.str(card, "create_time").startsWith(month)) {
                customers++;
            }
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("total_sum", Db.money(walkIn + cards + recharges));
        bill.addProperty("total_money", Db.money(walkIn));
        bill.addProperty("total_credit", Db.money(credit));
        bill.addProperty("total_cash", Db.money(cash));
        bill.addProperty("total_customer", String.valueOf(customers));
        bill.addProperty("total_card", Db.money(cards));
        bill.addProperty("total_recharge", Db.money(recharges));
        return bill;
    }

    private static JsonObject cityOfArea(Db db, String areaId) {
        for (JsonElement city : db.table("cities")) {
            for (JsonElement area : city.getAsJsonObject().getAsJsonArray("areas")) {
                if (areaId.equals(Db.str(area.getAsJsonObject(), "id"))) {
                    return city.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject idName(JsonObject row) {
        JsonObject item = new JsonObject();
        item.addProperty("id", Db.str(row, "id"));
        item.addProperty("name", Db.str(row, "name"));
        return item;
    }

    private static JsonObject listOf(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }
}
