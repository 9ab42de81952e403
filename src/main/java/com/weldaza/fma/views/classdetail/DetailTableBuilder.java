/*
 * Builds an Android table view in code: a bold header row spanning both columns, then one
 * label/value row per map entry. The public method hands off to buildTable, which creates and
 * styles the TableLayout, adds the header row first and then the pair rows. Text sizes are in sp
 * and spacing in dp, so both scale with the device's display settings.
 */
package com.weldaza.fma.views.classdetail;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;

import java.util.HashMap;

public class DetailTableBuilder {
    public static View buildDetailTable(Context context, String header, HashMap<String, String> labelsAndValues) {
        return buildTable(context, header, labelsAndValues);
    }

    private static View createKeyValueRow(Context context, String key, String value) {
        TableRow row = new TableRow(context);
        row.setGravity(Gravity.CENTER_VERTICAL);

        TextView label = new TextView(context);
        label.setText(key);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTypeface(Typeface.DEFAULT);
        label.setTextColor(ContextCompat.getColor(context, R.color.menuPrimaryText));
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams();
        row.addView(label, rowParams);

        TextView body = new TextView(context);
        body.setText(value);
        body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        body.setTypeface(Typeface.DEFAULT);
        body.setTextColor(ContextCompat.getColor(context, R.color.menuPrimaryText));
        TableRow.LayoutParams bodyParams = new TableRow.LayoutParams();
        // Converts 15dp to whole pixels for the gap before the value; at density 2.0 this gives
        // 30, and the cast drops any fraction.
        bodyParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        row.addView(body, bodyParams);

        return row;
    }

    private static View createHeaderRow(Context context, String header) {
        TableRow header_row = new TableRow(context);
        header_row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        TextView headerText = new TextView(context);
        headerText.setText(header);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        headerText.setTextColor(ContextCompat.getColor(context, R.color.menuPrimaryText));
        TableRow.LayoutParams bodyParams = new TableRow.LayoutParams();
        // Spanning two columns lets the header cover both the label and value columns instead of
        // sitting in the label column alone.
        bodyParams.span = 2;
        header_row.addView(headerText, bodyParams);

        return header_row;
    }

    private static View buildTable(Context context,
            String header,
            HashMap<String, String> labelsAndValues) {
        TableLayout table = new TableLayout(context);
        // A shrinkable label column wraps long labels rather than pushing values off screen, while
        // the stretchable value column takes the leftover width.
        table.setColumnShrinkable(0, true);
        table.setColumnStretchable(1, true);
        table.setBackgroundColor(ContextCompat.getColor(context, R.color.menuBackgroundFrost));
        // Ten dp becomes whole pixels and is used for all four sides.
        int paddingInDp = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
                                                                         .getDisplayMetrics());
        table.setPadding(paddingInDp, paddingInDp, paddingInDp, paddingInDp);

        table.addView(createHeaderRow(context, header));

        // HashMap order is unspecified, so rows may not follow insertion order; an empty map
        // leaves just the header, and a null map throws here.
        for (String key : labelsAndValues.keySet()) {
            table.addView(createKeyValueRow(context, key, labelsAndValues.get(key)));
        }

        return table;
    }

}
