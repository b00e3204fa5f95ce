package com.torleren.saas.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's ledger (Finance/getOrderData) and a month's counts (Finance/financeCount), both computed
 * from the sales table. A ledger entry is the DetailedModel that FinanceAdapter and BillInfoFragment read:
 * <ul>
 * <li>type: "1" 开单 for a paid "sk" (cash/card sale) or "hy" (member sale or car-service order) row; "2" 售出 for
 * "card" (a card sold); "4" 续费 for "recharge"; "3" 进货 for the warehouse's "in" documents, the only expense
 * (FinanceActivity's filter: "3" expense, the rest income), whatever their doc_type. Unpaid sales (doc_type "0")
 * and the "out"/"check" documents carry no money and stay out.</li>
 * <li>payType as BillInfoFragment names it: "1" 现金, "2" 刷卡, "3" 会员支付. The sale's pay_type is MoneyDialog's
 * ("2" cash, "3" bank card); a "hy" row with neither was paid from the member card; anything else is cash.</li>
 * <li>money = the row's total; time its time; data = its lines {name, num, flag = the line's type};
 * cardNo = its card_no; cardName = that card's holder (customer_name, "" when none or no card: the screens show
 * ----); cardNum = that card's kind (card_name).</li>
 * </ul>
 * A month's counts: turnover = the income entries' money (开单 + 售出 + 续费), earnings = turnover less the
 * stock-in money; saleData = the 开单 lines paid in money, summed by name (price × num; a line without num
 * counts once), totalsaleMoney = the 开单 entries' money; workOffData = the cards sold summed by their
 * card_name ("会员卡" when the card is unknown) and the recharges as one "会员卡续费" row, totalworkOffMoney = their sum.
 */
class FinanceApi {

    static void register(final StubServer s) {
        s.api("Finance/getOrderData", req -> {
            List<JsonObject> all = ledger(s.db, req.merchantId());
            int rows = Integer.parseInt(req.opt("rows", "10"));
            int from = (Integer.parseInt(req.opt("page", "1")) - 1) * rows;
            JsonArray page = new JsonArray();
            for (int i = Math.max(from, 0); i < all.size() && i < from + rows; i++) {
                JsonObject entry = all.get(i).deepCopy();
                entry.remove("id");
                entry.remove("lines");
                page.add(entry);
            }
            return page;
        });
        s.api("Finance/financeCount", req -> {
            YearMonth month;
            try {
                month = YearMonth.parse(req.get("date"));
            } catch (DateTimeParseException e) {
                throw new StubServer.Fail(1, "日期不对");
            }
            List<JsonObject> all = ledger(s.db, req.merchantId());
            Map<String, Double> sale = new LinkedHashMap<>();
            Map<String, Double> workOff = new LinkedHashMap<>();
            double saleMoney = 0, workOffMoney = 0;
            for (JsonObject entry : all) {
                if (!Db.str(entry, "time").startsWith(month.toString())) {
                    continue;
                }
                double money = Db.num(entry, "money");
                switch (Db.str(entry, "type")) {
                    case "1":
                        saleMoney += money;
                        for (JsonElement line : entry.getAsJsonArray("lines")) {
                            JsonObject l = line.getAsJsonObject();
                            if (!"0".equals(Db.str(l, "type"))) {
                                add(sale, Db.str(l, "product_name"), Db.num(l, "price") * (Db.str(l, "num").isEmpty() ? 1 : Db.num(l, "num")));
                            }
                        }
                        break;
                    case "2":
                        workOffMoney += money;
                        add(workOff, Db.str(entry, "cardNum").isEmpty() ? "会员卡" : Db.str(entry, "cardNum"), money);
                        break;
                    case "4":
                        workOffMoney += money;
                        add(workOff, "会员卡续费", money);
                        break;
                    default:
                        break;
                }
            }
            String last = month.minusMonths(1).toString();
            JsonObject count = new JsonObject();
            count.addProperty("thisMonthTurnover", Db.money(sum(all, month.toString(), false)));
            count.addProperty("thisMonthEarnings", Db.money(sum(all, month.toString(), false) - sum(all, month.toString(), true)));
            count.addProperty("lastMonthTurnover", Db.money(sum(all, last, false)));
            count.addProperty("lastMonthEarnings", Db.money(sum(all, last, false) - sum(all, last, true)));
            count.addProperty("totalsaleMoney", Db.money(saleMoney));
            count.addProperty("totalworkOffMoney", Db.money(workOffMoney));
            count.add("saleData", nameMoney(sale));
            count.add("workOffData", nameMoney(workOff));
            return count;
        });
    }

    /** The merchant's ledger entries, newest first (by time, then by the later row). Each keeps its row's lines under "lines" for the counts. */
    private static List<JsonObject> ledger(Db db, String merchantId) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject sale : db.of("sales", merchantId)) {
            String kind = Db.str(sale, "kind");
            String type = "sk".equals(kind) || "hy".equals(kind) ? "1" : "card".equals(kind) ? "2"
                    : "recharge".equals(kind) ? "4" : "in".equals(kind) ? "3" : null;
            if (type == null || !"3".equals(type) && "0".equals(Db.str(sale, "doc_type"))) {
                continue;
            }
            String payType = Db.str(sale, "pay_type");
            JsonObject card = db.find("cards", "card_no", Db.str(sale, "card_no"));
            JsonObject entry = new JsonObject();
            entry.addProperty("id", Db.str(sale, "id"));
            entry.addProperty("time", Db.str(sale, "time"));
            entry.addProperty("money", Db.money(Db.num(sale, "total")));
            entry.addProperty("type", type);
            entry.addProperty("payType", "2".equals(payType) ? "1" : "3".equals(payType) ? "2" : "hy".equals(kind) ? "3" : "1");
            entry.addProperty("cardNo", Db.str(sale, "card_no"));
            entry.addProperty("cardName", Db.str(card, "customer_name"));
            entry.addProperty("cardNum", Db.str(card, "card_name"));
            JsonArray lines = sale.has("lines") ? sale.getAsJsonArray("lines") : new JsonArray();
            JsonArray data = new JsonArray();
            for (JsonElement line : lines) {
                JsonObject info = new JsonObject();
                info.addProperty("name", Db.str(line.getAsJsonObject(), "product_name"));
                info.addProperty("num", Db.str(line.getAsJsonObject(), "num"));
                info.addProperty("flag", Db.str(line.getAsJsonObject(), "type"));
                data.add(info);
            }
            entry.add("data", data);
            entry.add("lines", lines);
            entries.add(entry);
        }
        entries.sort((a, b) -> {
            int byTime = Db.str(b, "time").compareTo(Db.str(a, "time"));
            return byTime != 0 ? byTime : Integer.parseInt(Db.str(b, "id")) - Integer.parseInt(Db.str(a, "id"));
        });
        return entries;
    }

    /** The month's income (expense false) or stock-in money (expense true). */
    private static double sum(List<JsonObject> entries, String month, boolean expense) {
        double sum = 0;
        for (JsonObject entry : entries) {
            if (Db.str(entry, "time").startsWith(month) && expense == "3".equals(Db.str(entry, "type"))) {
                sum += Db.num(entry, "money");
            }
        }
        return sum;
    }

    private static void add(Map<String, Double> sums, String name, double money) {
        sums.put(name, sums.containsKey(name) ? sums.get(name) + money : money);
    }

    private static JsonArray nameMoney(Map<String, Double> sums) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Double> sum : sums.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("name", sum.getKey());
            row.addProperty("money", Db.money(sum.getValue()));
            list.add(row);
        }
        return list;
    }
}
