/* Stand-in for PersistentCookieJar's com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor (JitPack
 * only, not served here): persistent cookies kept in SharedPreferences, each stored as its Set-Cookie text. */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor implements CookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            int bar = key.lastIndexOf('|');
            HttpUrl url = bar < 0 ? null : HttpUrl.parse(key.substring(0, bar));
            Cookie cookie = url == null || !(entry.getValue() instanceof String) ? null : Cookie.parse(url, (String) entry.getValue());
            if (cookie != null) cookies.add(cookie);
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        // Each cookie is stored as its Set-Cookie text and later parsed back against the URL
        // rebuilt from the key, where the library stores an encoded serialized cookie instead.
        for (Cookie cookie : cookies) editor.putString(key(cookie), cookie.toString());
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) editor.remove(key(cookie));
        editor.apply();
    }
}
