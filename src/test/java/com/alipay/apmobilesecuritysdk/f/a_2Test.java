/*
 * Robolectric tests of a_2's store and file overloads. A value written must read back through the
 * matching overload, while the raw SharedPreferences or JSON file text never holds it in plain
 * form. Blank names or keys must write nothing and read null. A file holding invalid JSON must
 * read as null and be replaced on the next write.
 */
package com.alipay.apmobilesecuritysdk.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class a_2Test {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Paths sit under filesDir/store, which only the bad-JSON test creates itself, so the other
     * file tests expect the write to make the folder.
     */
    private File file(String name) {
        return new File(context.getFilesDir(), "store/" + name);
    }

    private String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void storeKeepsValueEncoded() {
        a_2.a(context, "device_store", "token", "secret-value");

        assertEquals("secret-value", a_2.a(context, "device_store", "token"));
        String stored = context.getSharedPreferences("device_store", 0).getString("token", "");
        // Fails when the stored string is empty or contains the plain value, so only an encoded
        // form passes.
        assertFalse(stored.isEmpty() || stored.contains("secret-value"));
    }

    @Test
    public void fileKeepsValueEncodedBesideOtherKeys() throws Exception {
        String path = file("ids.json").getPath();
        a_2.a(path, "first", "one");
        a_2.a(path, "second", "two");

        assertEquals("one", a_2.a(path, "first"));
        assertEquals("two", a_2.a(path, "second"));
        // The raw file text must not show "two" even though both keys share one JSON file.
        assertFalse(text(file("ids.json")).contains("two"));
    }

    @Test
    public void blankNamesAndKeysGiveNullAndWriteNothing() {
        String path = file("blank.json").getPath();
        // Each of the four calls gets exactly one blank argument, either whitespace-only or empty.
        a_2.a(context, " ", "token", "value");
        a_2.a(context, "blank_store", "", "value");
        a_2.a(" ", "token", "value");
        a_2.a(path, " ", "value");

        // After the blank writes, neither the file nor any entry in blank_store may exist.
        assertFalse(file("blank.json").exists());
        assertTrue(context.getSharedPreferences("blank_store", 0).getAll().isEmpty());
        assertNull(a_2.a(context, "", "token"));
        assertNull(a_2.a(context, "blank_store", " "));
        assertNull(a_2.a("", "token"));
        assertNull(a_2.a(path, ""));
    }

    @Test
    public void unreadableFileContentIsDroppedOnWrite() throws Exception {
        File file = file("bad.json");
        file.getParentFile().mkdirs();
        // Puts text that is not JSON in the file before any a_2 call.
        Files.write(file.toPath(), "not json {".getBytes("UTF-8"));

        // Reading the invalid content must give null rather than throw.
        assertNull(a_2.a(file.getPath(), "token"));
        a_2.a(file.getPath(), "token", "value");

        // The object holds only the new key, so the unreadable content was discarded, not merged.
        assertEquals(1, new JSONObject(text(file)).length());
        assertEquals("value", a_2.a(file.getPath(), "token"));
    }
}
