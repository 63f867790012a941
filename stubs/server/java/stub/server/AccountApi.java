// Stand-in for the app's backend server: schools, SMS codes (printed to the log, the stand-in for
// the SMS gateway), register, login and logout, passwords, member info and mobile endpoints.
package stub.server;

import com.google.gson.JsonObject;

import static stub.server.StandInServer.json;
import static stub.server.StandInServer.ok;
import static stub.server.StandInServer.op;

final class AccountApi {

    private AccountApi() {
    }

    /** Checks and uses up the code sent to mobile for type. */
    private static boolean code(Store st, String mobile, String type, String code) {
        String key = mobile + "|" + type;
        if (code.isEmpty() || !code.equals(st.codes.get(key))) return false;
        st.codes.remove(key);
        return true;
    }

    private static boolean mobileTaken(Store st, String mobile) {
        for (Store.Member m : st.members) if (m.mobile.equals(mobile)) return true;
        return false;
    }

    static void register(StandInServer s) {
        Store st = s.store;
        s.route("api/get_schoolinfo", true, r -> ok("获取成功", json(st.schools)));
        s.route("api/get_vcode", true, r -> {
            String mobile = r.get("mobile"), type = r.get("type");
            if (!mobile.matches("1\\d{10}")) return op(false, "请输入正确的手机号");
            if (!type.matches("regist|forget|verify_mobile|modify_mobile")) return op(false, "验证码类型错误");
            if (type.equals("forget") && !mobileTaken(st, mobile)) return op(false, "该手机号未注册");
            if (type.equals("modify_mobile") && mobileTaken(st, mobile)) return op(false, "该手机号已被使用");
            String code = Store.randomDigits(6);
            st.codes.put(mobile + "|" + type, code);
            System.out.println("SMS to " + mobile + ": code " + code + " (type " + type + ")");
            return op(true, "验证码已发送");
        });
        s.route("api/regist", true, r -> {
            Store.School school = st.school(r.get("school_id"));
            if (school == null) return op(false, "请选择学校");
            if (r.get("regist_id").isEmpty()) return op(false, "请输入编号");
            if (!r.get("sex").matches("男|女")) return op(false, "请选择性别");
            if (r.get("user_pwd").isEmpty()) return op(false, "请输入密码");
            if (st.member(school.school_id, r.get("regist_id")) != null) return op(false, "该编号已注册");
            if (!code(st, r.get("mobile"), "regist", r.get("verify_code"))) return op(false, "验证码错误");
            Store.Member m = new Store.Member();
            int max = 0;
            for (Store.Member o : st.members) max = Math.max(max, Integer.parseInt(o.sys_id));
            m.sys_id = String.valueOf(max + 1);
            m.school_id = school.school_id;
            m.regist_id = r.get("regist_id");
            m.user_name = r.get("user_name");
            m.sex = r.get("sex");
            m.id = r.get("id");
            m.mobile = r.get("mobile");
            m.pwd = r.get("user_pwd");
            m.pay_pwd = m.pwd; // a new member's pay password starts as the login password
            m.avatar = "";
            st.members.add(m);
            return op(true, "注册成功");
        });
        s.route("api/logon", true, r -> {
            Store.Member m = st.member(r.get("school_id"), r.get("regist_id"));
            if (m == null) return op(false, "账号不存在");
            if (!m.pwd.equals(r.get("user_pwd"))) return op(false, "密码错误");
            String secret = Store.randomHex(16);
            st.sessions.put(secret, m.sys_id);
            JsonObject data = StandInServer.state(1);
            data.addProperty("sys_id", m.sys_id);
            data.addProperty("secret", secret);
            return ok("登录成功", data);
        });
        s.route("api/logout", true, r -> {
            s.member(r);
            st.sessions.remove(r.secret);
            return op(true, "已退出登录");
        });
        s.route("api/getback_pwd", true, r -> {
            Store.Member m = st.member(r.get("school_id"), r.get("regist_id"));
            if (m == null) return op(false, "账号不存在");
            if (!m.mobile.equals(r.get("mobile"))) return op(false, "手机号与账号不符");
            if (!code(st, r.get("mobile"), "forget", r.get("verify_code"))) return op(false, "验证码错误");
            st.resetAllowed.add(m.sys_id);
            JsonObject data = StandInServer.state(1);
            data.addProperty("sys_id", m.sys_id);
            return ok("验证成功", data);
        });
        s.route("api/reset_pwd", true, r -> {
            Store.Member m = st.member(r.get("sys_id"));
            if (m == null || !st.resetAllowed.contains(m.sys_id)) return op(false, "请先验证手机号");
            if (r.get("new_pwd").isEmpty()) return op(false, "请输入新密码");
            m.pwd = r.get("new_pwd");
            st.resetAllowed.remove(m.sys_id);
            st.endSessions(m.sys_id);
            return op(true, "密码已重置");
        });
        s.route("api/chg_logpwd", true, r -> {
            Store.Member m = s.member(r);
            if (!m.pwd.equals(r.get("old_pwd"))) return op(false, "原密码错误");
            if (r.get("new_pwd").isEmpty()) return op(false, "请输入新密码");
            m.pwd = r.get("new_pwd");
            st.endSessions(m.sys_id);
            return op(true, "密码已修改，请重新登录");
        });
        s.route("api/chg_paypwd", true, r -> {
            Store.Member m = s.member(r);
            if (!m.pay_pwd.equals(r.get("old_pwd"))) return op(false, "原支付密码错误");
            if (r.get("new_pwd").isEmpty()) return op(false, "请输入新支付密码");
            m.pay_pwd = r.get("new_pwd");
            return op(true, "支付密码已修改");
        });
        s.route("api/get_memberinfo", true, r -> {
            Store.Member m = s.member(r);
            JsonObject data = new JsonObject();
            data.addProperty("regist_id", m.regist_id);
            data.addProperty("user_name", nz(m.user_name));
            data.addProperty("sex", nz(m.sex));
            data.addProperty("mobile", nz(m.mobile));
            data.addProperty("id", nz(m.id));
            data.addProperty("school", st.school(m.school_id).school);
            data.addProperty("school_id", m.school_id);
            data.addProperty("avatar", nz(m.avatar));
            data.addProperty("ruralcommercial", m.contract == null ? 0 : 1);
            return ok("获取成功", data);
        });
        s.route("api/modify_memberinfo", true, r -> {
            Store.Member m = s.member(r);
            if (!r.get("user_name").isEmpty()) m.user_name = r.get("user_name");
            if (r.get("sex").matches("男|女")) m.sex = r.get("sex");
            if (!r.get("id").isEmpty()) m.id = r.get("id"); // "" means the ID number was not re-entered
            if (r.file != null) {
                String name = String.valueOf(r.file.fileName);
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
                m.avatar = "/upload/avatar_" + m.sys_id + "_" + (++st.counter) + ext;
                st.uploads.put(m.avatar, r.file.data);
            }
            return op(true, "保存成功");
        });
        s.route("api/verify_mobile", true, r -> {
            Store.Member m = s.member(r);
            if (!code(st, m.mobile, "verify_mobile", r.get("verify_code"))) return op(false, "验证码错误");
            st.mobileVerified.add(m.sys_id);
            return op(true, "验证成功");
        });
        s.route("api/modify_mobile", true, r -> {
            Store.Member m = s.member(r);
            if (!st.mobileVerified.contains(m.sys_id)) return op(false, "请先验证原手机号");
            if (!r.get("mobile").matches("1\\d{10}")) return op(false, "请输入正确的手机号");
            if (!code(st, r.get("mobile"), "modify_mobile", r.get("verify_code"))) return op(false, "验证码错误");
            m.mobile = r.get("mobile");
            st.mobileVerified.remove(m.sys_id);
            return op(true, "手机号已修改");
        });
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
