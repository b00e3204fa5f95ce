package com.torleren.saas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Member cards and card packages (card types): the packages, the cards issued from them, their
 * recharges and their sales record. A card sold and a recharge are stored as sales (kinds "card" and
 * "recharge") that the month's briefing counts.
 */
class CardApi {

    static void register(final StubServer s) {
        s.api("Card/getAllCards", req -> {
            JsonArray list = new JsonArray();
            List<JsonObject> cards = s.db.of("cards", req.merchantId());
            Collections.reverse(cards);
            for (JsonObject card : cards) {
                JsonObject row = copy(card, "id", "card_no", "card_name", "vice_card_no", "create_time", "mobile",
                        "customer_name", "balance");
                StringBuilder product = new StringBuilder();
                for (JsonElement item : card.getAsJsonArray("items")) {
                    product.append(product.length() == 0 ? "" : " ").append(Db.str(item.getAsJsonObject(), "product_name"))
                            .append(Db.str(item.getAsJsonObject(), "num")).append("次");
                }
                row.addProperty("product", product.toString());
                list.add(row);
            }
            return list;
        });
        s.api("Card/getCardType", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject type : s.db.of("card_types", req.merchantId())) {
                JsonObject row = copy(type, "id", "type_name", "sale_price");
                row.addProperty("value_price", Db.money(Db.num(type, "recharge") + Db.num(type, "gift")));
                row.addProperty("recharge_price", Db.str(type, "recharge"));
                row.addProperty("gift_price", Db.str(type, "gift"));
                row.add("product", type.getAsJsonArray("product"));
                list.add(row);
            }
            return list;
        });
        s.api("Card/getCardTypeDetail", req -> {
            JsonObject type = own(s, "card_types", req.get("id"), req);
            JsonObject data = copy(type, "id", "type_name", "recharge", "gift", "sale_price");
            data.add("product", type.getAsJsonArray("product"));
            return data;
        });
        s.api("Card/saveCardType", req -> {
            String name = req.get("type_name").trim();
            if (name.isEmpty()) {
                throw new StubServer.Fail(1, "请填写套餐名称");
            }
            JsonObject type = "0".equals(req.get("id")) ? new JsonObject() : own(s, "card_types", req.get("id"), req);
            type.addProperty("merchant_id", req.merchantId());
            type.addProperty("type_name", name);
            type.addProperty("recharge", Db.money(amount(req.get("recharge"))));
            type.addProperty("gift", Db.money(amount(req.opt("gift", ""))));
            type.addProperty("sale_price", Db.money(amount(req.get("sale_price"))));
            JsonArray product = new JsonArray();
            for (JsonObject item : products(req)) {
                product.add(copy(item, "id", "product_name", "num"));
            }
            type.add("product", product);
            JsonObject data = new JsonObject();
            data.addProperty("id", type.has("id") ? Db.str(type, "id") : s.db.insert("card_types", type));
            return data;
        });
        s.api("Card/getProduct", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject product : s.db.of("products", req.merchantId())) {
                list.add(copy(product, "id", "product_name", "price", "flag"));
            }
            return list;
        });
        s.api("Card/addCard", req -> {
            JsonObject type = own(s, "card_types", req.get("card_type_id"), req);
            JsonObject card = new JsonObject();
            card.addProperty("merchant_id", req.merchantId());
            card.addProperty("vice_card_no", "");
            card.addProperty("customer_name", req.get("name"));
            card.addProperty("sex", req.get("sex"));
            card.addProperty("mobile", req.get("mobile"));
            card.addProperty("car_no", req.get("car_no"));
            card.addProperty("card_type_id", Db.str(type, "id"));
            card.addProperty("card_name", Db.str(type, "type_name"));
            card.addProperty("recharge", Db.str(type, "recharge"));
            card.addProperty("gift", Db.str(type, "gift"));
            card.addProperty("balance", Db.money(Db.num(type, "recharge") + Db.num(type, "gift")));
            card.addProperty("create_time", Db.now());
            JsonArray items = new JsonArray();
            for (JsonElement item : type.getAsJsonArray("product")) {
                items.add(item(s, item.getAsJsonObject(), Db.str(item.getAsJsonObject(), "num")));
            }
            card.add("items", items);
            String id = s.db.insert("cards", card);
            card.addProperty("card_no", String.format("8%07d", Integer.parseInt(id)));
            card.addProperty("customer_id", id);
            JsonArray lines = new JsonArray();
            lines.add(line(Db.str(type, "id"), Db.str(type, "type_name"), Db.str(type, "sale_price"), "1", "1"));
            sale(s, card, "card", Db.num(type, "sale_price"), lines);
            return copy(card, "id", "card_no");
        });
        s.api("Card/getCardDetail", req -> {
            JsonObject card = s.db.find("cards", "card_no", req.get("card_no"));
            if (card == null || !req.merchantId().equals(Db.str(card, "merchant_id"))) {
                throw new StubServer.Fail(1, "没有这张会员卡");
            }
            JsonArray info = new JsonArray();
            info.add(copy(card, "id", "card_no", "vice_card_no", "customer_id", "create_time", "balance", "card_type_id",
                    "recharge", "gift"));
            JsonArray detail = new JsonArray();
            for (JsonElement item : card.getAsJsonArray("items")) {
                detail.add(copy(item.getAsJsonObject(), "id", "product_name", "num"));
            }
            List<JsonObject> sales = new ArrayList<>();
            for (JsonObject sale : s.db.of("sales", req.merchantId())) {
                if (Db.str(card, "card_no").equals(Db.str(sale, "card_no")) && sale.getAsJsonArray("lines").size() > 0) {
                    sales.add(sale);
                }
            }
            // newest first: by time, then by id
            sales.sort((a, b) -> {
                int byTime = Db.str(b, "time").compareTo(Db.str(a, "time"));
                return byTime != 0 ? byTime : Integer.parseInt(Db.str(b, "id")) - Integer.parseInt(Db.str(a, "id"));
            });
            JsonArray groups = new JsonArray();
            for (JsonObject sale : sales) {
                JsonArray group = new JsonArray();
                for (JsonElement el : sale.getAsJsonArray("lines")) {
                    JsonObject line = el.getAsJsonObject();
                    JsonObject row = copy(line, "id", "product_name", "type", "num");
                    row.addProperty("sale_time", Db.str(sale, "time"));
                    row.addProperty("totalPrice", Db.money(Db.num(line, "price") * Db.num(line, "num")));
                    group.add(row);
                }
                groups.add(group);
            }
            JsonObject data = new JsonObject();
            data.add("card_info", info);
            data.add("card_detail", detail);
            data.add("sale_detail", groups);
            return data;
        });
        s.api("Card/cardRecharge", req -> {
            JsonObject card = own(s, "cards", req.get("id"), req);
            double recharge = amount(req.get("recharge"));
            double gift = amount(req.opt("gift", ""));
            double paid = amount(req.get("real_price"));
            List<JsonObject> posted = products(req);
            JsonArray lines = new JsonArray();
            lines.add(line("", "充值" + Db.money(recharge) + (gift > 0 ? " 送" + Db.money(gift) : ""), Db.money(paid), "1", "1"));
            JsonArray items = card.getAsJsonArray("items");
            for (JsonObject p : posted) {
                JsonObject item = null;
                for (JsonElement old : items) {
                    if (Db.str(p, "id").equals(Db.str(old.getAsJsonObject(), "id"))) {
                        item = old.getAsJsonObject();
                    }
                }
                int num = count(Db.str(p, "num"));
                int added = num - (item == null ? 0 : count(Db.str(item, "num")));
                if (item == null) {
                    items.add(item(s, p, "0"));
                    item = items.get(items.size() - 1).getAsJsonObject();
                }
                item.addProperty("num", String.valueOf(num));
                item.addProperty("total_num", String.valueOf(count(Db.str(item, "total_num")) + added));
                if (added != 0) {
                    lines.add(line(Db.str(p, "id"), Db.str(item, "product_name"), "0.00", String.valueOf(added), "0"));
                }
            }
            card.addProperty("recharge", Db.money(Db.num(card, "recharge") + recharge));
            card.addProperty("gift", Db.money(Db.num(card, "gift") + gift));
            card.addProperty("balance", Db.money(Db.num(card, "balance") + recharge + gift));
            sale(s, card, "recharge", paid, lines);
            return copy(card, "id", "balance");
        });
    }

    /** A row of the merchant's table by id, or a refusal. */
    private static JsonObject own(StubServer s, String table, String id, StubServer.Req req) throws StubServer.Fail {
        JsonObject row = s.db.byId(table, id);
        if (row == null || !req.merchantId().equals(Db.str(row, "merchant_id"))) {
            throw new StubServer.Fail(1, "card_types".equals(table) ? "没有这个套餐" : "没有这张会员卡");
        }
        return row;
    }

    /** The posted "product" param: a JSON array of {id, product_name, num}, counts checked. */
    private static List<JsonObject> products(StubServer.Req req) throws StubServer.Fail {
        List<JsonObject> list = new ArrayList<>();
        try {
            for (JsonElement el : JsonParser.parseString(req.opt("product", "[]")).getAsJsonArray()) {
                list.add(el.getAsJsonObject());
                count(Db.str(el.getAsJsonObject(), "num"));
            }
        } catch (RuntimeException e) {
            throw new StubServer.Fail(1, "项目数据不正确");
        }
        return list;
    }

    /** An amount; "" is 0. */
    private static double amount(String value) throws StubServer.Fail {
        try {
            double amount = value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
            if (amount < 0) {
                throw new NumberFormatException(value);
            }
            return amount;
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(1, "金额不正确：" + value);
        }
    }

    private static int count(String value) {
        int count = Integer.parseInt(value.trim());
        if (count < 0) {
            throw new NumberFormatException(value);
        }
        return count;
    }

    /** A card's item for a product of the price list, with num uses left. */
    private static JsonObject item(StubServer s, JsonObject product, String num) {
        JsonObject item = copy(product, "id", "product_name");
        item.addProperty("price", Db.str(s.db.byId("products", Db.str(product, "id")), "price"));
        item.addProperty("total_num", num);
        item.addProperty("sale_num", "0");
        item.addProperty("num", num);
        return item;
    }

    private static JsonObject line(String gid, String name, String price, String num, String type) {
        JsonObject line = new JsonObject();
        line.addProperty("gid", gid);
        line.addProperty("product_name", name);
        line.addProperty("price", price);
        line.addProperty("num", num);
        line.addProperty("type", type);
        return line;
    }

    /** A paid sale of the card: a card sold or recharged, total = what was received. */
    private static void sale(StubServer s, JsonObject card, String kind, double total, JsonArray lines) {
        JsonObject sale = new JsonObject();
        sale.addProperty("merchant_id", Db.str(card, "merchant_id"));
        sale.addProperty("time", Db.now());
        sale.addProperty("kind", kind);
        sale.addProperty("doc_type", "1");
        sale.addProperty("pay_type", "2");
        sale.addProperty("total", Db.money(total));
        sale.addProperty("car_no", Db.str(card, "car_no"));
        sale.addProperty("card_no", Db.str(card, "card_no"));
        sale.addProperty("customer_id", Db.str(card, "customer_id"));
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).getAsJsonObject().addProperty("id", String.valueOf(i + 1));
        }
        sale.add("lines", lines);
        String id = s.db.insert("sales", sale);
        sale.addProperty("doc_no", "HY" + Db.now().replaceAll("\\D", "") + id);
    }

    private static JsonObject copy(JsonObject from, String... fields) {
        JsonObject to = new JsonObject();
        for (String field : fields) {
            to.addProperty(field, Db.str(from, field));
        }
        return to;
    }
}
