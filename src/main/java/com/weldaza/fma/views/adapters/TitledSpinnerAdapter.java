/*
 * Builds a spinner whose closed state always shows one fixed title view, holding the given title
 * and, when the user has a username, that username as a subtitle. The open drop-down lists the
 * items. Each item is an Integer passed to TextView.setText(int), so items act as string resource
 * ids.
 */
package com.weldaza.fma.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.galrelor.domain.User;

import java.util.List;

/**
 * Spinner adapter supporting the addition of a title to the closed state of the spinner.
 */
public class TitledSpinnerAdapter extends ArrayAdapter<Integer>{

    private LayoutInflater inflater;
    private View titleView;

    @SuppressLint("InflateParams")
    public TitledSpinnerAdapter(Context context, User user, String title, List<Integer> items) {
        super(context, R.layout.studio_navigation, items);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setDropDownViewResource(R.layout.studio_navigation);

        // The title view is inflated once with no parent and then reused for every position, which
        // is why the InflateParams lint warning is suppressed.
        titleView = inflater.inflate(R.layout.title_view, null);
        TextView titleLabel = (TextView) titleView.findViewById(android.support.v4.R.id.title);
        titleLabel.setText(title);

        TextView subtitleLabel = (TextView) titleView.findViewById(R.id.subtitle);
        // The subtitle is removed from layout with GONE rather than left as an empty line when
        // there is no user or username.
        if (user != null && user.getUsername() != null) {
            subtitleLabel.setVisibility(View.VISIBLE);
            subtitleLabel.setText(user.getUsername());
        } else {
            subtitleLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Auto-unboxes the Integer item, so the stable id is the item's resource id itself.
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: the closed spinner shows the same title view whatever item is
        // selected.
        return titleView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; only a first-time row is inflated, using parent for layout
        // params without being attached to it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.studio_navigation, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
