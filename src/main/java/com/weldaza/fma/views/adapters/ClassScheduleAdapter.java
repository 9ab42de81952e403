/*
 * Shows a gym class schedule in a RecyclerView, grouped by the base SectionedAdapter into sections
 * named from each class's start date, with one styled row per class. getItemViewType turns each
 * item into a status number: the class's status id, or 11 for an open class when mobile signup is
 * off. bindItemViewHolder hands its third argument to bindRow as the status that applyStyle
 * switches on to pick colours and icons. Staff filtering runs through setStaffFilter and
 * getFilter, which call the base rebuildVisibleSections, and that in turn uses filterItems. The
 * settings field is shared by type selection, binding and holder creation.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.DateFormats;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.widgets.TintedLayerDrawable;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Staff;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClassScheduleAdapter extends SectionedAdapter<ClassTypeObject> {

    /**
     * Time-only formatter; bindRow splits its output on a space into the hour text and an am/pm
     * badge.
     */
    private final DateFormat dateFormat;
    /**
     * getItemViewType checks this for null, but bindRow and the ClassRowHolder constructor call
     * its methods directly, so it must be set before rows are created or bound.
     */
    private GymSettings settings;
    private Filter filter;
    /**
     * Null or empty means no staff restriction; otherwise only classes taught by one of these
     * staff members stay visible.
     */
    private List<Staff> staffFilter;
    private boolean subsInRed;

    /**
     * Delegates to createRowHolder, a protected method, so the holder type can be changed in one
     * place.
     */
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int i, View inflatedView) {
        return  createRowHolder(i, inflatedView);
    }

    /**
     * Items without a start date all get an empty section name; the others get the weekday and
     * month day in the default locale, upper-cased.
     */
    public ClassScheduleAdapter(Context context, final List<ClassTypeObject> mValues, GymSettings settings, boolean subsInRed) {
        super(context, R.layout.collapsible_header_row, android.R.id.text1, mValues, new SectionNamer<ClassTypeObject>() {
            private DateFormat dateFormat = new SimpleDateFormat("EEEE / MMMM dd", Locale.getDefault());
            @Override
            public String getSectionName(ClassTypeObject item) {
                if(item.getStartDate() != null) {
                    return dateFormat.format(item.getStartDate()).toUpperCase();
                }
                return "";
            }
        });
        dateFormat = DateFormats.getTimeFormat();
        this.settings = settings;
        this.subsInRed = subsInRed;
    }

    /**
     * Header and loading-footer types from the base adapter are passed through unchanged, and a
     * null item gives 0. For example, a class with status id 1 that is available, not full and not
     * waitlisted comes back as 11 when signup is off, so applyStyle hides its booked count instead
     * of adding the people icon.
     */
    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // the base adapter's own row types are passed through unchanged
        if (type == ITEM_TYPE_HEADER || type == ITEM_TYPE_LOADING_FOOTER) {
            return type;
        }

        ClassTypeObject item = (ClassTypeObject) getItem(position);
        if (item == null) {
            return 0;
        }
        // Counts as true only when settings exist and the signup flag is non-null and true; a null
        // flag means false.
        boolean timeForDetails = settings != null && settings.isAllowMobileSignup() != null && settings.isAllowMobileSignup();
        int classStatus = item.getStatus().getId();
        if (!timeForDetails && item.isAvailable() && !item.isFull() && !item.onTheWaitlist()) {
            return 11;
        }

        return classStatus;
    }

    private void setIndicatorColor(ClassRowHolder holder, @ColorInt int color) {
        holder.indicatorDrawable.setColor(color);
    }

    /**
     * Skips headers, type 0 (null items) and classes that are not available. If no position
     * matches, it returns getItemCount(). For example, header, unavailable class, available class
     * gives 2.
     */
    public int findFirstAvailableIndex() {
        int i = 0;
        while (i < getItemCount()) {
            int type = getItemViewType(i);
            if (type != ITEM_TYPE_HEADER && type != 0 && ((ClassTypeObject) getItem(i)).isAvailable()) {
                break;
            } else {
                i++;
            }
        }
        return i;
    }

    /**
     * Inactive rows (cancelled or already passed) are disabled and lose their arrow and status
     * icon.
     */
    private boolean isActive(ClassTypeObject item) {
        boolean isCanceled = item.isCancelled();
        boolean isPastClass = item.hasClassPassed();
        return !isCanceled && !isPastClass;
    }

    /**
     * The filter constraint is ignored, so an empty string is enough to re-run staff filtering.
     */
    public void setStaffFilter(List<Staff> staffFilter) {
        this.staffFilter = staffFilter;
        getFilter().filter("");
    }

    /**
     * A new Filter is built on every call. Its results are not carried in FilterResults:
     * performFiltering rebuilds the sections in the base adapter, and publishResults only tells
     * the RecyclerView to redraw.
     */
    @Override
    public Filter getFilter() {
        filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                rebuildVisibleSections();
                return new FilterResults();
            }
        };
        return filter;
    }

    /**
     * Only clears the fields. Sections are not rebuilt and nothing is notified until filtering
     * runs again.
     */
    public void clearFilters() {
       filter = null;
       staffFilter = null;
    }

    /**
     * Classes are kept when no staff filter is set or their staff id equals any filter entry's id.
     * With a filter of ids 3 and 7, a class taught by id 7 is kept, one taught by id 4 is dropped,
     * and one with no staff is dropped.
     */
    @Override
    protected ArrayList<ClassTypeObject> filterItems(ArrayList<ClassTypeObject> sessions) {
        ArrayList<ClassTypeObject> filteredList = new ArrayList<>();
        for (ClassTypeObject item : sessions) {
            boolean noStaffFilters = staffFilter == null || staffFilter.size() <= 0;
            boolean passStaffFilter = false;
            if (!noStaffFilters){
                Staff staff = item.getStaff();
                if (staff != null) {
                    for (Staff filter: staffFilter){
                        if (staff.getId() == filter.getId()){
                            passStaffFilter = true;
                            break;
                        }
                    }
                }
            }
            if (noStaffFilters || passStaffFilter) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    protected ClassRowHolder createRowHolder(int i, final View rowView) {
        return new ClassRowHolder(rowView);
    }

    /**
     * The third argument is passed on as the status that bindRow and applyStyle style the row by.
     */
    @Override
    protected void bindItemViewHolder(int i, final RecyclerView.ViewHolder viewHolder, int index) {
        ClassTypeObject item = (ClassTypeObject) getItem(i);
        ClassRowHolder classRowHolder = (ClassRowHolder) viewHolder;
        bindRow(classRowHolder, item, index);
    }

    @Override
    protected CharSequence getHeaderText() {
        return getContext().getString(R.string.no_classes);
    }

    @Override
    protected int getItemLayout(int i) {
        return R.layout.class_row;
    }

    /**
     * Does not notify, so rows already bound keep their old look until rebound.
     */
    public void setSettings(GymSettings settings) {
        this.settings = settings;
    }

    /**
     * Starts from normal colours with the status icon hidden, then adjusts by status. Statuses 1,
     * 6 and 19 put a people icon above the booked count. Statuses 2, 12, 14 and 16 use booked
     * colours with a check icon, and 13 uses waitlist colours with a waitlist icon. Statuses 9 and
     * 11 hide the count. Any other status keeps the defaults.
     */
    private void applyStyle(ClassRowHolder holder, ClassTypeObject item, int status) {
        Context context = getContext();
        int foregroundColorRes = R.color.scheduleLabelNormal;
        int backgroundColorRes = R.color.scheduleBackgroundNormal;
        holder.statusIconView.setVisibility(View.GONE);

        switch (status) {
            case 6:
            case 19: {
                // The icon is tinted per state to match the text colours: normal, pressed, and
                // disabled for inactive rows.
                TintedLayerDrawable d  = new TintedLayerDrawable(new Drawable[]{
                        ContextCompat.getDrawable(context, R.drawable.cell_people)
                });
                d.setDefaultColor(ContextCompat.getColor(context, R.color.scheduleLabelNormal));
                d.setPressedColor(ContextCompat.getColor(context, R.color.scheduleLabelSelected));
                d.setDisabledColor(ContextCompat.getColor(context, R.color.scheduleLabelUnavailable));

                holder.totalBookedView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            }
            break;
            case 16:
                foregroundColorRes = R.color.scheduleLabelBooked;
                backgroundColorRes = R.color.scheduleBackgroundBooked;
                holder.totalBookedView.setVisibility(View.GONE);
                // The check icon appears only while the class is still active.
                holder.statusIconView.setVisibility(isActive(item) ? View.VISIBLE: View.GONE);
                holder.statusIconView
                        .setBackgroundDrawable(new IconDrawable(context, FontAwesomeIcons.fa_check_circle_o)
                        .colorRes(R.color.scheduleLabelBooked).sizeDp(25));

            break;

            case 2:
            case 12:
            case 14:
                foregroundColorRes = R.color.scheduleLabelBooked;
                backgroundColorRes = R.color.scheduleBackgroundBooked;
                holder.totalBookedView.setVisibility(View.GONE);
                holder.statusIconView.setVisibility(isActive(item) ? View.VISIBLE: View.GONE);
                holder.statusIconView
                        .setBackgroundDrawable(new IconDrawable(context, FontAwesomeIcons.fa_check_circle_o)
                                .colorRes(R.color.scheduleLabelBooked)
                                .sizeDp(25));
            break;

            case 13:
                foregroundColorRes = R.color.scheduleLabelWaitlisted;
                backgroundColorRes = R.color.scheduleBackgroundWaitlisted;
                holder.totalBookedView.setVisibility(View.GONE);
                holder.statusIconView.setVisibility(isActive(item) ? View.VISIBLE: View.GONE);
                // A waitlist icon replaces the check icon used for booked statuses; it is tinted
                // like the label, with the shared pressed and disabled colours.
                Drawable d = ContextCompat.getDrawable(context, R.drawable.cell_waitlist);
                TintedLayerDrawable newDrawable = new TintedLayerDrawable(new Drawable[]{d});
                newDrawable.setDefaultColor(ContextCompat.getColor(context, R.color.scheduleLabelWaitlisted));
                newDrawable.setPressedColor(ContextCompat.getColor(context, R.color.scheduleLabelSelected));
                newDrawable.setDisabledColor(ContextCompat.getColor(context, R.color.scheduleLabelUnavailable));
                holder.statusIconView.setBackgroundDrawable(newDrawable);
            break;

            case 1:
                TintedLayerDrawable d2  = new TintedLayerDrawable(new Drawable[]{
                    ContextCompat.getDrawable(context, R.drawable.cell_people)
                });
                d2.setDefaultColor(ContextCompat.getColor(context, R.color.scheduleLabelNormal));
                d2.setPressedColor(ContextCompat.getColor(context, R.color.scheduleLabelSelected));
                d2.setDisabledColor(ContextCompat.getColor(context, R.color.scheduleLabelUnavailable));
                holder.totalBookedView.setCompoundDrawablesWithIntrinsicBounds(null, d2, null, null);
            break;

            case 9:
            case 11:
                holder.totalBookedView.setVisibility(View.GONE);
            break;

        }
        // indicatorDrawable was mutated in the holder, so recolouring it changes only this row's
        // background.
        setIndicatorColor(holder, ContextCompat.getColor(context, backgroundColorRes));
        // The first matching state wins, so a disabled row shows the unavailable colour even when
        // pressed; the plain enabled entry comes last and catches every other enabled state.
        ColorStateList colorStateList = new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_enabled},//disabled
                new int[]{android.R.attr.state_pressed},//pressed
                new int[]{android.R.attr.state_enabled}//anything
            },
            new int[]{
                ContextCompat.getColor(context, R.color.scheduleLabelUnavailable),
                ContextCompat.getColor(context, R.color.scheduleLabelSelected),
                ContextCompat.getColor(context, foregroundColorRes)
            }
        );

        holder.totalBookedView.setTextColor(colorStateList);
        holder.instructorView.setTextColor(colorStateList);
        holder.nameView.setTextColor(colorStateList);
        holder.hourView.setTextColor(colorStateList);
        holder.ampmView.setTextColor(colorStateList);
        holder.arrowView.setTextColor(colorStateList);
        holder.statusIconView.setTextColor(colorStateList);

    }

    /**
     * Styles the row first, then fills in text. Later steps override some of applyStyle's
     * visibility choices, so the order of calls matters.
     */
    public void bindRow(ClassRowHolder holder, ClassTypeObject item, int status) {
        applyStyle(holder, item, status);

        final Context context = getContext();
        // Cleared on every bind so a recycled holder does not keep an earlier waitlist number.
        holder.statusIconView.setText("");
        boolean isCanceled = item.isCancelled();

        boolean isActive = isActive(item);

        holder.rowView.setEnabled(isActive);
        holder.arrowView.setVisibility(isActive ? View.VISIBLE : View.GONE);
        // Space is hidden for booked or waitlisted classes, for zero capacity, or when settings
        // explicitly say false; a null setting does not hide it.
        boolean hideSpace = item.isBooked() || item.onTheWaitlist() || item.getCapacity() == 0 || Boolean.FALSE.equals(settings.isSpaceInClassAvailable());


        holder.totalBookedView.setVisibility(hideSpace ? View.GONE : View.VISIBLE);

        // The chevron points to the reading direction of the default locale; "{key}" is the syntax
        // IconTextView renders as an icon.
        boolean isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
        FontAwesomeIcons mChevron = isRtl? FontAwesomeIcons.fa_chevron_left : FontAwesomeIcons.fa_chevron_right;
        holder.arrowView.setText("{" + mChevron.key() + "}");

        // A 12-hour result such as "7:30 PM" splits into two parts and shows the badge. A 24-hour
        // "19:30" gives one part and hides it. A class time marked TBD replaces the hour text and
        // also hides the badge.
        String[] fmtTime = dateFormat.format(item.getStartDate()).split(" ");
        boolean hasAmPmBadge = fmtTime.length > 1;
        if (item.isClassTimeTBD()) {
            fmtTime[0] = context.getString(R.string.enrollment_time_tbd);
            hasAmPmBadge = false;
        }
        holder.ampmView.setVisibility(hasAmPmBadge ? View.VISIBLE : View.GONE);
        holder.ampmView.setText(hasAmPmBadge ? fmtTime[1] : "");
        holder.hourView.setText(fmtTime[0]);
        // Class names may carry HTML markup, so they are rendered rather than shown raw.
        holder.nameView.setText(Html.fromHtml(item.getName()));

        List<String> extras = new ArrayList<>();

        // Cancellation takes precedence over a full class, which takes precedence over the
        // instructor name.
        if (isCanceled) {
            String cancelled = context.getString(R.string.class_cancelled);
            extras.add(cancelled);
        } else if (item.isFull()) {
            String full = context.getString(R.string.class_full);
            extras.add(full);
        } else if (settings.isInstructorNameAvailable()) {
            Staff staff = item.getStaff();
            String instructor = staff != null ? Html.fromHtml(staff.getFullName()).toString() : "";
            holder.instructorView.setTextColor(holder.hourView.getTextColors());
            extras.add(instructor);
        }

        if (extras.size() > 1) {
            String extraStr = StringUtils.join(extras.toArray(new String[extras.size()]), " | ");
            holder.instructorView.setText(extraStr);
        } else if (extras.size() == 1) {
            holder.instructorView.setText(extras.get(0));
        }

        // A positive waitlist id shows the queue position, e.g. position 3 becomes "#3".
        if (item.getWaitlistID() > 0) {
            holder.statusIconView.setText(String.format("#%1$d", item.getWaitlistPosition()));
        }
        // With capacity 20, 18 registered gives the space-left string with (18, 20). With 20 or
        // more registered, the text is the waitlist string if the class is waitlistable, or
        // otherwise the full string.
        if (holder.totalBookedView.getVisibility() == View.VISIBLE && item.getCapacity() > 0) {
            int capacity = item.getCapacity();
            int numberRegistered = item.getNumberRegistered();
            boolean isWaitlistable = item.isWaitlistable();
            String spaceStatus = "";
            if (capacity - numberRegistered > 0) {
                spaceStatus = context.getString(R.string.class_space_left, numberRegistered, capacity);
            }else {
                spaceStatus = isWaitlistable ? context.getString(R.string.class_wait_list) : context.getString(R.string.class_full);
            }
            holder.totalBookedView.setText(spaceStatus);
        }
    }

    /**
     * An inner class, so its constructor reads the adapter's context and settings.
     */
    private class ClassRowHolder extends ClickableHolder {
        TextView hourView;
        TextView ampmView;
        TextView nameView;
        TextView instructorView;
        TextView totalBookedView;
        View rowView;

        // Drawables taken out of the row's state lists so they can be recoloured
        ColorDrawable indicatorDrawable;
        GradientDrawable borderDrawable;
        GradientDrawable backgroundDrawable;
        TextView statusIconView;
        IconTextView arrowView;

        public ClassRowHolder(View rowView) {
            super(rowView);
            Context context = getContext();
            Resources resources = context.getResources();
            this.hourView = (TextView) rowView.findViewById(R.id.class_hour);
            this.ampmView = (TextView) rowView.findViewById(R.id.class_ampm);
            this.nameView = (TextView) rowView.findViewById(R.id.class_name);
            this.instructorView = (TextView) rowView.findViewById(R.id.class_instructor);
            this.totalBookedView = (TextView) rowView.findViewById(R.id.class_total_booked);
            this.statusIconView = (TextView) rowView.findViewById(R.id.user_status_icon);
            this.arrowView = (IconTextView) rowView.findViewById(R.id.row_arrow);
            // This field is the class_row child, not the root view passed to the constructor.
            this.rowView = rowView.findViewById(R.id.class_row);
            View shadeView = rowView.findViewById(R.id.class_row_ampm);

            // Pull the enabled-state drawables out of the state lists, then restore the previous state
            StateListDrawable stateList = (StateListDrawable) ContextCompat.getDrawable(getContext(), R.drawable.class_row_bg);
            this.rowView.setBackgroundDrawable(stateList);
            int[] currentState = stateList.getState();
            stateList.setState(new int[]{android.R.attr.state_enabled});
            indicatorDrawable = (ColorDrawable)stateList.getCurrent().mutate();
            stateList.setState(currentState);

            // The time box uses the same technique: its enabled child is a layer drawable whose
            // border and background layers are recoloured.
            stateList = (StateListDrawable) ContextCompat.getDrawable(context, R.drawable.row_left_bg);
            shadeView.setBackgroundDrawable(stateList);
            currentState = stateList.getState();
            stateList.setState(new int[]{android.R.attr.state_enabled});
            LayerDrawable layers = (LayerDrawable) stateList.getCurrent().mutate();
            GradientDrawable border = (GradientDrawable) layers.findDrawableByLayerId(R.id.border).mutate();
            GradientDrawable background = (GradientDrawable) layers.findDrawableByLayerId(R.id.background).mutate();

            int baseColor = ContextCompat.getColor(context, android.R.color.black);
            // Both colours scale black by the darkening factor, with the border lighter than the
            // fill. A factor of 0.5 gives a border scale of 0.6 and a background scale of 0.5.
            int borderColor = ColorUtils.scaleColor(baseColor, 1 - AppConfig.scheduleTimeBoxDarkening * 0.8f);
            int backgroundColor = ColorUtils.scaleColor(baseColor, 1 - AppConfig.scheduleTimeBoxDarkening);
            border.setStroke(
                    (int)resources.getDimension(R.dimen.schedule_time_border_width),
                    borderColor,
                    resources.getDimension(R.dimen.schedule_time_border_dash_width),
                    resources.getDimension(R.dimen.schedule_time_border_dash_gap)
            );
            background.setColor(backgroundColor);
            // After the earlier state is restored, the layers of whichever child is now current
            // are kept for this holder.
            stateList.setState(currentState);
            layers = (LayerDrawable) stateList.getCurrent().mutate();
            borderDrawable = (GradientDrawable) layers.findDrawableByLayerId(R.id.border);
            backgroundDrawable = (GradientDrawable) layers.findDrawableByLayerId(R.id.background);

            // INVISIBLE keeps the line's space in the layout. This is decided once, when the
            // holder is created, so later setSettings calls do not change existing holders.
            if (!settings.isInstructorNameAvailable() && !AppConfig.showSessionTypeNameInSchedule) {
                instructorView.setVisibility(View.INVISIBLE);
            } else {
                instructorView.setVisibility(View.VISIBLE);
            }
        }
    }
}
