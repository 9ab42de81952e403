/*
 * Builds the settings screen from a preference XML resource, then fills in summaries, intents and
 * enabled or visible state from the saved notification sound, Play Services availability, app
 * config and the current gym's contact and settings data. A few preferences get their own change
 * listeners first. hookPreferenceListeners then stores whatever click and change listener each key
 * in preferenceKeys already carries and puts the fragment in their place, so the fragment's
 * callbacks log an analytics event and forward to the stored listener. The notification sound
 * entry goes through the system ringtone picker: a tree click launches it, and onActivityResult
 * saves the picked URI and refreshes the summary.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.util.ArrayMap;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.AnalyticsTracker;
import com.weldaza.fma.util.Navigator;
import com.weldaza.fma.util.NotificationRegistrar;
import com.weldaza.fma.util.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.User;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Keys whose preferences are wrapped by the fragment's own listeners; a key absent from the
     * inflated hierarchy is skipped.
     */
    @StringRes
    public static final int[] preferenceKeys = {R.string.preference_key_faq, R.string.preference_key_privacy, R.string.preference_key_feedback, R.string.preference_key_calendar_reminder,
            R.string.preference_key_language, R.string.preference_key_email_confirmation, R.string.preference_key_geofence};

    /**
     * Request code that lets onActivityResult recognise the ringtone picker's result.
     */
    private static final int RINGTONE_PICKER = 1337;

    /**
     * Listeners that sat on each wrapped preference before the fragment replaced them, keyed by
     * preference key; a null value means none was set, and the fragment's callbacks then use their
     * own return defaults.
     */
    private ArrayMap<String, Preference.OnPreferenceClickListener> originalClickListeners = new ArrayMap<>();
    private ArrayMap<String, Preference.OnPreferenceChangeListener> originalChangeListeners = new ArrayMap<>();

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        ((Application) getActivity().getApplication()).applySavedLanguage();

        addPreferencesFromResource(R.xml.activity_settings);

        Preference notificationSound = findPreference(getString(R.string.preference_key_notification_sound));
        SharedPreferences prefs = notificationSound.getSharedPreferences();
        // A null value means nothing was ever saved; an empty string is a separate case, written
        // by onActivityResult when the picker returned silent.
        String currentRingtoneString = prefs.getString(getString(R.string.preference_key_notification_sound), null);
        if (currentRingtoneString == null) {
            // With nothing saved, the summary shows the system default notification sound, or the
            // default ringtone if that cannot be loaded; nothing is written to preferences here.
            Ringtone currentRingtone = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_NOTIFICATION_URI);
            if (currentRingtone == null) {
                currentRingtone = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_RINGTONE_URI);
            }
            updateSummaryFromRingtone(notificationSound, currentRingtone);
        } else {
            // An empty saved string ends in the no-sound summary through updateSummaryFromUri.
            updateSummaryFromUri(notificationSound, currentRingtoneString);
        }

        Resources resources = getResources();
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        CheckBoxPreference notification = (CheckBoxPreference) findPreference(getString(R.string.preference_key_notification));
        // Without Play Services the notification checkbox is disabled, but its stored checked
        // value is left unchanged.
        if (errorCode != ConnectionResult.SUCCESS) {
            notification.setEnabled(false);
        }

        Preference version = findPreference(getString(R.string.preference_key_version));
        version.setSummary(getVersionSummary());

        Preference privacyPolicy = findPreference(getString(R.string.preference_key_studio_policy));
        Intent websiteIntent = getWebsiteIntent();
        // The policy entry is enabled and titled with the app name only when the gym's website
        // intent can be built.
        if (websiteIntent != null) {
            privacyPolicy.setTitle(getString(R.string.preference_studio_privacy_policy, getString(R.string.app_name)));
            privacyPolicy.setIntent(websiteIntent);
            privacyPolicy.setEnabled(true);
        } else {
            privacyPolicy.setEnabled(false);
        }

        // Turning the switch on registers the device under the session user's id, or an empty id
        // when no user is signed in; turning it off unregisters. Returning true lets the new
        // checked state be saved.
        notification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                if (Boolean.TRUE.equals(o)) {
                    User user = SessionManager.getUser();
                    String userId = user != null
                            ? String.valueOf(user.getId())
                            : "";
                    NotificationRegistrar.registerDevice(getActivity(), userId, true);
                } else {
                    NotificationRegistrar.unregisterDevice(getActivity());
                }

                return true;
            }
        });

        PreferenceCategory support = (PreferenceCategory) findPreference(getString(R.string.preference_key_support_category));
        Preference faq = findPreference(getString(R.string.preference_key_faq));
        // With no FAQ URL configured, the entry is removed from the support category rather than
        // disabled.
        if (!StringUtils.isEmpty(AppConfig.faqUrl)) {
            faq.setIntent(Navigator.createBrowserIntent(getActivity(), AppConfig.faqUrl));
        } else {
            support.removePreference(faq);
        }
        findPreference(getString(R.string.preference_key_privacy)).setIntent(Navigator.createBrowserIntent(getActivity(), AppConfig.privacyPolicyUrl));
        // The support entry opens the service URL through a chooser titled with the app name.
        findPreference(getString(R.string.preference_key_support)).setIntent(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.serviceCloudUrl)), getString(R.string.app_name)));

        Preference feedback = findPreference(getString(R.string.preference_key_feedback));
        Intent feedbackIntent = getFeedbackIntent();
        // Feedback is removed from the support category when the gym has no feedback email.
        if (feedbackIntent != null) {
            feedback.setEnabled(true);
            feedback.setIntent(feedbackIntent);
        } else {
            support.removePreference(feedback);
        }

        ListPreference language = (ListPreference) findPreference(getString(R.string.preference_key_language));
        // The language key is in preferenceKeys, so this listener is captured by
        // hookPreferenceListeners and runs after the analytics event; that is why the hook runs
        // last in this method.
        language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Application.getInstance().setLanguage((String) o);
                restartApp();
                return true;
            }
        });

        ListPreference calendarReminder = (ListPreference) findPreference(getString(R.string.preference_key_calendar_reminder));
        // The first value is always labelled as none, whatever it holds, and each later value is
        // formatted into the minutes string; for values 0, 15, 30 the entries are the none label,
        // then the formatted 15 and 30. The array needs at least one element, since index 0 is
        // written unconditionally.
        String[] calendarReminderValues = resources.getStringArray(R.array.settings_calendar_reminder);
        String[] calendarReminderEntries = new String[calendarReminderValues.length];
        calendarReminderEntries[0] = resources.getString(R.string.preference_calendar_reminder_none);
        for (int i = 1; i < calendarReminderValues.length; ++i) {
            calendarReminderEntries[i] = resources.getString(R.string.preference_calendar_reminder_min, calendarReminderValues[i]);
        }
        calendarReminder.setEntries(calendarReminderEntries);

        Preference geofence = findPreference(getString(R.string.preference_key_geofence));
        // The host context is cast to FMAActionBarActivity; when it has no session the geofence
        // entry keeps the visibility set in the XML.
        GymSessionManager session = ((FMAActionBarActivity) getContext()).getApp().getCredentialsManager();
        if (session != null) {
            geofence.setVisible(session.isGpsSignInEnabled());
        }

        hookPreferenceListeners();
    }

    /**
     * Must run after every other listener in onCreatePreferences is set, because it captures the
     * listeners present at call time and replaces them with the fragment.
     */
    private void hookPreferenceListeners() {
        for (int key : preferenceKeys) {
            final Preference preference = getPreferenceManager().findPreference(getString(key));
            if (preference != null) {
                originalClickListeners.put(getString(key), preference.getOnPreferenceClickListener());
                originalChangeListeners.put(getString(key), preference.getOnPreferenceChangeListener());
                preference.setOnPreferenceClickListener(this);
                preference.setOnPreferenceChangeListener(this);
            }
        }
    }

    /**
     * Logs the new value for four of the wrapped keys, then lets the stored original listener
     * decide whether the value is saved; with no original the change is always accepted.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (getString(R.string.preference_key_calendar_reminder).equals(preference.getKey())) {
            AnalyticsTracker.getInstance().logAmplitudeEvent("(Settings) | Calendar reminder", "New Value", newValue);
        } else if (getString(R.string.preference_key_language).equals(preference.getKey())) {
            AnalyticsTracker.getInstance().logAmplitudeEvent("(Settings) | Language", "New Value", newValue);
        } else if (getString(R.string.preference_key_email_confirmation).equals(preference.getKey())) {
            AnalyticsTracker.getInstance().logAmplitudeEvent("(Settings) | Email confirmations", "New Value", newValue);
        } else if (getString(R.string.preference_key_geofence).equals(preference.getKey())) {
            AnalyticsTracker.getInstance().logAmplitudeEvent("(Settings) | Self sign-in", "New Value", newValue);
        }
        // For example, a language change logs its event here, then the stored listener saves the
        // language and restarts the app.
        Preference.OnPreferenceChangeListener changeListener = originalChangeListeners.get(preference.getKey());
        if (changeListener != null) {
            return changeListener.onPreferenceChange(preference, newValue);
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Logs taps on FAQ, privacy and feedback, then defers to any stored original listener.
        if (getString(R.string.preference_key_faq).equals(preference.getKey())) {
            AnalyticsTracker.getInstance().logAmplitudeEvent("(Settings) | FAQ");
        } else if (getString(R.string.preference_key_privacy).equals(preference.getKey())) {
            AnalyticsTracker.getInstance().logAmplitudeEvent("(Settings) | Privacy policy");
        } else if (getString(R.string.preference_key_feedback).equals(preference.getKey())) {
            AnalyticsTracker.getInstance().logAmplitudeEvent("(Settings) | Feedback");
        }
        Preference.OnPreferenceClickListener clickListener = originalClickListeners.get(preference.getKey());
        if (clickListener != null) {
            return clickListener.onPreferenceClick(preference);
        }
        // Returning false lets the support library carry on with its default click handling, which
        // launches the intent set on the preference, such as the browser or email chooser.
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Only the notification sound entry is handled here; returning true stops the framework
        // from handling that click further.
        if (preference.getKey().equals(getString(R.string.preference_key_notification_sound))) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            String defaultRingtone = findPreference(getString(R.string.preference_key_notification_sound)).getSharedPreferences().getString(getString(R.string.preference_key_notification_sound), null);
            // The picker's preselected sound: a saved empty string preselects silent via a null
            // URI, a saved value is parsed as a URI, and with nothing saved the default
            // notification sound is preselected.
            if (defaultRingtone != null) {
                if (defaultRingtone.length() == 0) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                } else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(defaultRingtone));
                }
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            }

            startActivityForResult(intent, RINGTONE_PICKER);
            return true;
        } else {
            return super.onPreferenceTreeClick(preference);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only non-null data is checked; a null picked URI, which is silent, is stored as an empty
        // string that the rest of the fragment reads as no sound.
        if (requestCode == RINGTONE_PICKER && data != null) {
            Uri ringtoneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String ringtoneString = "";
            if (ringtoneUri != null) {
                ringtoneString = ringtoneUri.toString();
            }
            Preference notificationPreference = findPreference(getString(R.string.preference_key_notification_sound));
            SharedPreferences.Editor editor = notificationPreference.getSharedPreferences().edit();
            editor.putString(getString(R.string.preference_key_notification_sound), ringtoneString);
            // apply updates the in-memory preferences at once, so the channel recreated next is
            // set up after the new value is in place.
            editor.apply();

            Application.getInstance().createNotificationChannel();

            updateSummaryFromUri(notificationPreference, ringtoneString);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null or empty URI, or one RingtoneManager cannot resolve to a ringtone, yields the
     * no-sound summary.
     */
    private void updateSummaryFromUri(Preference notificationSoundPref, @Nullable String uri) {
        Ringtone ringtone = null;
        if (!TextUtils.isEmpty(uri)) {
            ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(uri));
        }

        updateSummaryFromRingtone(notificationSoundPref, ringtone);
    }

    private void updateSummaryFromRingtone(Preference notificationSoundPref, @Nullable Ringtone ringtone) {
        notificationSoundPref.setSummary(ringtone != null ?
                ringtone.getTitle(getActivity()) :
                getString(R.string.preference_notification_no_sound));
    }

    /**
     * Uses the gym contact's website when it is non-empty, otherwise a portal URL built from the
     * contact's site id; returns null when there is no gym info or no contact.
     */
    @Nullable
    private Intent getWebsiteIntent() {
        GymSessionManager session = Application.getInstance().getCredentialsManager();
        GymInfo gymInfo = session.getGymInfo();
        if (gymInfo != null && gymInfo.getContact() != null) {
            final String url = !StringUtils.isEmpty(gymInfo.getContact().getWebsite()) ? gymInfo.getContact().getWebsite()
                    : String.format(Locale.US, "https://clients.studio-portal.example/ws.asp?studioid=%1$s", gymInfo.getContact().getSiteid());
            return Navigator.createBrowserIntent(getActivity(), url);
        }
        return null;
    }

    private Intent getFeedbackIntent() {
        GymSessionManager session = Application.getInstance().getCredentialsManager();
        GymInfo gymInfo = session.getGymInfo();
        GymSettings gymSettings = gymInfo != null ? gymInfo.getSettings() : null;
        // An empty-string email is treated like missing settings; a null email from the settings
        // also ends as null, so no intent is returned.
        String feedbackEmail = gymSettings == null || "".equals(gymSettings.getFeedbackEmail()) ? null : gymSettings.getFeedbackEmail();
        if (feedbackEmail != null) {
            // The address goes into a mailto URI, so the mail app opens with the recipient and
            // subject prefilled.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.preference_feedback_subject));
            return Intent.createChooser(intent, "Send Email");
        }

        return null;
    }

    private void restartApp() {
        // Restarts through the main navigation entry point with a null argument.
        Navigator.startMainNavigation((Context) getActivity(), (String) null);
    }

    private String getVersionSummary() {
        // Shows name and code together; a versionName of 2.1 with versionCode 45 gives "2.1 (45)".
        return String.format(Locale.US, "%1$s (%2$d)", Application.versionName, Application.versionCode);
    }

}
