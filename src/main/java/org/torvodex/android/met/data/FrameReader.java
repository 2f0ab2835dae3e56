/*
 * Reads rows from a frames cursor and turns them into display values. It can look up a frame's
 * color or feed path by id, or build ContentValues for the current row. Hex color text becomes an
 * opaque ARGB int. Each of the top, middle and bottom columns holds a JSON array of messages and
 * is reduced to one active, in-range message, chosen at random when several qualify. read also
 * looks ahead to the next row, so it moves the cursor.
 */
package org.torvodex.android.met.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.torvodex.android.met.text.TimeFormatPolicy;

/**
 * Reads from a Frame Table and returns a content values object
 *
 */
public class FrameReader {

    /**
     * One generator is shared by every message pick this reader makes.
     */
    private Random mRandom = new Random();

    public FrameReader() {
    }

    public int readColorForFrameById(String id, Cursor cursor) {
        int color = 0;

        if (moveToId(id, cursor)) {
            // Hex text such as "#336699" parses to 0x336699, and OR-ing with 0xff000000 makes it
            // fully opaque: 0xff336699. When no row has the id, the result stays 0.
            String colorText = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.COLOR)).replace("#", "");
            color = Integer.valueOf(colorText, 16);
            color = 0xff000000 | color;
        }

        return color;
    }

    public String readFeedForFrameById(String id, Cursor cursor) {
        String path = "";

        if (moveToId(id, cursor)) {
            path = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.PATH));
            
        }

        return path;
    }

    /**
     * Scans from the first row and leaves the cursor on the match, which callers then read.
     * Without a match the cursor ends after the last row and the method returns false; a null
     * cursor also returns false.
     */
    private boolean moveToId(String id, Cursor cursor) {
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String curId = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.ID));
                if (id.equals(curId)) {
                    return true;
                }
                cursor.moveToNext();
            }
        }
        return false;
    }

    /**
     * Expects the cursor to be on a row. It reads that row and then advances one row, so
     * successive calls walk through the cursor.
     */
    public ContentValues read(Cursor cursor) {
        ContentValues cv = new ContentValues();
        String curValue = null;

        curValue = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.ID));
        cv.put(FrameTableCreator.Columns.ID, curValue);
        String colorText = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.COLOR)).replace("#", "");
        int color = Integer.valueOf(colorText, 16);
        color = 0xff000000 | color;
        cv.put(FrameTableCreator.Columns.COLOR, color);
        curValue = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.UPDATE_FREQUENCY));
        cv.put(FrameTableCreator.Columns.UPDATE_FREQUENCY, curValue);
        curValue = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.PATH));
        cv.put(FrameTableCreator.Columns.PATH, curValue);
        curValue = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.TITLE));
        cv.put(FrameTableCreator.Columns.TITLE, curValue);

        //frame top message
        curValue = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.TOP));
        cv.put(FrameTableCreator.Columns.TOP, getRandomActiveMessageFromArray(curValue));
        //frame middle message
        curValue = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.MID));
        cv.put(FrameTableCreator.Columns.MID, getRandomActiveMessageFromArray(curValue));
        //frame bottom message
        curValue = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.BOTTOM));
        cv.put(FrameTableCreator.Columns.BOTTOM, getRandomActiveMessageFromArray(curValue));

        // When a next row exists, its title replaces the random bottom message and its color
        // becomes color_next, so the result can show what follows. The cursor is left on that next
        // row.
        if (cursor.moveToNext()) {
            curValue = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.TITLE));
            cv.put(FrameTableCreator.Columns.BOTTOM, curValue);
            colorText = cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.COLOR)).replace("#", "");
            color = Integer.valueOf(colorText, 16);
            color = 0xff000000 | color;
            cv.put("color_next", color);
        } else {
            // On the last row, color_next repeats this row's color.
            cv.put("color_next", color);
        }

        return cv;
    }

    public static String readName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(FrameTableCreator.Columns.TITLE));
    }

    private String getRandomActiveMessageFromArray(String msgJsonArray) {

        String msg = "";
        if (!TextUtils.isEmpty(msgJsonArray)) {
            try {
                JSONArray messageObjects = new JSONArray(msgJsonArray);
                JSONArray inDateRangeItems = new JSONArray();
                for (int i = 0; i < messageObjects.length(); i++) {
                    JSONObject curObject = messageObjects.optJSONObject(i);
                    //only want active messages in our new array
                    if (!"false".equals(curObject.optString("active")) //anything other than "false" counts as active
                            && isInDateRange(curObject)) {
                        inDateRangeItems.put(curObject);
                    }
                }

                // With zero or one match, index 0 is used; with three matches, nextInt(3) picks 0,
                // 1 or 2.
                int msgIndex = 0;
                if (inDateRangeItems.length() > 1) {
                    msgIndex = mRandom.nextInt(inDateRangeItems.length());
                }
                // Any throw, whether from bad JSON, a non-object element or no matching message,
                // leaves msg as the empty string.
                msg = inDateRangeItems.optJSONObject(msgIndex).optString("message");
            } catch (Throwable t) {

            }
        }

        return msg;
    }

    private boolean isInDateRange(JSONObject item) {
        // The range test is passed to TimeFormatPolicy with the item's startDate and endDate
        // strings.
        return TimeFormatPolicy.getInstance().isWithInRange(item.optString("startDate"), item.optString("endDate"));
    }
}
