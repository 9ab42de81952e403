/*
 * Fills a compact contract summary (start date, recurring amount, payment schedule, total
 * duration, renewal date and tax note) from a contract template and a few pricing values. Every
 * constructor inflates the layout and caches the child views through init, which also reads the
 * showStartDate flag from XML. All the data arrives later in one setContractTemplate call, which
 * can be repeated to refresh the view. The billing frequency type string chooses which plural or
 * string resource describes the schedule and the duration.
 */
package com.weldaza.fma.views.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.resources.Styleables;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.pos.catalog.ContractItemMetadataTemplate;
import com.galrelor.android.util.time.DayFormatter;
import com.galrelor.connect.utils.ApiProvider;
import com.galrelor.connect.utils.FormatUtils;
import com.galrelor.android.util.time.FastDateFormat;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

public class MiniContractSummaryView extends FrameLayout {

    private RelativeLayout parent_startDate;
    private TextView tv_start;
    private TextView tv_duration;
    private TextView tv_recurringAmount;
    private TextView tv_paymentDate;
    private TextView tv_renewing;
    private RelativeLayout parent_renewingDate;
    private TextView tv_taxDisclaimer;

    /**
     * Stays false when the view is built without attributes or when the XML omits the attribute,
     * so the start date row is hidden by default.
     */
    private boolean showStartDate;

    public MiniContractSummaryView(Context context) {
        super(context);
        init(context, null);
    }

    public MiniContractSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MiniContractSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MiniContractSummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attaching to this view must happen before the findViewById calls, since they search only
        // this view's own children.
        LayoutInflater.from(context).inflate(R.layout.view_mini_contract_summary, this, true);
        tv_duration = (TextView) findViewById(R.id.contract_details_duration_value);
        tv_paymentDate = (TextView) findViewById(R.id.contract_details_payment_date_value);
        tv_recurringAmount = (TextView) findViewById(R.id.contract_details_recurring_amount_value);

        parent_startDate = (RelativeLayout) findViewById(R.id.contract_details_parent_start_date);
        tv_start = (TextView) findViewById(R.id.contract_details_start_date_value);

        parent_renewingDate = (RelativeLayout) findViewById(R.id.contract_details_parent_renewing_date);
        tv_renewing = (TextView) findViewById(R.id.contract_details_renewing_date_value);

        tv_taxDisclaimer = (TextView) findViewById(R.id.tax_disclaimer);

        if (attrs != null) {
            // Reads only the theme's resolved values for this view's styleable; passing 0 for both
            // defaults means no default style contributes.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, Styleables.MiniContractSummaryView, 0, 0);
            try {
                // index 0 is the showStartDate attribute
                showStartDate = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
        }

    }

    /**
     * Each call sets row visibility before text, so a view reused with different data never shows
     * a stale start or renewal row. Hidden rows keep their old text because only visible rows are
     * written.
     */
    public void setContractTemplate(@NonNull ContractItemMetadataTemplate template, BigDecimal recurringAmount, Locale locale, @Nullable PaymentConfiguration paymentConfiguration) {

        // The same Calendar is used for the displayed start date and for the day of month in the
        // monthly payment text.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(template.getStartDate());

        final FastDateFormat dateFormat = ApiProvider.getDateFormat(locale);

        parent_startDate.setVisibility(showStartDate ? View.VISIBLE : View.GONE);
        if (showStartDate){
            String startDate = dateFormat.format(startCalendar);
            tv_start.setText(startDate);
        }

        // Formatted by the shared number format from FormatUtils, so the currency symbol and
        // decimals depend on that helper rather than on the locale argument.
        tv_recurringAmount.setText(FormatUtils.getNumberFormat().format(recurringAmount));

        // A null cycle count or frequency counts as 0, which makes duration 0 and selects the zero
        // or other plural form.
        int numCycles = template.getTotalNumberOfBillingCycles() != null ? template.getTotalNumberOfBillingCycles() : 0;
        int itvl = template.getBillingFrequency() != null ? template.getBillingFrequency() : 0;
        // Example: frequency 2 with 6 cycles of type Month gives duration 12, which is shown
        // through the num_months plural.
        int duration = numCycles * itvl;

        String type = template.getBillingFrequencyType();

        String paymentDateStr;
        // A monthly plan billed every single month names the day instead of a count, so a start on
        // day 15 passes 15 to DayFormatter.
        if ("Month".equals(type) && itvl == 1) {
            int dayOfMonth = startCalendar.get(Calendar.DAY_OF_MONTH);
            paymentDateStr = getResources().getString(R.string.of_every_month, DayFormatter.formatDayOfMonth(getContext(), dayOfMonth));
        } else if ("Month".equals(type)) {
            paymentDateStr = getResources().getQuantityString(R.plurals.every_num_months, itvl, itvl);
        } else if ("Week".equals(type)) {
            paymentDateStr = getResources().getQuantityString(R.plurals.every_num_weeks, itvl, itvl);
        } else if ("Year".equals(type)) {
            paymentDateStr = getResources().getQuantityString(R.plurals.every_num_years, itvl, itvl);
        } else {
            // A null type and any unlisted type, including WhenThePricingOptionRunsOut, fall
            // through to the run-out text.
            paymentDateStr = getResources().getString(R.string.due_until_pricing_options_run_out);
        }
        tv_paymentDate.setText(paymentDateStr);

        // Stays null for a null or unlisted type, so the duration text is cleared by the setText
        // below.
        String durationStr = null;
        if (type != null){
            switch (type){
                case "Week":
                    durationStr = getResources().getQuantityString(R.plurals.num_weeks, duration, duration);
                    break;
                case "Month":
                    durationStr = getResources().getQuantityString(R.plurals.num_months, duration, duration);
                    break;
                case "Year":
                    durationStr = getResources().getQuantityString(R.plurals.num_years, duration, duration);
                    break;
                case "WhenThePricingOptionRunsOut":
                    // Only this case ignores the billing frequency and counts cycles alone, so 6
                    // cycles shows 6 even at frequency 2.
                    int defaultDuration = template.getTotalNumberOfBillingCycles() != null ? template.getTotalNumberOfBillingCycles() : 0;
                    durationStr = getContext().getResources().getQuantityString(R.plurals.duration_contract, defaultDuration, defaultDuration);
                    break;
            }
        }
        tv_duration.setText(durationStr);

        // A positive day count gives a concrete renewal date; zero or null switches to the
        // cycle-based text below.
        int numRenewalDays = template.getDurationDays() == null ? 0 : template.getDurationDays();
        // Treats a null flag as not auto-renewing, which hides the renewal row.
        boolean isAutoRenewing = template.isAutoRenewing() != null && template.isAutoRenewing();

        parent_renewingDate.setVisibility(isAutoRenewing ? View.VISIBLE : View.GONE);
        if(isAutoRenewing) {
            String renewDateStr;
            if (numRenewalDays > 0) {
                Calendar renewCalendar = Calendar.getInstance();
                renewCalendar.setTime(template.getStartDate());
                // Counts days from the template's start date, so a 30-day duration renews 30
                // calendar days after the start.
                renewCalendar.add(Calendar.DATE, numRenewalDays);
                renewDateStr = dateFormat.format(renewCalendar);
            } else {
                int num = template.getTotalNumberOfBillingCycles() != null ? template.getTotalNumberOfBillingCycles() : 0;
                renewDateStr = getContext().getResources().getQuantityString(R.plurals.num_renews_when_pricing_option_runs_out, num, num);
            }
            tv_renewing.setText(renewDateStr);
        }

        // A null configuration hides the note, as does tax-inclusive pricing; it shows only for
        // known tax-exclusive pricing.
        tv_taxDisclaimer.setVisibility(paymentConfiguration != null && !paymentConfiguration.isTaxInclusivePricing() ? View.VISIBLE : View.GONE);
    }
}
