package com.js.schoolapp.api;

import com.google.gson.Gson;
import com.js.schoolapp.utils.AesEncryptTools;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters, kept sorted by key so the signature is built in a stable order.
 * puts, token and getSignMap change this map and return it, so calls can be chained and a
 * discarded result still leaves the change in place. AesCodeByGet/AesCodeByPost give a new map
 * holding only "s", the AES-encoded JSON of this map, which is what goes on the wire.
 */
public class MyTreeMap<K, V> extends TreeMap<K, V> {

    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";

    public MyTreeMap<K, V> puts(K key, V value) {
        put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public MyTreeMap<K, V> token(String scode) {
        return puts((K) "token", (V) scode);
    }

    /**
     * Adds "sign": lower-case hex MD5 of "k1=v1&k2=v2...&secret=" + secret, over the entries in
     * key order whose value is not null.
     */
    @SuppressWarnings("unchecked")
    public MyTreeMap<K, V> getSignMap(String secret) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<K, V> entry : entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
        }
        builder.append("&secret=").append(secret);
        put((K) "sign", (V) md5Hex(builder.toString()));
        return this;
    }

    public MyTreeMap<String, Object> AesCodeByGet() {
        return encoded();
    }

    public MyTreeMap<String, Object> AesCodeByPost() {
        return encoded();
    }

    private MyTreeMap<String, Object> encoded() {
        // Gson leaves out null values, as the signature does.
        return new MyTreeMap<String, Object>().puts("s", AesEncryptTools.encode(AES_KEY, new Gson().toJson(this)));
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
