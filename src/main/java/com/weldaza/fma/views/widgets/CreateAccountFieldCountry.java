/*
 * Country spinner field that maps the selected item's code back to a country in the array given by
 * setCountries. It notifies a country listener when the selection changes and reports the country
 * code as the field value. setCountries must be called before a selection arrives, because the
 * lookup iterates that array. With no listener set, selections have no effect at all.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.weldaza.fma.domain.view.CreateAccountViewDomain;
import com.galrelor.domain.WorldRegionCountry;

/**
 * This class displays a spinner of countries. Its purpose is to select a country.
 *
 */
public class CreateAccountFieldCountry extends CreateAccountFieldSpinner {

    private WorldRegionCountry[] countries;
    private CreateAccountViewDomain.WorldRegionListener countryChangeListener;
    private WorldRegionCountry previousSelection;

    public CreateAccountFieldCountry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CreateAccountFieldCountry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateAccountFieldCountry(Context context) {
        super(context);
    }

    /**
     * Matches on the country code, ignoring case. Returns null for a null code or when no country
     * matches.
     */
    private WorldRegionCountry getItemForName(String countryName) {
        for (WorldRegionCountry country : countries) {
            if (countryName != null && countryName.compareToIgnoreCase(country.getCode()) == 0) {
                return country;
            }
        }
        return null;
    }

    @Override
    protected void doSetupWidget() {
        widget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, the selection is ignored and the field value is not updated
                // either.
                if (countryChangeListener != null) {
                    FieldSpinnerItem selectedItem = (FieldSpinnerItem) parent.getItemAtPosition(position);
                    String selectedName = selectedItem.getCode();
                    WorldRegionCountry selectedCountry = getItemForName(selectedName);
                    // Codes missing from the countries array are skipped.
                    if (selectedCountry != null) {
                        // The listener fires only when the country differs from the last one, so
                        // picking the same country again does not notify it. The value is still
                        // reported on every selection.
                        if (!selectedCountry.equals(previousSelection))
                            countryChangeListener.onCountrySelected(selectedCountry);
                        previousSelection = selectedCountry;
                        onWidgetValueChanged(selectedCountry.getCode());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    public void setOnCountryChangedListener(CreateAccountViewDomain.WorldRegionListener listener) {
        countryChangeListener = listener;
    }

    public void setCountries(WorldRegionCountry[] countries) {
        this.countries = countries;
    }
}
