// Stand-in for the app's backend server: its in-memory state, loaded from the seed file
// stub/server/seed.json on the class path ("@HOST/" becomes the server's URL, "@M0", "@M1"...
// the month yyyy-MM that many months before now).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    static final class School {
        String school_id, school;
        double lat, lng;
    }

    static final class Contract {
        String name, id, account;
    }

    static final class Member {
        String sys_id, school_id, regist_id, user_name, sex, id, mobile, pwd, pay_pwd, avatar;
        Contract contract;
    }

    static final class Record {
        String quota, pay_time, serial, state, channel, remark;
    }

    static final class Trans {
        String time, quota, text, state;
    }

    static final class Card {
        String card_id, school_id, regist_id, pwd;
        double balance;
        boolean lost;
        int def;
        List<Record> records = new ArrayList<>();
        List<Trans> trans = new ArrayList<>();
    }

    static final class Notice {
        String sys_id, title, content, time;
        long id;
        int lineno, read;
        boolean pushed, deleted;
    }

    static final class Article {
        String id, title, content, thumb_url, author, add_time, source;
        List<String> imgs_url = new ArrayList<>();
    }

    static final class Qa {
        String title, content, icon;
    }

    /** A payment order handed to a bank page. */
    static final class Order {
        String id, channel, card_id, amount;
    }

    // seed data (the field names are the keys of seed.json)
    JsonObject config;
    List<School> schools;
    List<Member> members;
    List<Card> cards;
    List<Notice> notices;
    List<Article> articles;
    List<String> banner, fast;
    List<Qa> qa;
    Map<String, String> pages;

    // runtime state
    transient int version = 46;
    transient Map<String, String> deviceSecrets = new HashMap<>(); // uuid -> secret
    transient Map<String, String> sessions = new HashMap<>();      // secret -> sys_id
    transient Map<String, String> codes = new HashMap<>();         // mobile|type -> code
    transient Set<String> resetAllowed = new HashSet<>();          // sys_id after getback_pwd
    transient Set<String> mobileVerified = new HashSet<>();        // sys_id after verify_mobile
    transient Map<String, Order> orders = new HashMap<>();
    transient Map<String, byte[]> uploads = new HashMap<>();       // "/upload/..." -> image
    transient List<String[]> feedback = new ArrayList<>();         // {uuid, content}
    transient int counter;

    private static final SecureRandom RANDOM = new SecureRandom();

    static Store load(String host) {
        try (InputStream in = Store.class.getResourceAsStream("/stub/server/seed.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@HOST/", host);
            Matcher m = Pattern.compile("@M(\\d+)").matcher(text);
            StringBuffer b = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(b, YearMonth.now().minusMonths(Integer.parseInt(m.group(1))).toString());
            }
            m.appendTail(b);
            return new Gson().fromJson(b.toString(), Store.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load stub/server/seed.json", e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) hex.append(String.format("%02x", x));
        return hex.toString();
    }

    static String randomDigits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    /** Every secret a signed request may use: the device secrets and the session secrets. */
    List<String> secrets() {
        List<String> all = new ArrayList<>(deviceSecrets.values());
        all.addAll(sessions.keySet());
        return all;
    }

    School school(String id) {
        for (School s : schools) if (s.school_id.equals(id)) return s;
        return null;
    }

    Member member(String sysId) {
        for (Member m : members) if (m.sys_id.equals(sysId)) return m;
        return null;
    }

    Member member(String schoolId, String registId) {
        for (Member m : members) if (m.school_id.equals(schoolId) && m.regist_id.equals(registId)) return m;
        return null;
    }

    Article article(String id) {
        for (Article a : articles) if (a.id.equals(id)) return a;
        return null;
    }

    List<Article> articles(List<String> ids) {
        List<Article> list = new ArrayList<>();
        for (String id : ids) list.add(article(id));
        return list;
    }

    Card card(String schoolId, String cardId) {
        for (Card c : cards) if (c.school_id.equals(schoolId) && c.card_id.equals(cardId)) return c;
        return null;
    }

    /** The member's bound cards. */
    List<Card> cards(Member m) {
        List<Card> list = new ArrayList<>();
        for (Card c : cards) if (c.school_id.equals(m.school_id) && m.regist_id.equals(c.regist_id)) list.add(c);
        return list;
    }

    void endSessions(String sysId) {
        sessions.values().removeIf(sysId::equals);
    }
}
