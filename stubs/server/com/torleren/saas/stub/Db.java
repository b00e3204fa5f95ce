package com.torleren.saas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The stub server's state: named tables of JSON rows, seeded from seed.json. Rows keep every value
 * as a string, as the app reads them. The tables that more than one part of the server uses:
 * <ul>
 * <li>operators {username, password (MD5), mobile, type, merchant_id}</li>
 * <li>merchants {id, shop_name, city_id, area_id, address, tel}; cities {id, name, areas [{id, name}]}</li>
 * <li>products {id, merchant_id, product_name, price, img_status, flag ("0" project, "1" goods)}</li>
 * <li>goods {id, merchant_id, barcode, name, format, store, input_price, sale_price}: the warehouse's goods and stock;
 * their ids and the products' come from one sequence, as the app takes them as unique across both</li>
 * <li>card_types {id, merchant_id, type_name, value_price, sale_price, recharge, gift, product [{id, product_name, num}]}</li>
 * <li>cards {id, merchant_id, card_no, vice_card_no, customer_id, customer_name, sex, mobile, car_no, card_type_id,
 * card_name, balance, recharge, gift, create_time, items [{id (product id), product_name, price, total_num, sale_num, num (left)}]}</li>
 * <li>sales {id, merchant_id, doc_no, time, kind, doc_type ("0" unpaid, "1" paid), pay_type, total, price_total (an unpaid
 * order's total as posted), car_no, card_no, customer_id,
 * lines [{id, gid, shop_type, product_name, price, num, type ("0" counted off a card package, "1" paid in money)}]}:
 * kind "sk" a cash or card sale, "hy" a member-card sale or car-service order, "card" a card sold, "recharge" a card
 * recharged, "in"/"out"/"check" a stock document (lines of goods)</li>
 * </ul>
 */
public class Db {
    private final JsonObject tables;

    private Db(JsonObject tables) {
        this.tables = tables;
    }

    static Db seeded() {
        return new Db(JsonParser.parseReader(new InputStreamReader(
                Db.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** A table; made empty on first use. */
    public JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** The rows of a table that belong to a merchant. */
    public List<JsonObject> of(String table, String merchantId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            if (merchantId.equals(str(row.getAsJsonObject(), "merchant_id"))) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The first row whose field has the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            if (value != null && value.equals(str(row.getAsJsonObject(), field))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject byId(String table, String id) {
        return find(table, "id", id);
    }

    /** Adds a row under the next free numeric id, which it returns; products and goods share one sequence. */
    public String insert(String table, JsonObject row) {
        boolean shared = table.equals("products") || table.equals("goods");
        int max = 0;
        for (String name : shared ? new String[] {"products", "goods"} : new String[] {table}) {
            for (JsonElement old : table(name)) {
                max = Math.max(max, Integer.parseInt(str(old.getAsJsonObject(), "id")));
            }
        }
        String id = String.valueOf(max + 1);
        row.addProperty("id", id);
        table(table).add(row);
        return id;
    }

    /** A field as a string, "" when absent. */
    public static String str(JsonObject row, String field) {
        JsonElement value = row == null ? null : row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A field as a number, 0 when absent or empty. */
    public static double num(JsonObject row, String field) {
        String value = str(row, field);
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    /** An amount as the app shows it: two decimals. */
    public static String money(double value) {
        return String.format("%.2f", value);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
