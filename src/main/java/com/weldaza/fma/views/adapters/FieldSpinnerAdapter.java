package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;

import java.util.List;

public class FieldSpinnerAdapter extends ArrayAdapter<CreateAccountFieldSpinner.FieldSpinnerItem> {
    /**
     * @param context   The current context.
     * @param resource  The resource ID for a layout file containing a TextView to use when
     *                  instantiating views.
     * @param objects   The objects to represent in the ListView.
     */
    public FieldSpinnerAdapter(Context context, int resource, List<CreateAccountFieldSpinner.FieldSpinnerItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Use a lighter text color for disabled items
        if (convertView == null) {
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            int textColorPrimary = ContextCompat.getColor(getContext(), R.color.menuPrimaryText);
            int lightTextColor = ColorUtils.lighten(textColorPrimary, 0.7f);
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled},
            };
            int[] colors = new int[]{
                    textColorPrimary,
                    lightTextColor,
            };
            ColorStateList stateListColors = new ColorStateList(states, colors);
            text.setTextColor(stateListColors);
        }

        return view;
    }
}
