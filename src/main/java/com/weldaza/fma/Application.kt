/*
 * Application subclass that sets up process-wide state when the app starts. attachBaseContext
 * records the package name and installs MultiDex. onCreate then publishes the instance, runs the
 * subclass hook and builds the credentials manager. It goes on to capture the device locale,
 * configure logging, session, sales API and store, read version info, apply the saved language and
 * register the notification channel. The selected gym and contact are read through the credentials
 * manager on each access, so onCreate must have run first. A flag in a private preferences file
 * gates both tutorial methods.
 */
package com.weldaza.fma

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION_CODES
import android.os.LocaleList
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.multidex.MultiDex
import android.support.v7.app.AppCompatDelegate
import com.weldaza.classesatqueenslandballet.R
import com.weldaza.fma.model.Contact
import com.weldaza.fma.model.Gym
import com.weldaza.fma.session.GymSessionManager as CredentialsManager
import com.weldaza.fma.util.AnalyticsTracker
import com.weldaza.fma.util.Navigator
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.FontAwesomeModule
import com.galrelor.android.api.sales.SalesApi
import com.galrelor.android.util.log.Log
import com.galrelor.android.util.store.PreferencesStore
import com.galrelor.android.util.store.StoreAccess
import com.galrelor.data.session.EngageTokenSource
import com.galrelor.data.session.SessionManager
import com.galrelor.data.api.request.ApiProvider as MbDataService
import app.logging.AppLog
import java.util.Locale

@SuppressLint("Registered")
open class Application : android.app.Application() {

    companion object {
        @JvmStatic
        lateinit var instance: Application
            private set

        lateinit var packageName: String

        @JvmField
        var versionCode: Int = 0

        lateinit var versionName: String

        /**
         * Device locale as a string such as "en_US", read from the system resources, so the
         * language applied later in onCreate does not change it.
         */
        lateinit var systemLocale: String
    }

    lateinit var credentialsManager: CredentialsManager
    /**
     * Null when the gym list is null or no gym matches the stored gym id; if ids repeat, the first
     * match wins.
     */
    val selectedGym: Gym?
        get() = credentialsManager.gyms?.firstOrNull { it.id == credentialsManager.gymId }

    val contact: Contact?
        get() = credentialsManager.gymInfo?.contact

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // read by static fields of the manifest's receivers, which may load before onCreate
        Application.packageName = getPackageName()

        // Installed right after the base context is attached, so classes in secondary dex files
        // can load before onCreate.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Set before initHook, so a subclass hook can already use the instance.
        instance = this

        initHook()
        credentialsManager = CredentialsManager.getInstance(applicationContext)

        systemLocale = Build.VERSION.SDK_INT.let {
            if (it >= VERSION_CODES.N) {
                Resources.getSystem().configuration.locales[0].toString()
            } else {
                @Suppress("DEPRECATION")
                Resources.getSystem().configuration.locale.toString()
            }
        }

        initSdks()
        try {
            with(packageManager.getPackageInfo(getPackageName(), 0)) {
                // A null versionName becomes an empty string; if the package lookup fails,
                // versionCode stays 0 and versionName is never assigned.
                Application.versionName = versionName ?: ""
                Application.versionCode = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            AppLog.logException(e, "PackageInfo Not Found")
        }
        applySavedLanguage()

        AnalyticsTracker.getInstance()
        Iconify.with(FontAwesomeModule())

        createNotificationChannel()
    }

    private fun initSdks() {
        Log.init(this)
        SessionManager.setApplication(this)

        // Wire the sales API to the data layer's services and session
        val dataService = MbDataService.getInstance()
        SalesApi.configure(this, dataService.requestQueue, EngageTokenSource())

        StoreAccess.setStore(PreferencesStore(this))
    }

    fun applySavedLanguage() {
        val selectedLanguage = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            .getString(getString(R.string.preference_key_language), "")
        AppLog.log("Language selected: %s", selectedLanguage)
        setLanguage(selectedLanguage)
    }

    fun hasSingleGym(): Boolean {
        val gyms = credentialsManager.gyms
        // A null gym list compares null with 1 and so returns false, as does an empty list.
        return  gyms?.size == 1
    }

    /**
     * Starts the tutorial on every call while the flag is still true; only dismissTutorial clears
     * it.
     */
    fun runTutorialOnce() {
        withTutorialPrefs {
            Navigator.startTutorial(this)
        }
    }

    fun dismissTutorial() {
        withTutorialPrefs {
            it.edit().putBoolean("com.weldaza.fma.APPLICATION_SHOW_TUTORIAL_KEY", false).apply()
        }
    }

    // Runs the callback only while the tutorial is still due to be shown
    private fun withTutorialPrefs(callback: (SharedPreferences) -> Unit) {
        val prefs = getSharedPreferences("FMAPref", Context.MODE_PRIVATE)
        val shouldShow = prefs.getBoolean("com.weldaza.fma.APPLICATION_SHOW_TUTORIAL_KEY", true)
        if (shouldShow) { callback(prefs) }
    }

    private fun applyLocale(locale: Locale) {
        AppLog.log("Locale selected: %s", locale)
        // Sets the JVM default as well as the resource configuration, so Locale-based formatting
        // follows the same language.
        Locale.setDefault(locale)
        val configuration = Configuration()

        if (Build.VERSION.SDK_INT >= VERSION_CODES.N) {
            configuration.setLocales(LocaleList(locale))
        } else {
            @Suppress("DEPRECATION")
            configuration.locale = locale
        }

        val resources = resources
        // The fresh configuration carries only the locale and is applied to this application's
        // resources.
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    fun setLanguage(config: String?) {
        // A null or empty value falls back to the device's primary locale.
        val locale = if (config.isNullOrEmpty()) {
            if (Build.VERSION.SDK_INT >= VERSION_CODES.N) {
                Resources.getSystem().configuration.locales[0]
            } else {
                @Suppress("DEPRECATION")
                Resources.getSystem().configuration.locale
            }
        } else {
            // Region-qualified codes are mapped explicitly. Any other value becomes a
            // language-only locale, so "es" gives Locale("es"), while an unmapped "es_MX" is
            // passed whole as the language.
            when (config) {
                "de_CH" -> Locale("de", "CH")
                "fr_CA" -> Locale.CANADA_FRENCH
                "pt_BR" -> Locale("pt", "BR")
                "zh_CN" -> Locale.SIMPLIFIED_CHINESE
                "zh_TW" -> Locale.TRADITIONAL_CHINESE
                else -> Locale(config)
            }
        }

        applyLocale(locale)
    }

    fun createNotificationChannel() {
        // Notification channels exist only from API 26 (Android O); on earlier versions this
        // returns without doing anything.
        if (Build.VERSION.SDK_INT < VERSION_CODES.O) return
        val soundPreferenceKey = getString(R.string.preference_key_notification_sound)
        val notificationSound = PreferenceManager.getDefaultSharedPreferences(this)
            .getString(soundPreferenceKey, null)
        AppLog.log("Registering Notification Channel with sound %1\$s", notificationSound)
        // An unset or empty sound preference falls back to the system default notification sound;
        // otherwise the stored string is parsed as a URI.
        val sound = if (notificationSound.isNullOrEmpty()) {
            Settings.System.DEFAULT_NOTIFICATION_URI
        } else Uri.parse(notificationSound)

        // The channel id "default" is fixed, so every call targets the same channel.
        val channel = NotificationChannel(
            "default",
            getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT).apply {
            description = getString(R.string.notification_channel_description)
            enableVibration(true)
            setSound(sound, AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build())
        }
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.let {
            // Skipped without error when the notification service is unavailable.
            it.createNotificationChannel(channel)
        }
    }

    // Subclass hook, called before the credentials manager is set up
    protected open fun initHook() {

    }
}
