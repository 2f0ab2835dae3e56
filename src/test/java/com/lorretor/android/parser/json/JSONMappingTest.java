/*
 * Checks how JSON maps objects to and from JSONObject in five cases: Map keys that are not
 * Strings, fields marked @JSONIgnore, Date fields, keys that have no field, integers read into a
 * Double array, and a JSON null. Plain gives fields of each kind a starting value, so a test can
 * tell whether parsing overwrote them. Handling implements FieldParsible to claim one key itself.
 */
package com.lorretor.android.parser.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lorretor.android.parser.FieldParsible;
import com.lorretor.android.parser.Setter;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class JSONMappingTest {

    public static class Plain {
        String name = "shown";
        @JSONIgnore
        String secret = "hidden";
        Map<Integer, String> byNumber = new HashMap<>();
        Date when;
        Double[] sizes;
    }

    /** Handles the key "alias", which has no field, with the Setter it is given. */
    public static class Handling implements FieldParsible {
        String name;
        int rank;

        /**
         * Returns true only for "alias", claiming that key; every other key gets false.
         */
        @Override
        public boolean parseField(String key, Setter setter, Object value) {
            if (key.equals("alias")) {
                setter.set(value);
                return true;
            }
            return false;
        }
    }

    /**
     * The Integer key 1 is expected back under the String key "1", since JSON object keys are
     * strings.
     */
    @Test
    public void writingKeepsValuesOfNonStringMapKeysAndLeavesOutIgnoredFields() throws Exception {
        Plain plain = new Plain();
        plain.byNumber.put(1, "one");

        JSONObject json = JSON.toJSON(plain);

        assertEquals("one", json.getJSONObject("byNumber").getString("1"));
        assertEquals("shown", json.getString("name"));
        assertFalse(json.has("secret"));
    }

    /**
     * The expected value is parsed back with the same DateFormat.getInstance(), not taken from the
     * original Date, because that short style keeps no seconds or milliseconds. The finally block
     * restores the default locale for later tests.
     */
    @Test
    public void dateFieldIsReadWithTheDefaultDateFormat() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.UK);
        try {
            // The UK short form is day first, which new Date(String) reads month first.
            String text = DateFormat.getInstance().format(new Date(1700000000000L));
            Plain plain = JSON.toObject(new JSONObject().put("when", text), Plain.class);
            assertEquals(DateFormat.getInstance().parse(text), plain.when);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * A claimed key ("alias"), an unmapped object ("extra") and an unmapped array ("list") all
     * come before "rank", so rank being 3 shows the parse went on past each of them.
     */
    @Test
    public void keysWithoutAFieldNeitherSetAnotherFieldNorStopTheParse() throws Exception {
        String json = "{\"name\":\"kept\",\"alias\":\"other\",\"extra\":{\"a\":1},\"list\":[1,2],\"rank\":3}";

        Handling handling = JSON.toObject(json, Handling.class);

        assertEquals("kept", handling.name);
        assertEquals(3, handling.rank);
    }

    /**
     * The JSON 1 is an integer, and a Double[] cannot hold an Integer, so 1.0 shows it was
     * converted to the array's element type.
     */
    @Test
    public void integersFillADoubleArray() throws Exception {
        Plain plain = JSON.toObject("{\"sizes\":[1,2.5]}", Plain.class);

        assertArrayEquals(new Double[] {1.0, 2.5}, plain.sizes);
    }

    /**
     * name starts as "shown", so a null result shows that a JSON null is written to the field
     * rather than skipped.
     */
    @Test
    public void aJsonNullSetsAStringFieldToNull() throws Exception {
        Plain plain = JSON.toObject("{\"name\":null}", Plain.class);

        assertNull(plain.name);
    }
}
