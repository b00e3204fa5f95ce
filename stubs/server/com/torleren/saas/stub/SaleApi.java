package com.torleren.saas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The price list (products), the cashier's sales (kind "sk"), member-card sales and car-service orders
 * (kind "hy"), member lookup by mobile or plate, and the warehouse goods a car-service order can take.
 * A product line is counted off a card package (type "0") when it comes priced "0" and the card holds that
 * product; every other line is paid in money (type "1"): from the card balance in a member sale.
 */
class SaleApi {

    static void register(final StubServer s) {
        s.api("Sale/SelectProduct", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : s.db.of("products", req.merchantId())) {
                if (Db.str(p, "flag").equals(req.get("flag"))) {
                    list.add(item(Db.str(p, "id"), Db.str(p, "product_name"), Db.str(p, "price"), 1, Db.str(p, "img_status")));
                }
            }
            if (list.size() == 0) {
                throw new StubServer.Fail(3, "没有数据");
            }
            return list;
        });
        s.api("Sale/AddProduct", req -> {
            JsonObject p = new JsonObject();
            p.addProperty("merchant_id", req.merchantId());
            p.addProperty("product_name", name(req.get("product_name")));
            p.addProperty("price", price(req.get("dprice")));
            p.addProperty("img_status", req.opt("img_status", "0"));
            p.addProperty("flag", "1".equals(req.get("flag")) ? "1" : "0");
            s.db.insert("products", p);
            return p;
        });
        s.api("Sale/SaveProduct", req -> {
            JsonObject p = product(s.db, req);
            p.addProperty("product_name", name(req.get("fwname")));
            p.addProperty("price", price(req.get("dprice")));
            p.addProperty("img_status", req.opt("img_status", Db.str(p, "img_status")));
            return p;
        });
        s.api("Sale/DeleteProduct", req -> {
            s.db.table("products").remove(product(s.db, req));
            return null;
        });
        s.api("Store/getGoodsList", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject g : s.db.of("goods", req.merchantId())) {
                JsonObject item = item(Db.str(g, "id"), Db.str(g, "name"), Db.str(g, "sale_price"), 2, "0");
                item.addProperty("store", Db.str(g, "store"));
                list.add(item);
            }
            return list;
        });
        s.api("Sale/SkSale", req -> {
            String type = req.get("type");
            if (!"2".equals(type) && !"3".equals(type)) {
                throw new StubServer.Fail(1, "支付方式不正确");
            }
            JsonObject sale = "0".equals(req.get("doc_type")) ? order(s.db, req) : newSale(s.db, req, "sk", lines(req.get("product"), null));
            sale.addProperty("kind", "sk");
            sale.addProperty("doc_type", "1");
            sale.addProperty("pay_type", type);
            return sale;
        });
        s.api("Sale/GetuserCardInfo", req -> {
            JsonObject card = cardBy(s.db, req.merchantId(), "mobile", req.get("mobile"));
            if (card == null) {
                throw new StubServer.Fail(3, "没有该会员");
            }
            return member(card);
        });
        s.api("Sale/getUserInfo", req -> {
            String plate = req.get("car_no");
            JsonObject card = cardBy(s.db, req.merchantId(), "car_no", plate);
            if (card == null) {
                return new JsonArray();
            }
            JsonObject data = member(card);
            data.addProperty("car_id", Db.str(card, "id"));
            JsonArray visits = new JsonArray();
            for (JsonObject sale : sales(s.db, req.merchantId())) {
                if (plate.equals(Db.str(sale, "car_no")) || Db.str(card, "card_no").equals(Db.str(sale, "card_no"))) {
                    JsonObject visit = new JsonObject();
                    visit.addProperty("car_id", Db.str(card, "id"));
                    visit.addProperty("sale_time", Db.str(sale, "time"));
                    visit.addProperty("car_no", Db.str(sale, "car_no"));
                    visit.add("order_detail", orderLines(sale));
                    visits.add(visit);
                }
            }
            data.add("sale_detail", visits);
            return data;
        });
        s.api("Sale/HySale", req -> {
            JsonObject card = cardBy(s.db, req.merchantId(), "card_no", req.get("card_no"));
            if (card == null) {
                throw new StubServer.Fail(1, "没有这张会员卡");
            }
            if ("0".equals(req.get("doc_type"))) {
                JsonObject order = newSale(s.db, req, "hy", lines(req.get("product"), null));
                order.addProperty("doc_type", "0");
                order.addProperty("price_total", req.opt("price_total", ""));
                return order;
            }
            JsonArray lines = lines(req.get("product"), card);
            double money = 0;
            for (JsonElement line : lines) {
                money += "1".equals(Db.str(line.getAsJsonObject(), "type")) ? Db.num(line.getAsJsonObject(), "price") : 0;
            }
            double balance = Db.num(card, "balance");
            if (money > balance + 0.001) {
                throw new StubServer.Fail(1, "余额不足");
            }
            JsonObject sale = "0".equals(req.get("doc_no")) ? newSale(s.db, req, "hy", lines) : order(s.db, req);
            for (JsonElement line : lines) {
                JsonObject l = line.getAsJsonObject();
                JsonObject item = "0".equals(Db.str(l, "type")) ? cardItem(card, Db.str(l, "id")) : null;
                if (item != null) {
                    item.addProperty("num", String.valueOf((int) Db.num(item, "num") - 1));
                    item.addProperty("sale_num", String.valueOf((int) Db.num(item, "sale_num") + 1));
                }
            }
            card.addProperty("balance", Db.money(balance - money));
            sale.add("lines", lines);
            sale.addProperty("kind", "hy");
            sale.addProperty("doc_type", "1");
            sale.addProperty("pay_type", "");
            sale.addProperty("total", Db.money(money));
            sale.addProperty("card_no", Db.str(card, "card_no"));
            sale.addProperty("customer_id", Db.str(card, "customer_id"));
            return sale;
        });
        s.api("Sale/carPlate", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject sale : sales(s.db, req.merchantId())) {
                String plate = Db.str(sale, "car_no");
                if (!plate.isEmpty()) {
                    JsonObject order = new JsonObject();
                    order.addProperty("car_no", plate);
                    order.addProperty("sale_time", Db.str(sale, "time"));
                    order.addProperty("total_amt", Db.str(sale, "total"));
                    order.addProperty("doc_type", Db.str(sale, "doc_type"));
                    order.addProperty("doc_no", Db.str(sale, "doc_no"));
                    order.add("order_detail", orderLines(sale));
                    list.add(order);
                }
            }
            return list;
        });
    }

    /** A priced item as the app's CommOrProjectModel reads it; shop_type 1 a price-list product, 2 warehouse goods. */
    private static JsonObject item(String id, String name, String price, int shopType, String imgStatus) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("product_name", name);
        item.addProperty("price", price);
        item.addProperty("img_status", imgStatus);
        item.addProperty("shop_type", shopType);
        return item;
    }

    private static String name(String name) throws StubServer.Fail {
        if (name.trim().isEmpty()) {
            throw new StubServer.Fail(1, "名称不能为空");
        }
        return name.trim();
    }

    private static String price(String text) throws StubServer.Fail {
        try {
            double price = Double.parseDouble(text);
            if (price > 0) {
                return Db.money(price);
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new StubServer.Fail(1, "价格不正确");
    }

    private static JsonObject product(Db db, StubServer.Req req) throws StubServer.Fail {
        JsonObject p = db.byId("products", req.get("product_id"));
        if (p == null || !req.merchantId().equals(Db.str(p, "merchant_id"))) {
            throw new StubServer.Fail(1, "没有这个项目");
        }
        return p;
    }

    private static JsonObject cardBy(Db db, String merchantId, String field, String value) {
        for (JsonObject card : db.of("cards", merchantId)) {
            if (value.equals(Db.str(card, field))) {
                return card;
            }
        }
        return null;
    }

    private static JsonObject cardItem(JsonObject card, String productId) {
        if (card.has("items")) {
            for (JsonElement item : card.getAsJsonArray("items")) {
                if (productId.equals(Db.str(item.getAsJsonObject(), "id"))) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The card and its package items, as the member lookups answer them. */
    private static JsonObject member(JsonObject card) {
        JsonObject c = new JsonObject();
        for (String field : new String[]{"id", "card_no", "balance", "customer_id", "sex"}) {
            c.addProperty(field, Db.str(card, field));
        }
        JsonArray cards = new JsonArray();
        cards.add(c);
        JsonArray details = new JsonArray();
        if (card.has("items")) {
            for (JsonElement e : card.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("card_no", Db.str(card, "card_no"));
                details.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("card", cards);
        data.add("card_detail", details);
        return data;
    }

    /**
     * The posted product JSON as sale lines. With a card (a paid member sale) a line priced "0" is
     * counted off the card's package of that product, which must have a count left.
     */
    private static JsonArray lines(String product, JsonObject card) throws StubServer.Fail {
        JsonArray lines = new JsonArray();
        for (JsonElement e : JsonParser.parseString(product).getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            String price = Db.str(p, "product_price");
            boolean counted = card != null && Double.parseDouble(price) == 0;
            if (counted) {
                JsonObject item = cardItem(card, Db.str(p, "product_id"));
                if (item == null || Db.num(item, "num") < 1) {
                    throw new StubServer.Fail(1, "套餐次数不足：" + Db.str(p, "product_name"));
                }
            }
            JsonObject line = new JsonObject();
            line.addProperty("id", Db.str(p, "product_id"));
            line.addProperty("gid", "2".equals(Db.str(p, "shop_type")) ? Db.str(p, "product_id") : "");
            line.addProperty("shop_type", Db.str(p, "shop_type"));
            line.addProperty("product_name", Db.str(p, "product_name"));
            line.addProperty("price", Db.money(Double.parseDouble(price)));
            line.addProperty("num", "1");
            line.addProperty("type", counted ? "0" : "1");
            lines.add(line);
        }
        if (lines.size() == 0) {
            throw new StubServer.Fail(1, "没有商品");
        }
        return lines;
    }

    /** A new sale of the kind with these lines, totalled, under a new doc_no. */
    private static JsonObject newSale(Db db, StubServer.Req req, String kind, JsonArray lines) {
        JsonObject sale = new JsonObject();
        sale.addProperty("merchant_id", req.merchantId());
        sale.addProperty("time", Db.now());
        sale.addProperty("kind", kind);
        sale.addProperty("doc_type", "1");
        sale.addProperty("pay_type", "");
        double total = 0;
        for (JsonElement line : lines) {
            total += Db.num(line.getAsJsonObject(), "price");
        }
        sale.addProperty("total", Db.money(total));
        sale.addProperty("car_no", "0".equals(req.opt("car_no", "0")) ? "" : req.opt("car_no", ""));
        sale.addProperty("card_no", req.opt("card_no", ""));
        sale.addProperty("customer_id", req.opt("customer_id", ""));
        sale.add("lines", lines);
        String id = db.insert("sales", sale);
        sale.addProperty("doc_no", kind.toUpperCase() + Db.now().replaceAll("\\D", "").substring(0, 8) + String.format("%05d", Integer.parseInt(id)));
        return sale;
    }

    /** The unpaid order the call names by doc_no. */
    private static JsonObject order(Db db, StubServer.Req req) throws StubServer.Fail {
        for (JsonObject sale : db.of("sales", req.merchantId())) {
            if (req.get("doc_no").equals(Db.str(sale, "doc_no")) && "0".equals(Db.str(sale, "doc_type"))) {
                return sale;
            }
        }
        throw new StubServer.Fail(1, "订单不存在或已付款");
    }

    /** The merchant's cash, card and member sales, newest first. */
    private static List<JsonObject> sales(Db db, String merchantId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject sale : db.of("sales", merchantId)) {
            if ("sk".equals(Db.str(sale, "kind")) || "hy".equals(Db.str(sale, "kind"))) {
                list.add(sale);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** A sale's lines as the order screens read them. */
    private static JsonArray orderLines(JsonObject sale) {
        JsonArray list = new JsonArray();
        for (JsonElement e : sale.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            line.addProperty("sale_time", Db.str(sale, "time"));
            line.addProperty("totalPrice", Db.str(line, "price"));
            list.add(line);
        }
        return list;
    }
}
