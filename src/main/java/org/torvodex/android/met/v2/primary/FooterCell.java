/*
 * Footer row that paints a fixed background color and optional HTML text. When tapped, it asks the
 * TabsFragment in the activity's container to move to the next section. The color and text are set
 * once in the constructor and shared by every holder this cell creates. Each setData call ignores
 * the cursor, rebuilds the background and text, and installs the click listener again.
 */
package org.torvodex.android.met.v2.primary;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.app.TabsFragment;
import org.torvodex.android.met.data.Frame;
import org.torvodex.android.met.v2.cell.CellAdapter;
import org.torvodex.android.met.view.BackgroundHelper;
import org.torvodex.android.met.view.FontSetter;
import org.torvodex.android.met.widget.ColorStateDrawable;

public class FooterCell extends CardCell {

    private final int mHexColor;
    private String mFooterText;

    public FooterCell(int hexColor, String footerText) {
        mHexColor = hexColor;
        mFooterText = footerText;
    }

    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        // CardCell.accepts returns true, so this footer accepts every row.
        return super.accepts(data, cursor);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_cell_footer;
    }

    @Override
    public CellAdapter.CellViewHolder onCreateViewHolder(Frame data, CellAdapter.IndexResolver resolver, String query,
            ViewGroup parent, int viewType) {
        return new FooterViewHolder(inflateView(parent), data, resolver);
    }


    class FooterViewHolder extends CellAdapter.CellViewHolder {
        View rootView;
        TextView footerMessage;

        public FooterViewHolder(View itemView, Frame data,
                CellAdapter.IndexResolver resolver) {
            super(itemView, data, resolver);
            rootView = itemView;
            footerMessage = (TextView) rootView.findViewById(R.id.footer_message);
        }

        @Override
        public void setData(Cursor cursor, int errorState) {
            // A new ColorStateDrawable is built on every bind from the single color held by the
            // cell.
            BackgroundHelper.setBackground(rootView, new ColorStateDrawable(mHexColor));
            FontSetter.setFontUsingTag(rootView);
            // Text is set only when it is non-empty; otherwise the layout's own text stays.
            if (footerMessage != null && !TextUtils.isEmpty(mFooterText)) {
                footerMessage.setText(Html.fromHtml(mFooterText));
            }
            // The flag is always true, so the tap listener is installed on every bind.
            boolean footerIsSelectable = true;
            if (footerIsSelectable) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FooterViewHolder.this.onFooterClick(v);
                    }
                });
            }
        }

        protected void onFooterClick(View v) {
            // Taps from a context that is not a FragmentActivity do nothing.
            if (v.getContext() instanceof FragmentActivity) {
                moveToNextSection((FragmentActivity) v.getContext());
            }
        }
    }

    protected void moveToNextSection(FragmentActivity activity) {
        // Only a TabsFragment in R.id.container reacts. If another fragment is there, or none, the
        // tap is a no-op.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof TabsFragment) {
            ((TabsFragment) fragment).moveToNextSection();
        }
    }
}
