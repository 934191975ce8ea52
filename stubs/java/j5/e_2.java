// Stand-in for the payment SDK's named-store helper (outside code, not to be had under this
// name): string values in the SharedPreferences of that name.
package j5;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class e_2 {
    private e_2() {
    }

    public static String c(Context context, String storeName, String key, String defaultValue) {
        return context.getSharedPreferences(storeName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void b(Context context, String storeName, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
