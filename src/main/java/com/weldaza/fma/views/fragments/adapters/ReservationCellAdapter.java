/*
 * Binds each ReservationCellInfo in the list to a row inflated from row_reservation_cell. Each row
 * looks up its three views once and keeps them in a holder stored in the row's tag, so a reused
 * row skips the lookups.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.views.ReservationCellInfo;

import java.util.List;

/**
 * The rows of a reservation form: a title, the value chosen and, on the rows that open a picker, an arrow.
 */
public class ReservationCellAdapter extends ArrayAdapter<ReservationCellInfo> {

    /**
     * Obtained once from the adapter's context, so getView does not fetch an inflater for every
     * row.
     */
    private final LayoutInflater inflater;

    public ReservationCellAdapter(Context context, List<ReservationCellInfo> cells) {
        super(context, R.layout.row_reservation_cell, cells);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its views are
        // cached. Otherwise the holder comes back from the tag, which holds only because every row
        // handed back to this adapter was made here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_reservation_cell, parent, false);
            holder = new CellHolder();
            holder.title = (TextView) convertView.findViewById(R.id.reservation_cell_title);
            holder.text = (TextView) convertView.findViewById(R.id.reservation_cell_text);
            holder.arrow = convertView.findViewById(R.id.reservation_cell_arrow);
            convertView.setTag(holder);
        } else {
            holder = (CellHolder) convertView.getTag();
        }

        ReservationCellInfo cell = getItem(position);
        holder.title.setText(cell.getTitle());
        holder.text.setText(cell.getText());
        // INVISIBLE rather than GONE keeps the arrow's space in the row's layout. A reused row may
        // come from either kind of cell, so the visibility is set both ways on every bind.
        holder.arrow.setVisibility(cell.isShowArrow() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class CellHolder {
        TextView title;
        TextView text;
        View arrow;
    }
}
