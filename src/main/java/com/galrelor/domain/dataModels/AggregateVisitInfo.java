/*
 * Summarizes visits to one class or appointment type. A base visit supplies the name, location
 * text and last date, while the counts, location and weekday flags are left for other code to fill
 * in. getDaysVisitedString turns the weekday flags into text, and the nested Comparison enum
 * orders summaries by recency, total visits or visits in the last month.
 */
package com.galrelor.domain.dataModels;

import com.galrelor.connect.utils.ApiProvider;
import com.galrelor.connect.utils.CompareUtils;
import com.galrelor.android.util.time.FastDateFormat;
import com.galrelor.domain.AppointmentTypeVisit;
import com.galrelor.domain.BaseVisit;
import com.galrelor.domain.ClassTypeVisit;
import com.galrelor.domain.Location;

import java.util.Calendar;
import java.util.Comparator;

public class AggregateVisitInfo
{
    public String name;
    public String imageUrl;
    public String locationName;
    public Calendar lastVisitDate;
    public int visitCount;
    public int visitsInLastMonth;
    public BaseVisit baseVisit;
    public Location       location;

    // indexed by Calendar day of week (daysVisited[1] == true means Sunday)
    public boolean[] daysVisited;

    public AggregateVisitInfo(BaseVisit base)
    {
        // Sized one past the largest DAY_OF_WEEK (7 in the Gregorian calendar, giving 8) so
        // Calendar.SUNDAY through SATURDAY index directly and slot 0 goes unused.
        daysVisited = new boolean[Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_WEEK) + 1];
        setInfoFromBaseVisit(base);
    }

    public void setInfoFromBaseVisit(BaseVisit base)
    {
        // Visits that are neither appointment nor class type leave name unchanged, which is null
        // after construction.
        if(base.isAppointmentType())
        {
            name = ((AppointmentTypeVisit)base).Name;
        }
        else if(base.isClassType())
        {
            name = ((ClassTypeVisit)base).ClassName;
        }

        // Reads this.location, which the constructor never sets, so imageUrl is null unless
        // location was assigned before a later call.
        imageUrl = this.location == null ? null : location.getStudioImageUrl();
        locationName = base.getCombinedSiteLocationName();
        lastVisitDate = base.getStartCal();
        baseVisit = base;
    }


    public String getDaysVisitedString()
    {
        FastDateFormat format = ApiProvider.DAY_FORMAT;
        Calendar cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        // The loop runs to the maximum inclusive to match the array's extra slot. Each set day is
        // written with a leading space and trim drops the first one, so flags 2 and 4 give
        // Monday's then Wednesday's formatted name, one space apart.
        for(int i = 0 ; i <= cal.getActualMaximum(Calendar.DAY_OF_WEEK); i++)
        {
            if(daysVisited[i])
            {
                cal.set(Calendar.DAY_OF_WEEK, i);
                sb.append(" ").append(format.format(cal));
            }
        }

        return sb.toString().trim();
    }

    /**
     * Each comparator first defers to a non-zero CompareUtils.compare of the two summaries
     * themselves.
     */
    public enum Comparison implements Comparator<AggregateVisitInfo>
    {
        MOST_RECENTLY_VISITED {
            @Override
            public int compare(AggregateVisitInfo o1, AggregateVisitInfo o2) {
                // if dates may be null handle this
                int comparison = CompareUtils.compare(o1,o2);
                if(comparison != 0)
                {
                    return comparison;
                }

                comparison =  CompareUtils.compare(o1.lastVisitDate, o2.lastVisitDate);
                if(comparison != 0)
                {
                    return comparison;
                }

                return o2.lastVisitDate.compareTo(o1.lastVisitDate); // reversed so the most recent comes first
            }
        },
        MOST_TIMES_VISITED() {
            @Override
            public int compare(AggregateVisitInfo o1, AggregateVisitInfo o2) {

                int comparison = CompareUtils.compare(o1,o2);
                if(comparison != 0)
                {
                    return comparison;
                }

                // Descending by count: with counts 3 and 5, 5 - 3 = 2 puts the 5-visit summary
                // first.
                return o2.visitCount - o1.visitCount;
            }
        },
        MOST_TIMES_LAST_MONTH
        {
            @Override
            public int compare(AggregateVisitInfo o1, AggregateVisitInfo o2)
            {
                int comparison = CompareUtils.compare(o1,o2);
                if(comparison != 0)
                {
                    return comparison;
                }

                // When both had visits last month the higher count wins and ties fall back to
                // recency. A summary with visits beats one without, and when neither has any,
                // recency decides.
                if(o1.visitsInLastMonth > 0 && o2.visitsInLastMonth > 0)
                {
                    if(o2.visitsInLastMonth == o1.visitsInLastMonth)
                    {
                        return MOST_RECENTLY_VISITED.compare(o1,o2);
                    }
                    return o2.visitsInLastMonth - o1.visitsInLastMonth;
                }
                if(o1.visitsInLastMonth > 0)
                    return -1;
                if(o2.visitsInLastMonth > 0)
                    return 1;
                return MOST_RECENTLY_VISITED.compare(o1,o2);
            }
        };
    }
}
