/*
 * Groups the client's sale items under month headers and binds each row's description, sale date,
 * price and amount paid. The constructor supplies a SectionNamer that names sections by the sale's
 * month and year. It also picks a currency format from the studio location's locale and
 * region-currency flag. bindItemViewHolder fills the SaleItemHolder made for each row and leaves a
 * field blank when its source value is null.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.CurrencyFormatter;
import com.weldaza.fma.views.adapters.SectionedAdapter;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The client's purchases by month: what was bought, when, its price and what was paid, in the studio's currency.
 */
public class PurchasesAdapter extends SectionedAdapter<SaleItem> {

    /**
     * Uses MEDIUM style in the device's default locale.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private final NumberFormat currencyFormat;

    public PurchasesAdapter(FragmentActivity activity, GymSessionManager session, List<SaleItem> saleItems) {
        super(activity, R.layout.appointment_header_row, android.R.id.text1, saleItems, new SectionNamer<SaleItem>() {
            // The pattern gives the full month name and four-digit year in the default locale. It
            // is capitalised below, so every sale in the same month of the same year shares one
            // section name.
            private DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
            @Override
            public String getSectionName(SaleItem item) {
                // Items with no sale, or a sale with no time, get an empty section name.
                return item.getSale() != null && item.getSale().getSaleDateTime() != null
                        ? monthFormat.format(item.getSale().getSaleDateTime()).toUpperCase()
                        : "";
            }
        });
        LocationMBOSettings settings = session.getLocationSettings();
        // Without location settings, the format falls back to the en-US locale.
        currencyFormat = settings != null
                ? CurrencyFormatter.getCurrencyFormat(settings.getStudioLocale(), settings.getUseRegionCurrency())
                : CurrencyFormatter.getCurrencyFormat("en-US");
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int viewType, View view) {
        return new SaleItemHolder(view);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int viewType) {
        SaleItem item = (SaleItem) getItem(position);
        SaleItemHolder itemHolder = (SaleItemHolder) holder;

        // The description is HTML and is rendered with its markup. A null description clears the
        // row's text.
        itemHolder.description.setText(item.getDescription() != null ? Html.fromHtml(item.getDescription()) : null);
        itemHolder.date.setText(item.getSale() != null && item.getSale().getSaleDateTime() != null
                ? dateFormat.format(item.getSale().getSaleDateTime()) : null);
        itemHolder.price.setText(item.getPrice() != null ? currencyFormat.format(item.getPrice()) : null);
        // The paid amount is placed into the purchase_paid string, so its surrounding wording
        // comes from resources.
        itemHolder.paid.setText(item.getAmountPaid() != null
                ? getContext().getString(R.string.purchase_paid, currencyFormat.format(item.getAmountPaid())) : null);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.row_purchase;
    }

    @Override
    protected CharSequence getHeaderText() {
        return null;
    }

    /**
     * Looks up the four row views once per holder, so each bind does not search the layout again.
     */
    private class SaleItemHolder extends RecyclerView.ViewHolder {
        TextView description;
        TextView date;
        TextView price;
        TextView paid;

        SaleItemHolder(View view) {
            super(view);
            description = (TextView) view.findViewById(R.id.purchase_description);
            date = (TextView) view.findViewById(R.id.purchase_date);
            price = (TextView) view.findViewById(R.id.purchase_price);
            paid = (TextView) view.findViewById(R.id.purchase_paid);
        }
    }
}
