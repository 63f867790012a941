// Stand-in for the app's backend server: message (notice) endpoints. notice_new answers each new
// message once; notice_his pages newest first by lineno (maxormin = the last lineno loaded, 0 =
// from the newest).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static stub.server.StandInServer.ok;
import static stub.server.StandInServer.op;

final class MessageApi {

    private MessageApi() {
    }

    private static JsonObject json(Store.Notice n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("lineno", n.lineno);
        o.addProperty("title", n.title);
        o.addProperty("content", n.content);
        o.addProperty("time", n.time);
        o.addProperty("read", n.read);
        return o;
    }

    private static List<Store.Notice> of(Store st, String sysId) {
        List<Store.Notice> list = new ArrayList<>();
        for (Store.Notice n : st.notices) if (n.sys_id.equals(sysId) && !n.deleted) list.add(n);
        list.sort((a, b) -> b.lineno - a.lineno);
        return list;
    }

    private static Store.Notice find(Store st, String sysId, String id) {
        for (Store.Notice n : of(st, sysId)) if (String.valueOf(n.id).equals(id)) return n;
        return null;
    }

    static void add(Store st, String sysId, String title, String content) {
        Store.Notice n = new Store.Notice();
        for (Store.Notice o : st.notices) {
            n.id = Math.max(n.id, o.id);
            if (o.sys_id.equals(sysId)) n.lineno = Math.max(n.lineno, o.lineno);
        }
        n.id++;
        n.lineno++;
        n.sys_id = sysId;
        n.title = title;
        n.content = content;
        n.time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        st.notices.add(n);
    }

    static void register(StandInServer s) {
        Store st = s.store;
        s.route("api/notice_new", true, r -> {
            JsonArray list = new JsonArray();
            for (Store.Notice n : of(st, s.member(r).sys_id)) {
                if (n.pushed) continue;
                n.pushed = true;
                list.add(json(n));
            }
            return ok("获取成功", list);
        });
        s.route("api/notice_his", true, r -> {
            int cursor;
            int size;
            try {
                cursor = Integer.parseInt(r.get("maxormin"));
                size = Integer.parseInt(r.get("pagesize"));
            } catch (NumberFormatException e) {
                cursor = 0;
                size = 10;
            }
            JsonArray records = new JsonArray();
            boolean more = false;
            for (Store.Notice n : of(st, s.member(r).sys_id)) {
                if (cursor > 0 && n.lineno >= cursor) continue;
                if (records.size() == size) {
                    more = true;
                    break;
                }
                records.add(json(n));
            }
            JsonObject data = new JsonObject();
            data.addProperty("more", more);
            data.add("records", records);
            return ok("获取成功", data);
        });
        s.route("api/read_notice", true, r -> {
            Store.Notice n = find(st, s.member(r).sys_id, r.get("id"));
            if (n == null) return op(false, "消息不存在");
            n.read = 1;
            return op(true, "已读");
        });
        s.route("api/del_notice", true, r -> {
            Store.Notice n = find(st, s.member(r).sys_id, r.get("id"));
            if (n == null) return op(false, "消息不存在");
            n.deleted = true;
            return op(true, "删除成功");
        });
    }
}
