/*
 * Builds plain-text ACTION_SEND intents for sharing a class, a class schedule or a schedule item.
 * Each path formats a name, a duration in minutes and a start date and time, then passes the text
 * to shareText. shareText also copies the text to the clipboard, shows a toast and records a
 * "Share" analytics event. It returns the intent without starting it, so the caller must launch
 * it.
 */
package com.weldaza.fma.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.session.GymSessionManager;
import com.galrelor.domain.ClassTypeObject;

import java.util.Date;

public class ShareHelper {

    /**
     * Three cases, in order of priority: the app-wide custom message uses the gym contact's title
     * and website; a TBD class uses the TBD string in both slots; otherwise the duration and
     * formatted start time are used.
     */
    public static Intent createClassShareIntent(Activity activity, GymSessionManager gymSessionManager, ClassTypeObject classType) {
        String className = Html.fromHtml(classType.getName()).toString();
        String detailText;
        String gymTitle;

        if (AppConfig.useCustomShareMessage) {
            // This case needs gym info and its contact to be loaded in the session manager.
            Contact contact = gymSessionManager.getGymInfo().getContact();
            detailText = contact.getTitle();
            gymTitle = contact.getWebsite();
        } else if (classType.isClassTimeTBD()) {
            detailText = activity.getString(R.string.enrollment_time_tbd);
            gymTitle = detailText;
        } else {
            long startMillis = classType.getStartDate().getTime();
            long endMillis = classType.getEndDate().getTime();
            // Integer division gives whole minutes, rounded down. For example, 5400000 ms between
            // start and end gives 90, and 89.5 minutes gives 89.
            long classDuration = (endMillis - startMillis) / (1000 * 60);
            detailText = activity.getString(R.string.class_duration_min, classDuration);
            // The pattern gives weekday, month, day, year and 12-hour time.
            gymTitle = DateFormat.format("EEE MMM dd, yyyy h:mm a", classType.getStartDate()).toString();
        }

        return shareText(activity, activity.getString(R.string.share_text, className, detailText, gymTitle));
    }

    public static Intent createScheduleShareIntent(Activity activity, ClassSchedule cs) {
        String className = Html.fromHtml(cs.getClassDescription().getName()).toString();
        // Schedules keep the date and the times of day separately, so the date comes from
        // getStartDate and the clock time from getStartTime.
        return createRangeShareIntent(activity, className, cs.getStartDate(), cs.getStartTime(), cs.getEndTime());
    }

    public static Intent createScheduleItemShareIntent(Activity activity, ScheduleItem maybeScheduleItem) {
        String className = maybeScheduleItem.getSessionType().getName();
        return createTimedShareIntent(activity, className, maybeScheduleItem.getStartDateTime(), maybeScheduleItem.getEndDateTime());
    }

    private static Intent createTimedShareIntent(Activity activity, String className, Date startTime, Date endTime) {
        // A schedule item carries full date-times, so the start time is also used as the date
        // source.
        return createRangeShareIntent(activity, className, startTime, startTime, endTime);
    }

    /**
     * A null start or end time counts as 0 ms. startDate must not be null because it is
     * dereferenced. The text reads "name - duration" on one line and "date, time" on the next.
     */
    private static Intent createRangeShareIntent(Activity activity, String className, Date startDate, Date startTime, Date endTime) {
        long startMillis = startTime != null ? startTime.getTime() : 0;

        long endMillis = endTime != null ? endTime.getTime() : 0;
        long classDuration = (endMillis - startMillis) / (1000 * 60);
        String formattedDateAndTime;
        formattedDateAndTime = String.format("%s - %s\n%s, %s",
                className,
                activity.getString(R.string.class_duration_min, classDuration),
                DateFormat.format("EEE MMM dd yyyy", startDate.getTime()).toString(),
                DateFormat.format("h:mm a", startMillis).toString());
        return shareText(activity, formattedDateAndTime);
    }

    @SuppressLint("ServiceCast")
    public static Intent shareText(Activity activity, String formattedDateAndTime) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, formattedDateAndTime);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", formattedDateAndTime);
        // Copying happens as soon as the intent is built, even if the user later cancels the
        // share.
        clipboard.setPrimaryClip(clip);

        Toast.makeText(activity, R.string.share_text_copied_to_clipboard, Toast.LENGTH_SHORT).show();

        AnalyticsTracker.getInstance().trackEventName("Share");
        return shareIntent;
    }
}
