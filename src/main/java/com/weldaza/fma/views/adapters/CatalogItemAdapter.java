/*
 * Lists catalog items and packages in one section and formats each row's name, price and labels
 * for selection. The constructor builds a currency format from the session's location settings
 * once, and bindItemViewHolder uses it for every row. Which branch draws a row depends on whether
 * the container holds an item or a package. Clicks go through CatalogItemViewHolder, which checks
 * isSelectable before handing the container to the base adapter's listener, so the AppConfig
 * checkout switch turns off every selection.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.CurrencyFormatter;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItem;
import com.galrelor.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.domain.ProgramType;
import com.galrelor.domain.pos.util.CartItemUtil;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * Provides a formatted list of catalog items and packages.
 * <p>
 * When a selectable row is clicked, the represented {@link CatalogItemOrPackageContainer}
 * is passed to the adapter's listener.
 */
public class CatalogItemAdapter extends SectionedAdapter<CatalogItemOrPackageContainer> {

    /**
     * Built once from the studio locale and the region-currency flag and reused for all price
     * text, so later changes to the location settings only reach a newly created adapter.
     */
    private final NumberFormat priceFormat;

    public CatalogItemAdapter(final Context context, GymSessionManager sessionManager, List<CatalogItemOrPackageContainer> categories) {
        // The namer returns the same uppercased string for every container, so all rows fall under
        // one section.
        super(context, R.layout.pos_header_row, android.R.id.text1, categories, new SectionedAdapter.SectionNamer<CatalogItemOrPackageContainer>() {
            @Override
            public String getSectionName(CatalogItemOrPackageContainer item) {
                return context.getString(R.string.pos_select_pass).toUpperCase();
            }
        });
        LocationMBOSettings settings = sessionManager.getLocationSettings();
        priceFormat = CurrencyFormatter.getFormat(settings.getStudioLocale(), settings.getUseRegionCurrency());
    }

    @Override
    public boolean isSelectable(int position) {
        // Selection is refused for every row while AppConfig.disableCheckout is set; otherwise the
        // base adapter's rule decides.
        return !AppConfig.disableCheckout && super.isSelectable(position);
    }

    @Override
    protected CatalogItemViewHolder createItemViewHolder(int viewType, View view) {
        return new CatalogItemViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int section) {
        CatalogItemOrPackageContainer container = (CatalogItemOrPackageContainer) getItem(position);
        CatalogItemViewHolder itemHolder = (CatalogItemViewHolder)holder;
        CatalogItem item = container.getItem();
        // Shared visibility value for labels that don't apply to the current row. Each branch sets
        // every label, because recycled holders keep the previous row's state.
        int invisibleState = View.GONE;
        // A container with an item is drawn as an item; any other container is treated as a
        // package, so a container is expected to hold one or the other.
        if(item != null) {
            item = container.getItem();
            // Item names are parsed as HTML, so markup and entities in the name render as
            // formatted text.
            itemHolder.nameText.setText(Html.fromHtml(item.getName()));
            // Rounds to two decimals with banker's rounding before the zero check and formatting:
            // 10.125 becomes 10.12 and 10.135 becomes 10.14.
            BigDecimal price = item.getSalePrice().setScale(2, BigDecimal.ROUND_HALF_EVEN);
            itemHolder.dealText.setVisibility(item.isDeal() ? View.VISIBLE : View.GONE);
            itemHolder.autopayText.setVisibility(invisibleState);
            // A price of zero or below shows the free label instead of a formatted amount.
            if (price.compareTo(BigDecimal.ZERO) > 0) {
                itemHolder.priceText.setText(priceFormat.format(price));
            } else {
                itemHolder.priceText.setText(R.string.pos_free);
            }
            CatalogItem.SeriesType seriesType = item.getSeriesType();
            ProgramType programType = item.getProgramTypeEnum();
            // Only class and enrollment programs show a series label. Time series read as
            // unlimited; Count series pass the session count to a plural resource both as quantity
            // and as value, so 10 picks the plural form for 10 and prints 10.
            if(programType == ProgramType.CLASS || programType == ProgramType.ENROLLMENT) {
                switch (seriesType) {
                    case Time:
                        itemHolder.seriesText.setVisibility(View.VISIBLE);
                        itemHolder.seriesText.setText(R.string.pos_unlimited_series);
                        break;
                    case Count:
                        itemHolder.seriesText.setVisibility(View.VISIBLE);
                        int countSeries = item.getSessionCount();
                        Resources res = getContext().getResources();
                        String classCountText = res.getQuantityString(R.plurals.plural_pos_series_classes, countSeries, countSeries);
                        itemHolder.seriesText.setText(classCountText);
                        break;
                    default:
                        itemHolder.seriesText.setVisibility(invisibleState);
                        break;
                }
            } else {
                itemHolder.seriesText.setVisibility(invisibleState);
            }
        } else {
            CatalogPackage pkg = container.getPackage();
            itemHolder.nameText.setText(pkg.getName());
            // Contract packages are priced by their autopay price, others by the discount price.
            // The two-decimal rounding binds only to the discount-price operand of the
            // conditional, so the autopay price is used as returned.
            BigDecimal salePrice = pkg.isContract() ? pkg.getPricing().getAutopayPrice() : pkg.getPricing()
                    .getDiscountPrice()
                    .setScale(2, BigDecimal.ROUND_HALF_EVEN);
            if (salePrice.compareTo(BigDecimal.ZERO) > 0) {
                itemHolder.priceText.setText(priceFormat.format(salePrice));
            } else {
                itemHolder.priceText.setText(R.string.pos_free);
            }
            // Packages never show a series label; contracts show the autopay label, and the deal
            // label comes from CartItemUtil rather than from a flag on the package.
            itemHolder.autopayText.setVisibility(pkg.isContract() ? View.VISIBLE : invisibleState );
            itemHolder.dealText.setVisibility(CartItemUtil.isDeal(pkg) ? View.VISIBLE : invisibleState );
            itemHolder.seriesText.setVisibility(invisibleState);
        }
    }

    @Override
    protected CharSequence getHeaderText() {
        // Supplies the empty-category string as the base adapter's header text.
        return getContext().getString(R.string.pos_empty_category);
    }

    @Override
    protected void bindEmptyFooter(int position, RecyclerView.ViewHolder holder) {
        super.bindEmptyFooter(position, holder);
        // Resizes the empty footer to the fabHeightWithMargin dimension in whole pixels;
        // requestLayout makes the new height apply to a row that is already laid out.
        int buttonHeight = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.fabHeightWithMargin);
        holder.itemView.getLayoutParams().height = buttonHeight;
        holder.itemView.requestLayout();
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.catalog_item_row;
    }

    /**
     * Holds the row's views, looked up once per inflated row, and turns clicks into listener
     * calls.
     */
    private class CatalogItemViewHolder extends ClickableHolder {
        RelativeLayout rowLayout;
        TextView nameText;
        TextView seriesText;
        TextView dealText;
        TextView autopayText;
        TextView priceText;

        CatalogItemViewHolder(View v) {
            super(v);
            rowLayout = (RelativeLayout) v.findViewById(R.id.row_bg);
            nameText = (TextView) v.findViewById(R.id.name);
            seriesText = (TextView) v.findViewById(R.id.series_count);
            dealText = (TextView) v.findViewById(R.id.deal_label);
            autopayText = (TextView) v.findViewById(R.id.autopay_label);
            priceText = (TextView) v.findViewById(R.id.price);
        }

        @Override
        public void onClick(View v) {
            // Does nothing without a listener or when the row isn't selectable, which covers every
            // row while checkout is disabled.
            if(listener == null || !isSelectable(getAdapterPosition())) {
                return;
            }
            // The container is read at the layout position at click time, so it matches the row as
            // currently drawn.
            CatalogItemOrPackageContainer container = (CatalogItemOrPackageContainer) getItem(getLayoutPosition());
            listener.onItemSelected(container);
        }
    }
}
