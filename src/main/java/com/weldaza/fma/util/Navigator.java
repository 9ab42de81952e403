/*
 * Gathers in one place the opening of the app's screens: static methods either start an activity
 * with the needed flags, return an Intent for the caller to launch, or build a Fragment with its
 * arguments packed into a Bundle under literal string keys. Some fragments get their Bundle here,
 * while others are built by their own newInstance. No state is held, so the methods can be called
 * in any order, but any key renamed here has to match wherever that extra is read.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.weldaza.fma.model.Appointment;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.PKVEntity;
import com.weldaza.fma.model.Perk;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.views.AuthenticationActivity;
import com.weldaza.fma.views.BrowserActivity;
import com.weldaza.fma.views.InitLocationActivity;
import com.weldaza.fma.views.LoginFragment;
import com.weldaza.fma.views.ForgotPasswordFragment;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.POSServicesActivity;
import com.weldaza.fma.views.SplashActivity;
import com.weldaza.fma.views.TutorialActivity;
import com.weldaza.fma.views.UpdateProfileActivity;
import com.weldaza.fma.views.fragments.RedeemPointsFragment;
import com.weldaza.fma.views.fragments.VouchersFragment;
import com.weldaza.fma.views.fragments.MemberCardFragment;
import com.weldaza.fma.views.fragments.UpdateCreditCardFragment;
import com.weldaza.fma.views.fragments.UpdateAccountFragment;
import com.weldaza.fma.views.fragments.AppointmentDetailFragment;
import com.weldaza.fma.views.fragments.ScheduleAppointmentItemsFragment;
import com.weldaza.fma.views.fragments.ScheduleClassDetailFragment;
import com.weldaza.fma.views.fragments.ScheduleClassSignupFragment;
import com.weldaza.fma.views.fragments.ScheduleEnrollmentDetailFragment;
import com.weldaza.fma.views.fragments.ScheduleStaffInfoFragment;
import com.weldaza.fma.views.fragments.PerksFragment;
import com.weldaza.fma.views.fragments.PerkvilleInviteFragment;
import com.weldaza.fma.views.fragments.PosCardProfileFragment;
import com.weldaza.fma.views.fragments.CreateAccountFragment;
import com.galrelor.domain.ClassTypeObject;
import com.galrelor.domain.Staff;

import java.util.ArrayList;

/**
 * Android navigator
 */
public class Navigator {
    /**
     * Adds no flags or extras, so the launch behaves like a plain startActivity from the given
     * context.
     */
    public static void startActivity(Context packageContext, Class<?> activityClass) {
        Intent intent = new Intent();
        intent.setClass(packageContext, activityClass);
        packageContext.startActivity(intent);
    }

    /**
     * The result returns to the activity's onActivityResult with this requestCode.
     */
    public static void startAuthenticationForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, AuthenticationActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launching through the fragment routes the result to the fragment's onActivityResult.
     * getActivity() must be non-null, so the fragment has to be attached.
     */
    public static void startAuthenticationForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), AuthenticationActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startTutorial(Context packageContext) {
        Intent intent = new Intent();
        intent.setClass(packageContext, TutorialActivity.class);
        // NO_HISTORY keeps the tutorial off the back stack once the user leaves it, and NEW_TASK
        // lets a non-Activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        packageContext.startActivity(intent);
    }

    /**
     * The result returns to the calling activity's onActivityResult with this requestCode.
     */
    public static void startUpdateProfileForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, UpdateProfileActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startMainNavigation(Context context, String initialTabAction) {
        // Passes a fresh Bundle, so the tab key is the only extra sent.
        startMainNavigation(context, initialTabAction, new Bundle());
    }

    public static void startMainNavigation(Context context, String initialTabAction, Bundle bundle) {
        // The caller's Bundle is changed in place: it gains "tabIndex" and is then copied into the
        // intent. A null Bundle throws here.
        bundle.putString("tabIndex", initialTabAction);

        Intent intent = new Intent();
        intent.setClass(context, MainNavigationActivity.class);
        // CLEAR_TOP with NEW_TASK finishes any activities stacked above an existing
        // MainNavigationActivity instead of putting a second copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Only builds the Intent, and the caller starts it.
     */
    public static Intent createBrowserIntent(Context packageContext, String url) {
        Intent intent = new Intent();
        intent.setClass(packageContext, BrowserActivity.class);
        intent.putExtra("BrowserActivity.EXTRA_URL", url);
        return intent;
    }

    public static void startInitLocation(Context packageContext) {
        Intent intent = new Intent();
        intent.setClass(packageContext, InitLocationActivity.class);
        // Uses the same flags as the main navigation, so activities above an existing
        // InitLocationActivity are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        packageContext.startActivity(intent);
    }

    public static Fragment classDetailFragment(ClassTypeObject item) {
        // Defaults autoBook to false.
        return classDetailFragment(item, false);
    }

    public static Fragment classDetailFragment(ClassTypeObject item, boolean autoBook) {
        Fragment fragment = new ScheduleClassDetailFragment();
        Bundle args = new Bundle();
        // The class goes in as a Parcelable, and the autoBook flag travels beside it under its own
        // key.
        args.putParcelable("ScheduleClassDetail.ARGS_CLASS", item);
        args.putBoolean("ScheduleClassDetail.ARGS_AUTO_BOOK", autoBook);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the caller's Bundle into the extras and leaves the launch to the caller.
     */
    public static Intent createPosServicesIntent(Context context, Bundle bundle) {
        Intent servicesIntent = new Intent(context, POSServicesActivity.class);
        servicesIntent.putExtras(bundle);
        return servicesIntent;
    }

    public static Fragment staffInfoFragment(Staff item) {
        Fragment fragment = new ScheduleStaffInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("ScheduleStaffInfo.ARGS_STAFF_DATA", item);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment classSignupFragment(ClassTypeObject classTypeObject) {
        Fragment fragment = new ScheduleClassSignupFragment();
        Bundle extras = new Bundle();
        extras.putParcelable("ScheduleClassSignupFragment.ARG_CLASS", classTypeObject);
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * When classSchedule is null, the fragment gets an empty Bundle, so autoSignup is dropped as
     * well.
     */
    public static Fragment enrollmentDetailFragment(ClassSchedule classSchedule, boolean autoSignup) {
        Fragment fragment = new ScheduleEnrollmentDetailFragment();
        Bundle args = new Bundle();

        if (classSchedule != null) {
            args.putBoolean("ScheduleEnrollmentDetail.ARG_AUTO_SIGN_UP", autoSignup);
            args.putParcelable("ScheduleEnrollmentDetail.ARG_ENROLLMENT", classSchedule);
        }

        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment appointmentItemsFragment(SessionType sessionType) {
        Fragment fragment = new ScheduleAppointmentItemsFragment();
        Bundle bundle = new Bundle();
        // SessionType is stored as a Serializable, while the class and staff arguments above use
        // Parcelable.
        bundle.putSerializable("ScheduleAppointmentItemsFragment.ARGS_SESSION_TYPE", sessionType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Fragment appointmentDetailFragment(ScheduleItem scheduleItem) {
        // Passes null for the visit and the appointment, which the full overload leaves out of the
        // Bundle.
        return appointmentDetailFragment(scheduleItem, null, null);
    }

    public static Fragment appointmentDetailFragment(ScheduleItem scheduleItem, Visit visitItem) {
        return appointmentDetailFragment(scheduleItem, visitItem, null);
    }

    public static Fragment appointmentDetailFragment(ScheduleItem scheduleItem, Visit visitItem, Appointment appointment) {
        Fragment fragment = new AppointmentDetailFragment();
        Bundle bundle = new Bundle();

        // Each argument is stored only when non-null, so the fragment finds the key absent rather
        // than mapped to null. With all three null, it receives an empty Bundle.
        if (scheduleItem != null) {
            bundle.putSerializable("ScheduleAppointmentDetailFragment.ARGS_SCHEDULE_ITEM", scheduleItem);
        }

        if (visitItem != null) {
            bundle.putSerializable("ScheduleAppointmentDetailFragment.ARGS_VISIT_ITEM", visitItem);
        }

        if (appointment != null) {
            bundle.putSerializable("ScheduleAppointmentDetailFragment.ARGS_APPOINTMENT", appointment);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * These perk fragments build their own arguments through newInstance, unlike the fragments
     * above.
     */
    public static Fragment perkListFragment(ArrayList<Perk> perks) {
        return PerksFragment.newInstance(perks);
    }

    public static Fragment perkvilleInviteFragment(ArrayList<Perk> perks) {
        return PerkvilleInviteFragment.newInstance(perks);
    }

    /**
     * Also forwards the initial entity to newInstance alongside the perk list.
     */
    public static Fragment redeemPointsFragment(ArrayList<Perk> perks, PKVEntity initialPerkvilleEntity) {
        return RedeemPointsFragment.newInstance(perks, initialPerkvilleEntity);
    }

    /**
     * Created with no arguments.
     */
    public static Fragment vouchersFragment() {
        return new VouchersFragment();
    }

    public static Fragment updateCreditCardFragment() {
        return new UpdateCreditCardFragment();
    }

    public static Fragment profileFragment() {
        return new PosCardProfileFragment();
    }

    public static Fragment memberCardFragment() {
        return new MemberCardFragment();
    }

    public static Fragment updateAccountFragment() {
        // Passes false to newInstance.
        return UpdateAccountFragment.newInstance(false);
    }

    public static Fragment createAccountFragment() {
        return new CreateAccountFragment();
    }

    public static Fragment loginFragment() {
        // Delegates with a null email.
        return loginFragment((String) null);
    }

    public static Fragment loginFragment(@Nullable String prepopulateEmail) {
        return LoginFragment.newInstance(prepopulateEmail);
    }

    public static Fragment forgotPasswordFragment() {
        return new ForgotPasswordFragment();
    }

    /**
     * Reuses startActivity, so the splash screen is started without flags.
     */
    public static void startSplash(Context context) {
        startActivity(context, SplashActivity.class);
    }
}
