// Stand-in for the app's backend server: the wire format of MyTreeMap (AES "s" payload, MD5 sign)
// and the parsing of query strings, form bodies and multipart bodies.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Wire {

    static final String AES_KEY = "AES_KEY_PLACEHOLDER";

    private Wire() {
    }

    /** One multipart part: its text (name "s") or bytes and file name (the "File" part). */
    static final class Part {
        String fileName;
        byte[] data;
    }

    static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(text)) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /** AES/ECB/PKCS5Padding, key = MD5 of AES_KEY, Base64 text in; "" when it cannot decode. */
    static String decode(String cipherB64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(AES_KEY), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherB64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The parameters inside "s", every value as a string (null values left out), sorted by key. */
    static TreeMap<String, String> params(String s) {
        TreeMap<String, String> map = new TreeMap<>();
        if (s == null) return map;
        try {
            JsonObject json = JsonParser.parseString(decode(s)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonNull()) continue;
                map.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } catch (Exception ignore) {
            // not a JSON object: no parameters
        }
        return map;
    }

    /** The sign MyTreeMap.getSignMap(secret) would give for these parameters. */
    static String sign(TreeMap<String, String> params, String secret) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (b.length() > 0) b.append('&');
            b.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5Hex(b.append("&secret=").append(secret).toString());
    }

    /** Parses a query string or a form body; '+' inside "s" (Base64) survives as '+'. */
    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            map.put(k, k.equals("s") ? v.replace(' ', '+') : v);
        }
        return map;
    }

    /** Splits a multipart/form-data body into its parts by form name. */
    static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return parts;
        String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String seg : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
            if (seg.startsWith("\r\n")) seg = seg.substring(2);
            int h = seg.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String headers = seg.substring(0, h);
            String content = seg.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(headers, "name");
            if (name == null) continue;
            Part part = new Part();
            part.fileName = attr(headers, "filename");
            part.data = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name, part);
        }
        return parts;
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
