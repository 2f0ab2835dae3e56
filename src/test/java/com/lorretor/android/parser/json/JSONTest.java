/*
 * Writes an Outer that holds a nested Inner, a list of Inner and a String map with toJSONString,
 * reads it back with toObject and compares the two by value. Other tests check that null list
 * elements are written as JSON null, and that JSON.merge keeps the value types of the second
 * object. Both classes override equals so that assertEquals compares every field.
 */
package com.lorretor.android.parser.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JSONTest {

    public static class Inner {
        String label;
        int rank;

        public Inner() {
        }

        Inner(String label, int rank) {
            this.label = label;
            this.rank = rank;
        }

        /**
         * Compares both fields, so the round-trip check fails if either label or rank is lost.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Inner && Objects.equals(label, ((Inner) o).label) && rank == ((Inner) o).rank;
        }

        @Override
        public int hashCode() {
            return Objects.hash(label, rank);
        }
    }

    public static class Outer {
        String name;
        boolean open;
        Inner inner;
        /**
         * items and tags start out empty rather than null, so the tests can add to them directly.
         */
        List<Inner> items = new ArrayList<>();
        Map<String, String> tags = new HashMap<>();

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Outer)) return false;
            Outer other = (Outer) o;
            return Objects.equals(name, other.name) && open == other.open && Objects.equals(inner, other.inner)
                    && Objects.equals(items, other.items) && Objects.equals(tags, other.tags);
        }

        /**
         * Hashes only name and inner, a subset of the fields equals compares, so objects that are
         * equal still get equal hashes.
         */
        @Override
        public int hashCode() {
            return Objects.hash(name, inner);
        }
    }

    @Test
    public void objectWithNestedObjectListAndMapSurvivesTheRoundTrip() {
        Outer outer = new Outer();
        outer.name = "Gallery";
        outer.open = true;
        outer.inner = new Inner("main", 1);
        outer.items = new ArrayList<>(Arrays.asList(new Inner("a", 2), new Inner("b", 3)));
        outer.tags.put("floor", "2");
        outer.tags.put("wing", "east");

        String json = JSON.toJSONString(outer);
        Outer back = JSON.toObject(json, Outer.class);

        // Outer.equals compares all five fields, and the list element by element through
        // Inner.equals.
        assertEquals(outer, back);
    }

    /**
     * Checks both writers: the list writer must produce exactly ["a",null], and the object writer
     * must leave a JSON null at items[0].
     */
    @Test
    public void listsWithNullElementsAreWrittenWithJsonNull() throws Exception {
        Outer outer = new Outer();
        outer.items.add(null);

        assertEquals("[\"a\",null]", JSON.toJSONArrayString(Arrays.asList("a", null)));
        assertTrue(JSON.toJSON(outer).getJSONArray("items").isNull(0));
    }

    /**
     * rank is 1 in the first object and 3 in the second, and the second wins. name appears only in
     * the first and is kept. assertEquals(3, ...) passes only if the stored value is the Integer
     * 3, not a String or a Long.
     */
    @Test
    public void mergeKeepsArraysNumbersAndBooleansOfTheSecondObject() throws Exception {
        JSONObject second = new JSONObject("{\"items\":[1,2],\"rank\":3,\"open\":true}");

        JSONObject merged = JSON.merge(new JSONObject("{\"name\":\"Gallery\",\"rank\":1}"), second);

        assertTrue(merged.get("items") instanceof JSONArray);
        assertEquals(3, merged.get("rank"));
        assertEquals(true, merged.get("open"));
        assertEquals("Gallery", merged.get("name"));
    }
}
