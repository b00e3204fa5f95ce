package com.torleren.saas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The warehouse: goods looked up by barcode, created, stocked in, out and counted. Each stock
 * document is a sales row of kind "in", "out" or "check" whose lines are the goods it moved
 * (gid, product_name, price, num); it changes the goods' store as it is saved.
 */
class StoreApi {

    static void register(final StubServer s) {
        final Db db = s.db;
        s.api("Store/getInGoodInfo", req -> {
            JsonObject good = good(db, req, req.get("barcode"));
            JsonObject data = good == null ? new JsonObject() : info(good);
            data.addProperty("isset", good == null ? "0" : "1");
            return data;
        });
        s.api("Store/getOutGoodInfo", req -> {
            JsonObject good = good(db, req, req.get("barcode"));
            if (good == null) {
                throw new StubServer.Fail(1, "没有该商品");
            }
            return info(good);
        });
        s.api("Store/insertStore", req -> {
            if (good(db, req, req.get("barcode")) != null) {
                throw new StubServer.Fail(1, "该条码的商品已存在");
            }
            JsonObject good = new JsonObject();
            good.addProperty("merchant_id", req.merchantId());
            good.addProperty("barcode", req.get("barcode"));
            good.addProperty("name", req.get("name"));
            good.addProperty("format", req.get("format"));
            good.addProperty("store", "0");
            good.addProperty("input_price", "0");
            good.addProperty("sale_price", "0");
            JsonObject data = new JsonObject();
            data.addProperty("good_id", db.insert("goods", good));
            return data;
        });
        s.api("Store/inGoodsStore", req -> {
            JsonObject doc = document(db, req, "in", req.get("good"), "input_price");
            double total = 0;
            for (JsonElement line : doc.getAsJsonArray("lines")) {
                total += Db.num(line.getAsJsonObject(), "price") * Db.num(line.getAsJsonObject(), "num");
            }
            doc.addProperty("total", Db.money(total));
            return null;
        });
        s.api("Store/outputStore", req -> {
            JsonObject doc = document(db, req, "out", req.get("data"), "price");
            doc.addProperty("total", Db.money(Double.parseDouble(req.get("doc_price"))));
            return null;
        });
        s.api("Store/resetStore", req -> {
            document(db, req, "check", req.get("data"), null);
            return null;
        });
        s.api("Store/getDocketList", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject doc : documents(db, req)) {
                JsonObject docket = new JsonObject();
                docket.addProperty("doc_no", Db.str(doc, "doc_no"));
                docket.addProperty("doc_time", Db.str(doc, "time"));
                list.add(docket);
            }
            return list;
        });
        s.api("Store/searchGoodLog", req -> {
            String name = req.get("good_name");
            JsonArray list = new JsonArray();
            for (JsonObject doc : documents(db, req)) {
                for (JsonElement el : doc.getAsJsonArray("lines")) {
                    JsonObject line = el.getAsJsonObject();
                    if (Db.str(line, "product_name").contains(name)) {
                        JsonObject found = row(db, doc, line);
                        found.addProperty("store", Db.str(db.byId("goods", Db.str(line, "gid")), "store"));
                        found.addProperty("doc_time", Db.str(doc, "time"));
                        found.addProperty("doc_no", Db.str(doc, "doc_no"));
                        found.addProperty("good_id", Db.str(line, "gid"));
                        list.add(found);
                    }
                }
            }
            return list;
        });
        s.api("Store/getStoreList", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject doc : documents(db, req)) {
                if (Db.str(doc, "doc_no").equals(req.get("doc_no"))) {
                    for (JsonElement line : doc.getAsJsonArray("lines")) {
                        list.add(row(db, doc, line.getAsJsonObject()));
                    }
                }
            }
            int num = Integer.parseInt(req.opt("num", "10"));
            int from = Math.min(list.size(), (Integer.parseInt(req.opt("page", "1")) - 1) * num);
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(list.size(), from + num); i++) {
                page.add(list.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("list", page);
            return data;
        });
        s.api("Store/getNowStore", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject good : db.of("goods", req.merchantId())) {
                JsonObject now = new JsonObject();
                now.addProperty("name", Db.str(good, "name"));
                now.addProperty("now_store", Db.str(good, "store"));
                list.add(now);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
    }

    private static JsonObject good(Db db, StubServer.Req req, String barcode) {
        for (JsonObject good : db.of("goods", req.merchantId())) {
            if (Db.str(good, "barcode").equals(barcode)) {
                return good;
            }
        }
        return null;
    }

    private static JsonObject info(JsonObject good) {
        JsonObject info = new JsonObject();
        info.addProperty("good_id", Db.str(good, "id"));
        info.addProperty("barcode", Db.str(good, "barcode"));
        info.addProperty("name", Db.str(good, "name"));
        info.addProperty("format", Db.str(good, "format"));
        info.addProperty("now_store", Db.str(good, "store"));
        return info;
    }

    /**
     * Saves a stock document from the posted lines (good_id, num and the price under priceKey) and
     * moves the stock: "in" adds num and takes the input price, "out" takes num away, "check" sets
     * the counted num.
     */
    private static JsonObject document(Db db, StubServer.Req req, String kind, String posted, String priceKey)
            throws StubServer.Fail {
        JsonArray lines = new JsonArray();
        for (JsonElement el : JsonParser.parseString(posted).getAsJsonArray()) {
            JsonObject item = el.getAsJsonObject();
            JsonObject good = db.byId("goods", Db.str(item, "good_id"));
            if (good == null || !Db.str(good, "merchant_id").equals(req.merchantId())) {
                throw new StubServer.Fail(1, "没有该商品");
            }
            int num = Integer.parseInt(Db.str(item, "num"));
            int store = (int) Db.num(good, "store");
            good.addProperty("store", String.valueOf("in".equals(kind) ? store + num : "out".equals(kind) ? store - num : num));
            if ("in".equals(kind)) {
                good.addProperty("input_price", Db.str(item, priceKey));
            }
            JsonObject line = new JsonObject();
            line.addProperty("id", String.valueOf(lines.size() + 1));
            line.addProperty("gid", Db.str(good, "id"));
            line.addProperty("product_name", Db.str(good, "name"));
            line.addProperty("price", priceKey == null ? "0" : Db.str(item, priceKey));
            line.addProperty("num", String.valueOf(num));
            lines.add(line);
        }
        JsonObject doc = new JsonObject();
        doc.addProperty("merchant_id", req.merchantId());
        doc.addProperty("doc_no", req.get("doc_no"));
        doc.addProperty("time", Db.now());
        doc.addProperty("kind", kind);
        doc.addProperty("doc_type", "1");
        doc.add("lines", lines);
        db.insert("sales", doc);
        return doc;
    }

    /** The merchant's stock-in ("action" 1) or stock-out (2) documents, newest first. */
    private static List<JsonObject> documents(Db db, StubServer.Req req) throws StubServer.Fail {
        String kind = "1".equals(req.get("action")) ? "in" : "out";
        List<JsonObject> docs = new ArrayList<>();
        for (JsonObject doc : db.of("sales", req.merchantId())) {
            if (kind.equals(Db.str(doc, "kind"))) {
                docs.add(doc);
            }
        }
        Collections.reverse(docs);
        return docs;
    }

    /** A goods line of a document as the lists show it: the price it moved at, and num as store. */
    private static JsonObject row(Db db, JsonObject doc, JsonObject line) {
        JsonObject good = db.byId("goods", Db.str(line, "gid"));
        boolean in = "in".equals(Db.str(doc, "kind"));
        JsonObject row = new JsonObject();
        row.addProperty("name", Db.str(line, "product_name"));
        row.addProperty("input_price", in ? Db.str(line, "price") : Db.str(good, "input_price"));
        row.addProperty("sale_price", in ? Db.str(good, "sale_price") : Db.str(line, "price"));
        row.addProperty("store", Db.str(line, "num"));
        return row;
    }
}
