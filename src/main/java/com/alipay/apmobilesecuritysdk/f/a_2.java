/*
 * Reads and writes string values under a key in two kinds of storage: a Context-based store named
 * by storeName (through e_2) and a JSON object kept in a named file (through b_2). Each value
 * written is first passed through c_2.b with c_2.a() as its first argument. Each value read back
 * is passed through c_2.g with c_2.a(). Every method catches all Throwables, so the readers return
 * null and the writers silently do nothing on any failure. Only the file-based pair locks on the
 * class object.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

import j5.e_2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import f5.c_2;
import j5.b_2;

public class a_2 {
    public static String a(Context context, String storeName, String key) {
        if (context != null && !d5.a_2.c(storeName) && !d5.a_2.c(key)) {
            try {
                String stored = e_2.c(context, storeName, key, "");
                // When d5.a_2.c is true for the stored string, null is returned and c_2.g is not
                // called.
                return d5.a_2.c(stored) ? null : c_2.g(c_2.a(), stored);
            } catch (Throwable e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String a(String fileName, String key) {
        synchronized (a_2.class) {
            if (!d5.a_2.c(fileName) && !d5.a_2.c(key)) {
                try {
                    String content = b_2.a(fileName);
                    if (d5.a_2.c(content)) {
                        return null;
                    } else {
                        // getString throws when the key is absent, and the catch below turns that
                        // into null.
                        String stored = (new JSONObject(content)).getString(key);
                        return d5.a_2.c(stored) ? null : c_2.g(c_2.a(), stored);
                    }
                } catch (Throwable e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    public static void a(Context context, String storeName, String key, String value) {
        if (!d5.a_2.c(storeName) && !d5.a_2.c(key) && context != null) {
            try {
                String encoded = c_2.b(c_2.a(), value);
                Map<String, String> values = new HashMap<>();
                values.put(key, encoded);
                // Only a one-entry map is passed, so e_2.b receives just this key.
                e_2.b(context, storeName, values);
            } catch (Throwable e) {
            }

        }
    }

    public static void a(String fileName, String key, String value) {
        synchronized (a_2.class) {
            if (d5.a_2.c(fileName)) {
                return;
            }

            if (d5.a_2.c(key)) {
                return;
            }

            try {
                String content = b_2.a(fileName);
                JSONObject json = new JSONObject();
                // If the existing content does not parse, json stays empty and the file is
                // rewritten with only this key, dropping any others.
                if (d5.a_2.f(content)) {
                    try {
                        json = new JSONObject(content);
                    } catch (Exception e) {
                    }
                }

                json.put(key, c_2.b(c_2.a(), value));
                // The whole JSON object is written back, which is why the read and the write share
                // the class lock.
                b_2.b(fileName, json.toString());
            } catch (Throwable e) {
            }

        }
    }
}
