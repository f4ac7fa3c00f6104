/*
 * Feeds a ListView with rows built from two parallel arrays of resource ids, one for icons and one
 * for title strings. Every getter reads through titles() and icons(), so a subclass can swap the
 * arrays without changing the rest.
 */
package com.jallaren.antivirus.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mymobileprotection15.R;

/**
 * A guide's options, an icon and a title each. The guides switch on view.getId(), so each row's
 * id is its option's title string id.
 */
class GuideAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    private final int[] titles;

    private final int[] icons;

    /**
     * The arrays are kept by reference; icons must be at least as long as titles, because getView
     * indexes both by the same position.
     */
    GuideAdapter(Context context, int[] titles, int[] icons) {
        inflater = LayoutInflater.from(context);
        this.titles = titles;
        this.icons = icons;
    }

    int[] titles() {
        return titles;
    }

    int[] icons() {
        return icons;
    }

    public int getCount() {
        return titles().length;
    }

    public Object getItem(int position) {
        return titles()[position];
    }

    public long getItemId(int position) {
        // The title string id doubles as the row id.
        return titles()[position];
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row still holds the previous row's icon, title and id, and the lines below
        // overwrite all three.
        if (row == null) {
            row = inflater.inflate(R.layout.guide_item, parent, false);
        }
        ((ImageView) row.findViewById(R.id.guide_item_icon)).setImageResource(icons()[position]);
        ((TextView) row.findViewById(R.id.guide_item_title)).setText(titles()[position]);
        // Set on every call, recycled rows included, so getId() always matches the title the row
        // shows now.
        row.setId(titles()[position]);
        return row;
    }
}
