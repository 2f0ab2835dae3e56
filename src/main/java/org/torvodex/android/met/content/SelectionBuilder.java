package org.torvodex.android.met.content;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects a table and where clauses; clauses are joined with AND.
 */
public class SelectionBuilder {
    private String mTable;
    private StringBuilder mSelection = new StringBuilder();
    private ArrayList<String> mSelectionArgs = new ArrayList<>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * An empty selection adds nothing, and its args are dropped with it.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            Collections.addAll(mSelectionArgs, selectionArgs);
        }
        return this;
    }

    public String getSelection() {
        return mSelection.toString();
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }
}
