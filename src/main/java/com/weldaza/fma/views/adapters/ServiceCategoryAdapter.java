/*
 * Shows service categories as one section under the uppercased categories string, with one name
 * row per category. Rows are created and bound through the SectionedAdapter hooks. Click handling
 * comes from ClickableHolder, since CategoryViewHolder adds none of its own.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.galrelor.domain.ServiceCategory;

import java.util.List;

public class ServiceCategoryAdapter extends SectionedAdapter<ServiceCategory> {
    public ServiceCategoryAdapter(final Context context, List<ServiceCategory> categories) {
        super(context, R.layout.pos_header_row, android.R.id.text1, categories, new SectionedAdapter.SectionNamer<ServiceCategory>() {
            @Override
            public String getSectionName(ServiceCategory item) {
                // Returns the same name for every category, so they all form a single section.
                return context.getString(R.string.pos_categories).toUpperCase();
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int viewType, View view) {
        return new CategoryViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int section) {
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        ServiceCategory category = (ServiceCategory) getItem(position);

        categoryHolder.nameText.setText(category.getName());
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.pos_category_row;
    }

    @Override
    protected CharSequence getHeaderText() {
        // Returns null, where the catalog adapter supplies empty-category text.
        return null;
    }

    private class CategoryViewHolder extends ClickableHolder  {
        private TextView nameText;

        CategoryViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.name);
        }
    }
}
