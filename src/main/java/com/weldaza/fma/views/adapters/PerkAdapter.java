/*
 * Shows perks in a sectioned list, grouped under upper-cased "redeeming" and "earning" headings,
 * and tracks which row is selected. Selection state lives in a sparse boolean map keyed by adapter
 * position. A tap in the view holder clears and toggles that map, rebinds the affected rows so
 * they show the selected state, and then hands the tapped perk to the listener. getSelectedPerk
 * reads the same map to find the chosen perk.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.Perk;

import java.util.ArrayList;
import java.util.List;

public class PerkAdapter extends SectionedAdapter<Perk> {

    private final SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public PerkAdapter(final Context context, List<Perk> data) {
        // Redeem is checked before earn, so a perk flagged as both is filed under redeeming perks,
        // and a perk flagged as neither gets an empty section name.
        super(context, R.layout.collapsible_header_row, android.R.id.text1, data, new SectionNamer<Perk>() {
            @Override
            public String getSectionName(Perk perk) {
                if (perk.isRedeem()) {
                    return context.getString(R.string.pkv_redeeming_perks).toUpperCase();
                } else if (perk.isEarn()) {
                    return context.getString(R.string.pkv_earning_perks).toUpperCase();
                } else {
                    return "";
                }
            }
        });
        // single selection
        selectionMode = 1;
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // The false default makes positions that were never toggled count as unselected.
        boolean wasSelected = selectedPositions.get(position, false);
        selectedPositions.put(position, !wasSelected);
        // Rebinding the row makes bindItemViewHolder apply the new state to the row view's
        // selected flag.
        notifyItemChanged(position);
    }

    /**
     * Scans positions from 0 up to getItemCount() and stops at the first selected one, returning
     * null when nothing is selected.
     */
    public Perk getSelectedPerk() {
        List<Object> selectedItems = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (selectedPositions.get(i)) {
                selectedItems.add(getItem(i));
                break;
            }
        }
        return selectedItems.size() > 0 ? (Perk) selectedItems.get(0) : null;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int viewType, View view) {
        return buildViewHolder(viewType, view);
    }

    protected PerkViewHolder buildViewHolder(int viewType, View view) {
        return new PerkViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int viewType) {
        Perk perk = (Perk) getItem(position);

        PerkViewHolder perkHolder = (PerkViewHolder) holder;
        perkHolder.name.setText(Html.fromHtml(perk.getTitle()));

        // The sign follows the perk's direction, for example an earning perk worth 50 points gives
        // "+50" and a redeeming one gives "-50", and the result is placed into the points string
        // resource.
        String pointsTitle;
        if (perk.isEarn()) {
            pointsTitle = "+" + perk.getPoints();
        } else if (perk.isRedeem()) {
            pointsTitle = "-" + perk.getPoints();
        } else {
            pointsTitle = perk.getPoints() + "";
        }
        perkHolder.points.setText(getContext().getString(R.string.pkv_perks_pts, pointsTitle));
        // A position missing from the map reads as false, so recycled rows lose any highlight left
        // from a previous binding.
        perkHolder.itemView.setSelected(selectedPositions.get(position));
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.perk_row;
    }

    @Override
    protected CharSequence getHeaderText() {
        return null;
    }

    private class PerkViewHolder extends ClickableHolder {

        TextView name;
        TextView points;

        public PerkViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.perk_name);
            points = (TextView) itemView.findViewById(R.id.perk_points);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps do nothing when no listener is set or when the base adapter reports the
            // position as not selectable.
            if (listener != null && isSelectable(position)) {
                if (selectionMode == 1) {
                    // Clear before toggle necessary for single selection
                    clearSelection();
                }
                toggleSelection(position);
                listener.onItemSelected((Perk) getItem(position));
            }
        }
    }
}
