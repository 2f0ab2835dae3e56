/*
 * Builds the fragment that lists one frame's cards from the frame row the cursor points at. The
 * frame id picks the sort order, row limit and event filter. These are stored in the fragment's
 * argument bundle and also encoded as query parameters on the frame's content URI. reset marks an
 * existing fragment's arguments with a flag under "@res".
 */
package org.torvodex.android.met.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.torvodex.android.met.data.FrameReader;
import org.torvodex.android.met.data.MetAPIContract;
import org.torvodex.android.met.v2.frame.FrameAdapter;
import org.torvodex.android.met.v2.frame.FrameFragment;

public class FrameFragmentCreator {

    /**
     * Fixed frame ids, compared against the "id" value read from the frame row.
     */
    public static final String STAFF_PICKS = "91f18663-3b30-451a-aa54-fd1716f3e576";
    public static final String HIGHLIGHTS = "70b68f8d-74ff-4297-a634-7005ac8dec01";
    public static final String VISIT = "visit";
    public static final String THE_LATEST = "97affaba-cf8d-4d81-88a5-ddf9b3cd8413";
    public static final String EVENT_TODAY = "0e994377-1fdd-4dd4-8ef1-3c6f71039cbb";
    public static final String EVENT_SPECIAL = "67a2f499-3f1c-401f-a517-7b4169e762be";
    public static final String EVENT_MEMBERS = "7079dd19-f009-4ae4-ab1c-eaf641768ba5";
    public static final String EXHIBITIONS = "2d65c1fe-49d4-440b-9bb0-54e616b218ab";

    /**
     * Frames whose lists hold events; their rows get the series filter below.
     */
    static final List<String> EVENTS_DISPLAY = Arrays.asList( EVENT_TODAY, EVENT_SPECIAL, EVENT_MEMBERS);

    static final List<String> REVERSE_SORT_ORDER = Arrays.asList(HIGHLIGHTS, STAFF_PICKS);

    public static boolean isEventFrame(String frameID){
        return EVENTS_DISPLAY.contains(frameID);
    }

    public static FrameFragment newInstance(Cursor data) {
        FrameReader frameReader = new FrameReader();
        // Reads the cursor's current row, so the caller must have moved it to the wanted frame
        // first.
        final ContentValues cv = frameReader.read(data);

        Bundle args = new Bundle();
        args.putSerializable("@cvh", FrameAdapter.class);
        args.putParcelable("@cv", cv);

        final String id = cv.getAsString("id");
        boolean eventFrame = EVENTS_DISPLAY.contains(id);

        final FrameFragment frameFragment = new FrameFragment();
        frameFragment.setFrameId(id);

        String sortOrder = null;
        String limit = null;
        String where = null;

        // The ids are distinct, so at most one sort branch applies. HIGHLIGHTS gives "priority
        // DESC,section ASC". Other frames keep a null sort.
        if (REVERSE_SORT_ORDER.contains(id)) {
            sortOrder = "priority DESC";
            sortOrder += ",section ASC";
        }

        if (EXHIBITIONS.equals(id)) {
            sortOrder = "tags DESC, startDate DESC";
        }

        // The latest frame shows at most 10 rows and stores false under "@fis".
        if (THE_LATEST.equals(id)) {
            limit = "10";
            args.putBoolean("@fis", false);
            args.putString("@lt", limit);
        }

        // EVENT_TODAY gets no limit, only the event filter.
        if( EVENT_MEMBERS.equals(id) || EVENT_SPECIAL.equals(id)){
            limit = "15";
            args.putString("@lt", limit);

        }

        // The filter keeps standalone events and only the first event of each series, so a series
        // takes one row. EVENT_SPECIAL therefore gets both a limit of 15 and this filter.
        if(eventFrame){
            where = "isEventSeries = 0 OR isFirstEvent = 1";
            args.putString("@w", where);
        }

        // Stored even when null, for frames that use the default order.
        args.putString("@so", sortOrder);
        Uri uri = createUri(cv, sortOrder, limit, where);
        args.putParcelable("@uri", uri);

        frameFragment.setArguments(args);
        return frameFragment;
    }

    /**
     * Parameters that are null or empty are skipped. For THE_LATEST the result is the frame URI
     * plus limit=10. For EVENT_SPECIAL it adds limit=15 followed by where with the filter text,
     * encoded by Uri.Builder.
     */
    static Uri createUri(ContentValues cv, String sortOrder, String limit, String where) {
        Uri uri = MetAPIContract.FrameColumns.uriFromPath(cv);
        Uri.Builder builder = uri.buildUpon();
        if (!TextUtils.isEmpty(limit)) {
            builder.appendQueryParameter("limit", limit);
        }
        if (!TextUtils.isEmpty(where)) {
            builder.appendQueryParameter("where", where);
        }
        if(!TextUtils.isEmpty(sortOrder)){
            builder.appendQueryParameter("sort" , sortOrder);
        }

        return builder.build();
    }

    /**
     * The fragment must already have arguments, such as one built by newInstance. The flag is
     * written into that same bundle.
     */
    public static void reset(Fragment frag) {
        Bundle args = frag.getArguments();
        args.putBoolean("@res", true);
    }
}
