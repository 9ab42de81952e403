/*
 * Shows services as list rows grouped under upper-cased type-group headers, each row with its
 * name, price, tax amount and quantity, plus a struck-through original price when a promo applies.
 * Selection is kept per adapter position in a sparse map: a row tap toggles that position and
 * passes the item to the inherited listener, and in single-choice mode it clears the other
 * positions first. The plus and minus buttons change the Service's quantity in place and report it
 * through the ServiceChangeListener. Prices are formatted with one currency format, built in the
 * constructor from the session's location settings.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.CurrencyFormatter;
import com.weldaza.fma.views.layouts.CheckableRelativeLayout;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ServicesAdapter extends SectionedAdapter<Service> {
    /**
     * Keyed by adapter position, not by Service. Deselecting stores false rather than removing the
     * key, and positions never stored read as false.
     */
    private final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    private final NumberFormat currencyFormat;
    private ServiceChangeListener changeListener;
    private boolean showQuantityControls;

    public ServicesAdapter(Context context, GymSessionManager sessionManager, List<Service> services) {
        // Services with no type group all fall under one empty section name.
        super(context, R.layout.collapsible_header_row, android.R.id.text1, services, new SectionNamer<Service>() {
            @Override
            public String getSectionName(Service service) {
                if (service.getTypeGroup() != null) {
                    return service.getTypeGroup().toUpperCase();
                }
                return "";
            }
        });
        LocationMBOSettings locationSettings = sessionManager.getLocationSettings();
        // Built once, so the format keeps the locale and region-currency choice that were in
        // effect when the adapter was made.
        currencyFormat = CurrencyFormatter.getCurrencyFormat(locationSettings.getStudioLocale(), locationSettings.getUseRegionCurrency());
    }

    @Override
    public boolean isSelectable(int position) {
        // While checkout is disabled app-wide, no row can be selected, whatever the base class
        // decides.
        return !AppConfig.disableCheckout && super.isSelectable(position);
    }

    /**
     * Rebinds every row, because any position may have been selected.
     */
    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Flips one position and rebinds only that row. For example, position 3 with no entry becomes
     * true; tapping it again stores false.
     */
    public void toggleSelection(int position) {
        final boolean selected = selectedPositions.get(position, false);
        selectedPositions.put(position, !selected);
        notifyItemChanged(position);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int viewType, View view) {
        return createServiceHolder(viewType, view);
    }

    /**
     * Subclasses may override this, but bindItemViewHolder casts every item holder to
     * ServiceHolder, so an override must return one.
     */
    protected ServiceHolder createServiceHolder(int viewType, View view) {
        return new ServiceHolder(view);
    }


    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int viewType) {
        final Service service = (Service) getItem(position);
        final ServiceHolder serviceHolder = (ServiceHolder) holder;
        serviceHolder.nameView.setText(Html.fromHtml(service.getName()));

        serviceHolder.quantityControls.setVisibility(showQuantityControls ? View.VISIBLE : View.GONE);

        // Rounds half-even to two places, so an online price of 10.125 becomes 10.12.
        BigDecimal price = BigDecimal.valueOf(service.getOnlinePrice()).setScale(2, BigDecimal.ROUND_HALF_EVEN);
        if (service.getAppliedPromo() != null) {
            serviceHolder.originalPriceView.setVisibility(View.VISIBLE);
            serviceHolder.originalPriceView.setText(currencyFormat.format(price));
            // The promo price is not rescaled, and it replaces the base price for both the display
            // and the tax figure below.
            price = BigDecimal.valueOf(service.getPriceWithPromo());
        } else {
            serviceHolder.originalPriceView.setVisibility(View.GONE);
        }
        serviceHolder.priceView.setText(currencyFormat.format(price));

        BigDecimal taxRate = null;
        if (service.getTaxRate() != null) {
            taxRate = BigDecimal.valueOf(service.getTaxRate());
        } else {
            taxRate = BigDecimal.ZERO;
        }
        // compareTo is used so that a rate of 0.00 also counts as zero; equals would treat it as
        // nonzero because its scale differs. The rate is multiplied in as a fraction: 20.00 × 0.1
        // gives 2.000, shown as 2.00.
        if (taxRate.compareTo(BigDecimal.ZERO) == 0) {
            serviceHolder.taxesView.setVisibility(View.GONE);
        } else {
            serviceHolder.taxesView.setVisibility(View.VISIBLE);
            BigDecimal taxes = price.multiply(taxRate).setScale(2, BigDecimal.ROUND_HALF_EVEN);
            serviceHolder.taxesView.setText(currencyFormat.format(taxes));
        }

        // Handlers are set again on every bind because holders are recycled, and each closure
        // captures the service bound at that moment. This handler does not refresh quantityView;
        // the new count appears on the next bind.
        serviceHolder.increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service.setQuantity(service.getQuantity() + 1);
                serviceHolder.rowBackground.setEnabled(true);
                if (changeListener != null) {
                    changeListener.onServiceChanged(service);
                }
            }
        });
        serviceHolder.decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity never goes below zero. At zero it is set to 0 again, and the listener
                // is still told.
                if (service.getQuantity() > 0) {
                    service.setQuantity(service.getQuantity() - 1);
                } else {
                    service.setQuantity(0);
                }
                if (changeListener != null) {
                    changeListener.onServiceChanged(service);
                }
            }
        });

        // A row with a positive quantity gets the service background and colour state list.
        // Otherwise its text is drawn in the normal label colour at 70% alpha.
        if (service.getQuantity() > 0) {
            serviceHolder.rowBackground.setBackgroundResource(R.drawable.service_background);
            ColorStateList normalText = ContextCompat.getColorStateList(getContext(),  R.color.service_label);
            serviceHolder.nameView.setTextColor(normalText);
            serviceHolder.priceView.setTextColor(normalText);
            serviceHolder.originalPriceView.setTextColor(ContextCompat.getColor(getContext(), R.color.cancelAction));
            serviceHolder.taxesView.setTextColor(normalText);
            serviceHolder.quantityView.setTextColor(normalText);
            serviceHolder.decreaseButton.setTextColor(normalText);
        } else {
            int normalText = ColorUtils.adjustAlpha(ContextCompat.getColor(getContext(), R.color.serviceLabelNormal), 0.7f);
            serviceHolder.nameView.setTextColor(normalText);
            serviceHolder.priceView.setTextColor(normalText);
            serviceHolder.originalPriceView.setTextColor(normalText);
            serviceHolder.taxesView.setTextColor(normalText);
            serviceHolder.quantityView.setTextColor(normalText);
            serviceHolder.decreaseButton.setTextColor(normalText);
        }
        serviceHolder.quantityView.setText(String.valueOf(service.getQuantity()));

        // Applied last so the checkable background shows this position's current selection.
        final boolean isSelected = selectedPositions.get(position, false);
        serviceHolder.rowBackground.setSelected(isSelected);
    }

    /**
     * Checks every position from 0 to getItemCount() - 1 and returns the selected items in
     * position order, or an empty list if none is selected.
     */
    public List<Service> getSelectedServices() {
        List<Service> selectedItems = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (selectedPositions.get(i)) {
                selectedItems.add((Service) getItem(i));
            }
        }
        return selectedItems;
    }

    @Override
    protected int getItemLayout(int position) {
        return R.layout.services_row;
    }

    @Override
    protected CharSequence getHeaderText() {
        // A null means this adapter supplies no header text of its own.
        return null;
    }

    private class ServiceHolder extends ClickableHolder {
        CheckableRelativeLayout rowBackground;
        TextView nameView;
        TextView priceView;
        TextView originalPriceView;
        TextView taxesView;
        TextView quantityView;
        ViewGroup quantityControls;
        Button increaseButton;
        Button decreaseButton;

        public ServiceHolder(View itemView) {
            super(itemView);
            rowBackground = (CheckableRelativeLayout) itemView.findViewById(R.id.row_bg);
            nameView = (TextView) itemView.findViewById(R.id.name);
            priceView = (TextView) itemView.findViewById(R.id.price);
            originalPriceView = (TextView) itemView.findViewById(R.id.original_price);
            taxesView = (TextView) itemView.findViewById(R.id.taxes);
            quantityView = (TextView) itemView.findViewById(R.id.quantity);
            quantityControls = (ViewGroup) itemView.findViewById(R.id.quantity_control);
            increaseButton = (Button) itemView.findViewById(R.id.quantity_up);
            decreaseButton = (Button) itemView.findViewById(R.id.quantity_down);

            // ORs in the strike-through so the existing paint flags are kept. It is set once per
            // holder, and the row hides the view whenever there is no promo.
            originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        @Override
        public void onClick(View view) {
            // Taps do nothing when no listener is attached. Selectability is checked at the
            // adapter position, but the toggle uses the layout position. In single-choice mode,
            // tapping a row that is already selected clears it and then toggles it back on, so it
            // stays selected.
            if (listener != null) {
                if (isSelectable(getAdapterPosition())) {
                    if (selectionMode == ListView.CHOICE_MODE_SINGLE) {
                        clearSelection();
                    }
                    final int position = getLayoutPosition();
                    toggleSelection(position);
                    listener.onItemSelected((Service) getItem(position));
                }
            }
        }
    }

    /**
     * Notified after each plus or minus tap, including a minus tap while the quantity is already
     * zero.
     */
    public static interface ServiceChangeListener {
        /**
         * Called when the quantity of a service is updated
         */
        public void onServiceChanged(Service service);
    }

}
