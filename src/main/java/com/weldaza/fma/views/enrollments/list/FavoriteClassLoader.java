/*
 * Loads a member's favorite classes from the client service and turns them into a schedule adapter
 * split into one section per day. createRequest asks for classes over a 180-day window that starts
 * at the loader's date on a first load, or at the last class already in the adapter on later
 * loads. buildAdapter drops cancelled classes when the gym settings say to hide them, sorts the
 * rest by date and time, reuses or creates the adapter, and adds day headers. The firstLoad flag
 * links these steps: setDate sets it, and buildAdapter clears it after wiping old sections.
 */
package com.weldaza.fma.views.enrollments.list;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.CalendarUtils;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.views.adapters.ClassScheduleAdapter;
import com.galrelor.android.util.api.request.BaseRequest;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.FavoriteClass;
import com.galrelor.domain.comparator.ClassObjectOrderHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FavoriteClassLoader extends SessionLoader<FavoriteClass[]> {
    private boolean firstLoad = true;
    private GymSessionManager session;
    /**
     * Gives the full weekday and month names in the device locale; buildAdapter upper-cases each
     * header.
     */
    private DateFormat dayFormat = new SimpleDateFormat("EEEE / MMMM dd", Locale.getDefault());

    public FavoriteClassLoader(Context context, GymSessionManager session, MBOTab tab) {
        super(context, tab);
        this.session = session;
    }

    @Override
    protected RecyclerView.Adapter adaptResponse(FavoriteClass[] response) {
        return buildAdapter(response);
    }

    @Override
    protected String getErrorMessage(Exception error) {
        // Exception.getMessage may return null, so callers can get a null message.
        return error.getMessage();
    }

    protected RecyclerView.Adapter<RecyclerView.ViewHolder> buildAdapter(FavoriteClass[] data) {
        // Stays false when gym info or its settings are absent, so cancelled classes are kept.
        final boolean hideCanceled = session.getGymInfo() != null && session.getGymInfo().getSettings() != null && session.getGymInfo().getSettings().getHideCanceledClasses();
        List<ClassTypeObject> favoriteClasses = new ArrayList<>();

        for(FavoriteClass c : data) {
            boolean showclass = true;

            if(c.isCancelled() && hideCanceled) {
                showclass = false;
            }

            if(showclass) {
                favoriteClasses.add(c);
            }
        }

        // Order favorite classes
        Collections.sort(favoriteClasses, ClassObjectOrderHelper.getClassDateTimeComparator());
        Boolean subsInRed = session.getLocationSettings() != null && session.getLocationSettings().getSubsInRed();
        GymSettings settings = session.getGymInfo() != null ? session.getGymInfo().getSettings() : null;
        // Reusing the existing adapter lets later pages append to the classes already shown.
        ClassScheduleAdapter adapter = (ClassScheduleAdapter) getAdapter();
        if(adapter == null) {
            adapter = new ClassScheduleAdapter(getContext(), new ArrayList<ClassTypeObject>(), settings, subsInRed);
        }
        else {
            adapter.setSettings(settings);
        }

        // The flag is cleared only here, after createRequest has already read it, so only the
        // first request starts at the loader's date.
        if(firstLoad) {
            adapter.clearSections();
            firstLoad = false;
        }

        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTime(date);
        CalendarUtils.clearTime(dayCalendar);
        // With no classes left after filtering, one header is still built for the loader's own
        // day.
        int dayCount = 1;
        if(favoriteClasses.size() > 0) {
            ClassTypeObject lastItem = favoriteClasses.get(favoriteClasses.size() - 1);

            Calendar lastItemCalendar = Calendar.getInstance();
            lastItemCalendar.setTime(lastItem.getStartDate());
            long diff = lastItemCalendar.getTimeInMillis() - dayCalendar.getTimeInMillis();
            // toDays truncates the difference. For example, with the date at Monday midnight and
            // the last class on Wednesday at 18:00, the difference is 2 days 18 hours, which gives
            // 2 + 1 = 3 headers: Monday, Tuesday and Wednesday.
            dayCount = (int) TimeUnit.MILLISECONDS.toDays(diff) + 1;
        }

        String[] sections = new String[dayCount];
        for(int i = 0; i < sections.length; i++) {
            sections[i] = dayFormat.format(dayCalendar.getTime()).toUpperCase();
            // Each header is formatted before the calendar moves on, so the first header is the
            // loader's own day.
            dayCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        adapter.addSections(sections);
        adapter.addItems(favoriteClasses, true);

        return adapter;
    }

    @Override
    public void setDate(Date date) {
        super.setDate(date);
        firstLoad = true;
    }

    @Override
    protected BaseRequest<FavoriteClass[]> createRequest() {
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(this.date);
        ClassScheduleAdapter adapter = (ClassScheduleAdapter) getAdapter();

        if(adapter != null && !firstLoad) {
            ClassTypeObject lastItem = adapter.getLastItem();
            if (lastItem != null) {
                // Later pages start at the start time of the last class already loaded, not at the
                // loader's date.
                startDate.setTime(lastItem.getStartDate());
            }
        }

        String siteId = "";
        String locationId = "";

        if(session.getContact() != null) {
            siteId = session.getContact().getSiteid();
            locationId = session.getContact().getLocationid();
        }

        String programIds = getTab().getProgramIDs();
        // ids stays null when the tab has no program IDs.
        int[] ids = null;

        if(programIds != null) {
            // Pieces are parsed without trimming, so an entry such as " 5" does not parse.
            String[] idStrings = getTab().getProgramIDs().split(",");
            ids = new int[idStrings.length];

            for (int i = 0; i < idStrings.length; i++) {
                try {
                    ids[i] = Integer.parseInt(idStrings[i]);
                } catch (NumberFormatException e) {
                    // an unparsable id stays 0
                }
            }
        }

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(startDate.getTime());
        // The end date is always 180 days after the start date, whichever start was chosen.
        endDate.add(Calendar.DAY_OF_YEAR, 180);

        return ApiProvider.getInstance().getClientService().getClasses(siteId, locationId, startDate, endDate, ids, 50, 0, this, this);
    }

    @Override
    public Fragment createFragment(Object arg) {
        if (arg instanceof FavoriteClass) {
            FavoriteClass classObject = (FavoriteClass)arg;
            // Cancelled classes and other argument types return null, so they open no detail
            // screen.
            if (!classObject.isCancelled()) {
                return Navigator.classDetailFragment(classObject);
            }
        }
        return null;
    }

    @Override
    public void attachContext(Context context) {
        super.attachContext(context);
        // The session is fetched again from the newly attached context.
        session = GymSessionManager.getInstance(context);
    }

    public boolean isRetryEnabled() { return false; }
}
