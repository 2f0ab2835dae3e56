/*
 * Shows a fixed link whose label and destination come from UI text keys rather than from the
 * cursor. accepts returns false, so no cursor row selects this cell through accepts. The
 * constructor stores the label color, the two text keys and a frame name that is reported to
 * analytics. onCreateViewHolder inflates the special-collection layout and colors the title. The
 * view holder sets the label once, and a tap logs a CTA event and opens the URL with an
 * ACTION_VIEW intent.
 */
package org.torvodex.android.met.v2.primary;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.WebviewActionCategory;
import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.data.Frame;
import org.torvodex.android.met.v2.cell.CellAdapter;

public class WebLinkCell extends CardCell {
    private final int mHexColor;
    private final String mLabelKey, mUrlKey, mFrameName;

    public WebLinkCell(int hexColor, String labelKey, String urlKey, String frameName) {
        mHexColor = hexColor;
        mLabelKey = labelKey;
        mUrlKey = urlKey;
        mFrameName = frameName;
    }

    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        return false;
    }

    @Override
    public CellAdapter.CellViewHolder onCreateViewHolder(Frame data, CellAdapter.IndexResolver indexResolver, String searchTerm, ViewGroup parent, int viewType) {
        View view = inflateView(parent);

        ((TextView)view.findViewById(R.id.card_title)).setTextColor(mHexColor);

        return new ViewHolder(view, data, indexResolver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_special_collection;
    }

    class ViewHolder extends CellAdapter.CellViewHolder<Frame> {
        public ViewHolder(View itemView, Frame data, CellAdapter.IndexResolver indexResolver) {
            super(itemView, data, indexResolver);

            final TextView textView = (TextView) itemView.findViewById(R.id.card_title);

            // The label is resolved when the holder is built, not in setData, so rebinding to
            // another row never changes it.
            final String title = UITextRetrieve.getInstance().retrieve(itemView.getContext(), mLabelKey);
            textView.setText(title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    new WebviewActionCategory().newCTA(title, mFrameName).send(context);
                    // The URL is read from its key at click time, so the link reflects the current
                    // text for the key even if it changed after the label was set.
                    String link = UITextRetrieve.getInstance().retrieve(context, mUrlKey);

                    // ACTION_VIEW with only a parsed URI leaves it to the system to choose the app
                    // that handles the link.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public void setData(Cursor cursor, int errorState) {

        }
    }
}
