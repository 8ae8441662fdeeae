/*
 * Spinner adapter for a fixed list of codes, each drawn with its own background and text colour.
 * definedCCH selects five codes, or six when false, the extra "-" using a white background. Each
 * row's label, background and text colour come from the same index in parallel arrays. The closed
 * view uses the configurable text size, while drop-down rows use a fixed 25 dip and a minimum
 * height of 100.
 */
package com.normetec.prismandroid.vue.vh;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.neogls.prismandroid.R;

public class MySpinnerCCHAdapter extends ArrayAdapter<String> {

    /**
     * These are parallel arrays: position i shows label i on background i. For example, position 4
     * shows "C4" on R.color.C4 with white text.
     */
    public final static int[] COLOR_UNDEFINED = { R.color.NR, R.color.C1, R.color.C2, R.color.C3, R.color.C4, android.R.color.white };
    public final static String[] CCH_UNDEFINED = { "NR", "C1", "C2", "C3", "C4", "-" };

    /**
     * This array has six entries, so it covers both the five- and the six-code lists.
     */
    public final static int[] TEXT_COLOR_DEFINED = { Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.WHITE, Color.BLACK };

    public final static int[] COLOR_DEFINED = { R.color.NR, R.color.C1, R.color.C2, R.color.C3, R.color.C4 };
    public final static String[] CCH = { "NR", "C1", "C2", "C3", "C4" };

    private int[] colors;
    private Context context;
    private int textSize;

    /**
     * definedCCH picks both the label array and its matching colour array, keeping the two the
     * same length.
     */
    public MySpinnerCCHAdapter(Context context, int resource, boolean definedCCH, int _textSize) {
        super(context, resource, definedCCH ? CCH : CCH_UNDEFINED);
        colors = COLOR_DEFINED;
        colors = definedCCH ? COLOR_DEFINED : COLOR_UNDEFINED;
        this.context = context;
        this.textSize = _textSize;
    }

    /**
     * The text size defaults to 25 dip.
     */
    public MySpinnerCCHAdapter(Context context, int textViewResourceId, boolean definedCCH) {
        this(context, textViewResourceId, definedCCH, 25);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = super.getView(position, convertView, parent);
        // The item and its text are both given the position's background.
        item.setBackgroundResource(colors[position]);
        TextView text = (TextView) item.findViewById(android.R.id.text1);
        text.setGravity(Gravity.CENTER);

        text.setBackgroundResource(colors[position]);
        text.setTextColor(TEXT_COLOR_DEFINED[position]);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        return item;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built with the same view as the closed spinner, then enlarged with a
        // fixed 25 dip text size that ignores textSize.
        View item = super.getView(position, convertView, parent);
        item.setBackgroundResource(colors[position]);
        item.setMinimumHeight(100);
        TextView text = (TextView) item.findViewById(android.R.id.text1);
        text.setGravity(Gravity.CENTER);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundResource(colors[position]);
        text.setTextColor(TEXT_COLOR_DEFINED[position]);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        return item;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * A new size applies only to views built afterwards.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

}
