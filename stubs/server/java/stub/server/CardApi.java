// Stand-in for the app's backend server: card, query, recharge, PSBC payment and contract
// endpoints. The banks are billing services: their pages answer unpaid, and the ruralcommercial
// debit answers unpaid unless a test sets StandInServer.bankPaid.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import static stub.server.StandInServer.json;
import static stub.server.StandInServer.ok;
import static stub.server.StandInServer.op;

final class CardApi {

    private CardApi() {
    }

    private static String text(Store.Card c) {
        return c.lost ? "挂失" : "正常";
    }

    /** The member's bound card with this number, or a refusal (code 200 gives state 0). */
    private static Store.Card mine(Store st, Store.Member m, String cardId, int code) {
        Store.Card c = st.card(m.school_id, cardId);
        if (c == null || !m.regist_id.equals(c.regist_id)) throw new StandInServer.Fail(code, "请先绑定校园卡");
        return c;
    }

    /** A card of the member's school that is free or already the member's, or a refusal. */
    private static Store.Card bindable(Store st, Store.Member m, String cardId) {
        Store.Card c = st.card(m.school_id, cardId);
        if (c == null) throw new StandInServer.Fail(200, "卡号不存在");
        if (!c.regist_id.isEmpty() && !c.regist_id.equals(m.regist_id)) throw new StandInServer.Fail(200, "该卡已被他人绑定");
        return c;
    }

    private static void bind(Store st, Store.Member m, Store.Card c) {
        boolean hasMain = false;
        for (Store.Card o : st.cards(m)) hasMain |= o.def == 1 && o != c;
        c.regist_id = m.regist_id;
        c.def = hasMain ? 0 : 1;
    }

    /** One page by offset: {more, records}, newest first. */
    private static <T> JsonObject page(List<T> rows, Function<T, String> time, StandInServer.Req r) {
        List<T> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing(time).reversed());
        int from = Math.max(0, parse(r.get("maxormin"), 0));
        int size = Math.max(1, parse(r.get("pagesize"), 10));
        JsonObject data = new JsonObject();
        data.addProperty("more", from + size < sorted.size());
        data.add("records", json(sorted.subList(Math.min(from, sorted.size()), Math.min(from + size, sorted.size()))));
        return data;
    }

    private static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    static void register(StandInServer s) {
        Store st = s.store;
        s.route("api/get_cardinfo", true, r -> {
            Store.Member m = s.member(r);
            Store.Card main = null;
            for (Store.Card c : st.cards(m)) if (main == null || c.def == 1) main = c;
            JsonObject data = new JsonObject();
            data.addProperty("card_id", main == null ? "" : main.card_id);
            data.addProperty("user_name", m.user_name);
            data.addProperty("regist_id", m.regist_id);
            data.addProperty("text", main == null ? "未绑定" : text(main));
            return ok("获取成功", data);
        });
        s.route("api/get_cardlist", true, r -> {
            JsonArray list = new JsonArray();
            for (Store.Card c : st.cards(s.member(r))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.card_id);
                o.addProperty("text", text(c));
                o.addProperty("def", c.def);
                list.add(o);
            }
            return ok("获取成功", list);
        });
        s.route("api/set_default", true, r -> {
            Store.Member m = s.member(r);
            Store.Card main = mine(st, m, r.get("card_id"), 200);
            for (Store.Card c : st.cards(m)) c.def = c == main ? 1 : 0;
            return op(true, "已设为主卡");
        });
        s.route("api/reg_card", true, r -> {
            Store.Member m = s.member(r);
            Store.Card c = bindable(st, m, r.get("card_id"));
            if (m.regist_id.equals(c.regist_id)) return op(false, "该卡已绑定");
            return c.pwd.isEmpty() ? ok("请设置卡密码", StandInServer.state(1)) : ok("请输入卡密码", StandInServer.state(2));
        });
        s.route("api/set_cardpwd", true, r -> {
            Store.Member m = s.member(r);
            Store.Card c = bindable(st, m, r.get("card_id"));
            if (!c.pwd.isEmpty()) return op(false, "该卡已设置密码");
            if (r.get("new_pwd").isEmpty()) return op(false, "请输入卡密码");
            c.pwd = r.get("new_pwd");
            bind(st, m, c);
            return op(true, "绑定成功");
        });
        s.route("api/verify_cardpwd", true, r -> {
            Store.Member m = s.member(r);
            Store.Card c = bindable(st, m, r.get("card_id"));
            if (c.pwd.isEmpty() || !c.pwd.equals(r.get("pwd"))) return op(false, "卡密码错误");
            bind(st, m, c);
            return op(true, "绑定成功");
        });
        s.route("api/chg_cardpwd", true, r -> {
            Store.Card c = mine(st, s.member(r), r.get("card_id"), 200);
            if (!c.pwd.equals(r.get("old_pwd"))) return op(false, "原卡密码错误");
            if (r.get("new_pwd").isEmpty()) return op(false, "请输入新卡密码");
            c.pwd = r.get("new_pwd");
            return op(true, "卡密码已修改");
        });
        s.route("api/card_loss", true, r -> {
            Store.Card c = mine(st, s.member(r), r.get("card_id"), 200);
            if (!c.pwd.equals(r.get("pwd"))) return op(false, "卡密码错误");
            if (c.lost) return op(false, "该卡已挂失");
            c.lost = true;
            return op(true, "挂失成功");
        });
        s.route("api/card_recovery", true, r -> {
            Store.Card c = mine(st, s.member(r), r.get("card_id"), 200);
            if (!c.pwd.equals(r.get("pwd"))) return op(false, "卡密码错误");
            if (!c.lost) return op(false, "该卡未挂失");
            c.lost = false;
            return op(true, "解挂成功");
        });
        s.route("api/get_cardbal", true, r -> {
            Store.Card c = mine(st, s.member(r), r.get("card_id"), 400);
            JsonObject data = StandInServer.state(1);
            data.addProperty("balance", BigDecimal.valueOf(c.balance).setScale(2, RoundingMode.HALF_UP));
            return ok("查询成功", data);
        });
        s.route("api/get_rchgdet", true, r -> {
            Store.Card c = mine(st, s.member(r), r.get("card_id"), 400);
            List<Store.Record> rows = new ArrayList<>();
            for (Store.Record x : c.records) if (r.get("state").isEmpty() || r.get("state").equals(x.state)) rows.add(x);
            return ok("查询成功", page(rows, x -> x.pay_time, r));
        });
        s.route("api/get_transdet", true, r -> {
            Store.Card c = mine(st, s.member(r), r.get("card_id"), 400);
            String month = r.get("date").length() >= 6 ? r.get("date").substring(0, 4) + "-" + r.get("date").substring(4, 6) : "";
            List<Store.Trans> rows = new ArrayList<>();
            for (Store.Trans x : c.trans) if (x.time.startsWith(month)) rows.add(x);
            return ok("查询成功", page(rows, x -> x.time, r));
        });
        s.route("api/recharge", true, r -> {
            Store.Member m = s.member(r);
            Store.Card c = mine(st, m, r.get("card_id"), 200);
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.get("orderamount"));
            } catch (NumberFormatException e) {
                return op(false, "请输入正确的充值金额");
            }
            if (amount.signum() <= 0) return op(false, "请输入正确的充值金额");
            Store.Order order = new Store.Order();
            order.id = "P" + now("yyyyMMddHHmmss") + (++st.counter);
            order.channel = r.get("channel");
            order.card_id = c.card_id;
            order.amount = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
            JsonObject data = StandInServer.state(1);
            switch (order.channel) {
                case "agricultural": // the web page and the bank app alike: the app reads TOKEN from the URL
                    data.addProperty("url", s.url() + "pay/abc?TOKEN=" + order.id);
                    break;
                case "ccbpay":
                    data.addProperty("url", s.url() + "pay/ccb?order=" + order.id);
                    break;
                case "ruralcommercial":
                    if (m.contract == null) return op(false, "您尚未签约农商行代扣，请先签约");
                    if (!m.pay_pwd.equals(r.get("pwd"))) return op(false, "支付密码错误");
                    if (!StandInServer.bankPaid) return op(false, "银行扣款未成功：未支付");
                    Store.Record rec = new Store.Record();
                    rec.quota = order.amount;
                    rec.pay_time = now("yyyy-MM-dd HH:mm:ss");
                    rec.serial = order.id;
                    rec.state = "0";
                    rec.channel = order.channel;
                    rec.remark = r.get("remark");
                    c.records.add(rec);
                    return op(true, "充值成功");
                default:
                    return op(false, "不支持的支付渠道");
            }
            st.orders.put(order.id, order);
            return ok("订单已创建", data);
        });
        s.route("api/psbcpay2", true, r -> {
            s.member(r);
            Store.Order order = new Store.Order();
            order.id = "Q" + now("yyyyMMddHHmmss") + (++st.counter);
            order.channel = "psbcpay2";
            st.orders.put(order.id, order);
            JsonObject data = StandInServer.state(1);
            data.addProperty("req", "req=" + order.id); // the form body the app posts to url
            data.addProperty("url", s.url() + "pay/psbc");
            return ok("获取成功", data);
        });
        s.route("api/rcb_contract_req", true, r -> {
            Store.Member m = s.member(r);
            if (r.get("name").isEmpty() || r.get("id").isEmpty() || r.get("account").isEmpty()) return op(false, "请填写完整的签约信息");
            if (r.get("type").equals("0")) {
                if (m.contract != null) return op(false, "您已签约");
                m.contract = new Store.Contract();
                m.contract.name = r.get("name");
                m.contract.id = r.get("id");
                m.contract.account = r.get("account");
                return op(true, "签约成功");
            }
            if (!r.get("type").equals("1")) return op(false, "请求类型错误");
            if (m.contract == null) return op(false, "您尚未签约");
            if (!m.contract.id.equals(r.get("id")) || !m.contract.account.equals(r.get("account"))) return op(false, "信息与签约信息不符");
            m.contract = null;
            return op(true, "解约成功");
        });
    }
}
