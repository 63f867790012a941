// Stand-in for the app's backend server: device secret, config, home banners and news, static
// pages, articles, QA, version and feedback endpoints.
package stub.server;

import com.google.gson.JsonObject;

import static stub.server.StandInServer.json;
import static stub.server.StandInServer.ok;
import static stub.server.StandInServer.op;

final class StartApi {

    private StartApi() {
    }

    static void register(StandInServer s) {
        Store st = s.store;
        s.route("api/new_secret", false, r -> {
            String secret = Store.randomHex(16);
            st.deviceSecrets.put(r.get("uuid"), secret);
            JsonObject data = new JsonObject();
            data.addProperty("secret", secret);
            return ok("获取成功", data);
        });
        s.route("api/get_config", true, r -> {
            JsonObject data = st.config.deepCopy();
            JsonObject base = data.getAsJsonObject("base");
            base.addProperty("version", st.version);
            base.addProperty("apk_url", s.url() + "download/school.apk");
            return ok("获取成功", data);
        });
        s.route("api/get_banner_and_fast", true, r -> {
            JsonObject data = new JsonObject();
            data.add("banner", json(st.articles(st.banner)));
            data.add("fast", json(st.articles(st.fast)));
            return ok("获取成功", data);
        });
        for (String page : new String[]{"privacy_policy", "service_agreement", "ruralcommercial_agreement"}) {
            s.route("api/" + page, false, r -> {
                JsonObject data = new JsonObject();
                data.addProperty("content", st.pages.get(page));
                return ok("获取成功", data);
            });
        }
        s.route("api/get_article", true, r -> {
            Store.Article article = st.article(r.get("id"));
            if (article == null) throw new StandInServer.Fail(404, "文章不存在");
            JsonObject data = new JsonObject();
            data.add("fast", json(article));
            return ok("获取成功", data);
        });
        s.route("api/qa_list", true, r -> ok("获取成功", json(st.qa)));
        s.route("api/current_version", true, r -> {
            JsonObject data = new JsonObject();
            data.addProperty("vCode", st.version);
            return ok("获取成功", data);
        });
        s.route("api/update_version", false, r -> op(true, "ok"));
        s.route("api/feedback", true, r -> {
            if (r.get("content").isEmpty()) return op(false, "请填写反馈内容");
            st.feedback.add(new String[]{r.get("uuid"), r.get("content")});
            System.out.println("[stand-in] feedback from " + r.get("uuid") + ": " + r.get("content"));
            return op(true, "感谢您的反馈");
        });
    }
}
