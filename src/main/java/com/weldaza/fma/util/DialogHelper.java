/*
 * Shows the app's dialogs on behalf of one activity: a tracked progress dialog, error, success and
 * confirm alerts built with StyledDialog.Builder, plain AlertDialogs for app-version and account
 * states, and DialogFragments shown through a FragmentManager. Most instance methods pass their
 * arguments to private static builders, which first check activity.isFinishing() and do nothing
 * when the activity is ending. buildAlertDialog turns a SparseArray keyed by
 * DialogInterface.BUTTON_* constants into buttons, and uses a lone OK button when no array is
 * given. Fragment dialogs are shown under fixed tags, and an earlier fragment with the same tag is
 * removed and dismissed first. The progress dialog is the only dialog this helper keeps a
 * reference to.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.views.dialogs.ExpirationDatePickerFragment;
import com.weldaza.fma.views.dialogs.MessageDialogFragment;
import com.weldaza.fma.views.dialogs.OptionDialogFragment;
import com.weldaza.fma.views.dialogs.PromptDialogFragment;
import com.weldaza.fma.views.dialogs.StyledDialog;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.Calendar;

/**
 * Bound to one activity for its lifetime. Instance methods use that activity as the context, while
 * the static methods take their own context, activity or FragmentManager, so callers without a
 * helper can use them.
 */
public class DialogHelper {

    /**
     * Holds the most recent dialog created by showProgressDialog. No other dialog is stored here,
     * so dismissProgressDialog and isProgressDialogShowing only ever see this one.
     */
    private Dialog dialog;
    /**
     * Used as the context and for the isFinishing checks. The date picker methods cast it to
     * FragmentActivity, so they throw ClassCastException if the helper was built with a plain
     * Activity.
     */
    private Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showLoadingDialog() {
        showProgressDialog(R.string.progress_dialog_loading_message);
    }

    public void showProgressDialog(int message) {
        // Dismisses the current progress dialog before the field is overwritten; otherwise an
        // earlier dialog could stay on screen with nothing left to dismiss it.
        dismissProgressDialog();
        dialog = createProgressDialog(activity, message, false);
        // createProgressDialog returns null while the activity is finishing. In that case nothing
        // is shown and the field is left null.
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            // While the activity is finishing the dialog is left alone and stays referenced, so a
            // later call still finds it in the field.
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    public boolean isProgressDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showErrorDialog(Throwable error) {
        showErrorDialog(activity.getString(R.string.dialog_error_title), error);
    }

    public void showErrorDialog(CharSequence title, Throwable error) {
        showErrorDialog(title, error, null, null);
    }

    public void showErrorDialog(Throwable error, DialogInterface.OnClickListener listener) {
        showErrorDialog(activity.getString(R.string.dialog_error_title), error, null, listener);
    }

    /**
     * A null buttons array gives a single OK button, and the listener receives the clicks of every
     * button that is set. The builder is null when the activity is finishing, so nothing is shown
     * then.
     */
    public void showErrorDialog(CharSequence title, Throwable error, SparseArray<CharSequence> buttons, DialogInterface.OnClickListener listener) {
        StyledDialog.Builder builder = buildErrorDialog(activity, title, error, buttons, listener);
        if (builder != null) {
            builder.show();
        }
    }

    public void showNetworkErrorDialog() {
        showNetworkErrorDialog(null);
    }

    public void showNetworkErrorDialog(DialogInterface.OnClickListener listener) {
        // Wraps the network error text in an ApiException so buildErrorDialog works out the
        // message the same way it does for any other error.
        Throwable error = new ApiException(activity.getString(R.string.network_operation_error));
        StyledDialog.Builder builder = buildErrorDialog(activity, activity.getString(R.string.dialog_error_title), error, null, listener);
        if (builder != null) {
            // The wifi icon is set after the error style has been applied by buildErrorDialog.
            builder.setIcon(FontAwesomeIcons.fa_wifi);
            builder.show();
        }
    }

    public void showIconDialog(CharSequence title, CharSequence description, FontAwesomeIcons icon, @ColorRes int color, DialogInterface.OnDismissListener listener) {
        showIconDialogOnActivity(activity, title, description, icon, color, listener);
    }

    public void showMessageDialog(int title, int message, DialogInterface.OnClickListener listener) {
        showMessageDialog(activity.getString(title), activity.getString(message), listener);
    }

    /**
     * Despite the name, this goes to the success style with the success title string, a single OK
     * button and no view binder.
     */
    public void showMessageDialog(CharSequence message, DialogInterface.OnClickListener listener) {
        showSuccessDialog(message, null, listener, null);
    }

    public void showSuccessDialog(CharSequence message, SparseArray<CharSequence> buttons, DialogInterface.OnClickListener clickListener, StyledDialog.ViewBinder viewBinder) {
        showSuccessDialog(activity.getString(R.string.dialog_success_title), message, buttons, clickListener, viewBinder);
    }

    /**
     * Titled message dialogs also end in the SUCCESS_DIALOG style, through showSuccessDialog with
     * a null view binder.
     */
    public void showMessageDialog(CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
        showMessageDialog(title, message, null, listener);
    }

    public void showMessageDialog(CharSequence title, CharSequence message, SparseArray<CharSequence> buttons, DialogInterface.OnClickListener listener) {
        showSuccessDialog(title, message, buttons, listener, null);
    }

    public void showSuccessDialog(CharSequence title, CharSequence message, SparseArray<CharSequence> buttons, DialogInterface.OnClickListener listener, StyledDialog.ViewBinder viewBinder) {
        showStyledDialog(StyledDialog.Style.SUCCESS_DIALOG, activity, title, message, buttons, listener, viewBinder);
    }

    /**
     * The resource-id variants go through buildResourceMessageDialog. They set no style and no
     * click listener, so the OK button only closes the dialog.
     */
    public void showMessageDialog(int title, int message) {
        showResourceDialog(activity, title, message);
    }

    public void showMessageDialog(int title, int message, DialogInterface.OnDismissListener listener) {
        showResourceDialog(activity, title, message, listener);
    }

    /**
     * Null buttons means a single OK button. The dialog uses the DEFAULT style.
     */
    public void showConfirmDialog(CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
        showDefaultDialog(title, message, null, listener);
    }

    public void showYesNoDialog(CharSequence title, CharSequence message, DialogInterface.OnClickListener listener) {
        // createButtonArray takes (neutral, positive, negative), so yes fills the positive slot
        // and no fills the negative one; the listener tells them apart by BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        SparseArray<CharSequence> buttons = createButtonArray(null, activity.getString(android.R.string.yes), activity.getString(android.R.string.no));
        showConfirmDialog(title, message, buttons, listener);
    }

    public void showConfirmDialog(CharSequence title, CharSequence message, SparseArray<CharSequence> buttons, DialogInterface.OnClickListener listener) {
        showDefaultDialog(title, message, buttons, listener);
    }

    public void showDefaultDialog(CharSequence title, CharSequence message, SparseArray<CharSequence> buttons, DialogInterface.OnClickListener listener) {
        showStyledDialog(StyledDialog.Style.DEFAULT, activity, title, message, buttons, listener);
    }

    public void showDatePicker(int month, DatePickerDialog.OnDateSetListener listener) {
        // Preselects the current date and time from Calendar.getInstance().
        showDatePicker(month, Calendar.getInstance(), listener);
    }

    public void showDatePicker(int month, Calendar selectedDate, DatePickerDialog.OnDateSetListener listener) {
        // Passes 0 and 15 as minYear and maxYear to ExpirationDatePickerFragment. The two show
        // flags are combined with a bitwise OR so the picker gets both month and year.
        showDatePicker(month, 0, 15, selectedDate, ExpirationDatePickerFragment.SHOW_MONTH | ExpirationDatePickerFragment.SHOW_YEAR, listener);
    }

    public void showDatePicker(int month, int minYear, int maxYear, Calendar selectedDate, int showFlags, DatePickerDialog.OnDateSetListener listener) {
        showExpDateDialog((FragmentActivity) activity, month, minYear, maxYear, selectedDate, showFlags, listener);
    }

    /**
     * Returns the fragment tagged "dialogExpDate", or null when none is attached or it is not a
     * DialogFragment.
     */
    public DialogFragment findExpDateDialog() {
        return findExpDateFragment((FragmentActivity) activity);
    }

    /**
     * Shows a MessageDialogFragment under the caller's tag. The content string is passed to
     * newInstance, while the visible texts come from the resource ids set below.
     */
    public static void showMissingRequiredFieldsDialog(FragmentManager fm, String content, String dialogTag) {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(content);
        dialog.setIconRes(R.drawable.ic_exclamation);
        dialog.setTitleRes(R.string.profile_missing_required_fields_title);
        dialog.setMessageRes(R.string.profile_missing_required_fields);
        dialog.setPositiveButtonRes(R.string.profile_missing_required_fields_button);
        dialog.setNegativeButtonRes(R.string.not_now);
        dialog.show(fm, dialogTag);
    }

    /**
     * Both content and setDialogTag are handed to newInstance; dialogTag is used only as the
     * FragmentManager tag.
     */
    public static void showFacebookAccountDialog(FragmentManager fm, String content, String dialogTag, String setDialogTag) {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(content, setDialogTag);
        dialog.setTitleRes(R.string.account_create_from_facebook_title);
        dialog.setMessageRes(R.string.account_create_from_facebook);
        dialog.setPositiveButtonRes(R.string.account_create_from_facebook_button_signup);
        dialog.setNegativeButtonRes(R.string.account_create_from_facebook_button_cancel);
        dialog.show(fm, dialogTag);
    }

    public static void showResendActivationDialog(FragmentManager fm, Context context, String email, String setDialogTag) {
        // The email is formatted into the string resource, and the result becomes the message of
        // the shared activation-sent dialog.
        String content = context.getString(R.string.resend_activation_sent, email);
        showActivationSentDialog(fm, content, setDialogTag);
    }

    public static void showSendActivationDialog(FragmentManager fm, Context context, String email, String setDialogTag) {
        String content = context.getString(R.string.send_activation_sent, email);
        showActivationSentDialog(fm, content, setDialogTag);
    }

    /**
     * Only setDialogTag goes to newInstance here; content is set as the literal message. The
     * fragment is always added under the fixed tag below, whatever the caller passes.
     */
    private static void showActivationSentDialog(FragmentManager fm, String content, String setDialogTag) {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(setDialogTag);
        dialog.setIconRes(R.drawable.ic_envelope_send);
        dialog.setTitleRes(R.string.send_activation_sent_title);
        dialog.setMessage(content);
        dialog.setPositiveButtonRes(android.R.string.ok);
        dialog.show(fm, "DIALOG_TAG_RESEND_ACTIVATION_SUCCESS");
    }

    public static void showMissingBillingInfoDialog(FragmentManager fm, String content, String dialogTag) {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(content);
        dialog.setIconRes(R.drawable.ic_exclamation);
        dialog.setTitleRes(R.string.profile_missing_billing_info_title);
        dialog.setMessageRes(R.string.profile_missing_billing_info);
        dialog.setPositiveButtonRes(R.string.profile_missing_billing_info_button);
        dialog.setNegativeButtonRes(R.string.not_now);
        dialog.show(fm, dialogTag);
    }

    /**
     * Unlike the other static helpers, setDialogTag is the FragmentManager tag here, and content
     * is what goes to newInstance.
     */
    public static void showActivationDialog(FragmentManager fm, String content, String setDialogTag) {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(content);
        dialog.setTitleRes(R.string.send_activation_title);
        dialog.setMessageRes(R.string.send_activation_description);
        dialog.setPositiveButtonRes(android.R.string.ok);
        dialog.setNegativeButtonRes(R.string.resend_activation_button);
        dialog.show(fm, setDialogTag);
    }

    public void showNotificationPermissionDialog(DialogInterface.OnClickListener listener) {
        // One listener serves both buttons and tells them apart by the button argument.
        // setCancelable(false) means back or an outside tap cannot close the dialog, so one of the
        // two buttons has to be chosen.
        createBuilder(activity).setStyle(StyledDialog.Style.CUSTOM_DIALOG)
            .setIcon(FontAwesomeIcons.fa_bullhorn)
            .setIconColor(ContextCompat.getColor(activity, R.color.successAction))
            .setMessage(R.string.permission_dialog_notifications)
            .setPositiveButton(R.string.permission_dialog_notifications_cta_allow, listener)
            .setNegativeButton(R.string.permission_dialog_notifications_cta_cancel, listener)
            .setCancelable(false)
            .show();
    }

    /**
     * Non-cancelable with update and not-now buttons that share one listener, so the caller always
     * hears which option was picked.
     */
    public void showAppVersionDeprecatedDialog(DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle(R.string.dialog_app_version_deprecated_title)
            .setMessage(R.string.dialog_app_version_deprecated_message)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_app_version_button_update, listener)
            .setNegativeButton(R.string.dialog_app_version_button_not_now, listener)
            .show();
    }

    /**
     * Uses the same title as the deprecated dialog but has only the update button and cannot be
     * cancelled, so that button is the only way to close it.
     */
    public void showAppVersionObsoleteDialog(DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle(R.string.dialog_app_version_deprecated_title)
                .setMessage(R.string.dialog_app_version_obsolete_message)
                .setPositiveButton(R.string.dialog_app_version_button_update, listener)
                .setCancelable(false)
                .show();
    }

    public void showApiUserDisabledDialog(DialogInterface.OnClickListener listener) {
        // The app name from resources is formatted into the message text.
        String message = activity.getString(R.string.dialog_api_user_disabled_message, activity.getString(R.string.app_name));
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Shows a message with a "do not show again" checkbox unless the preference stored under
     * doNotShowPreference is already true. The listener is called in both cases, so callers can go
     * on the same way whether or not the dialog appears.
     */
    public void showDoNotShowAgainDialog(int title, int message, String doNotShowPreference, DialogInterface.OnDismissListener listener) {

        // Reads and writes the private "FMAPref" preferences file.
        final SharedPreferences prefs = this.activity.getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
        if (prefs.getBoolean(doNotShowPreference, false)) {
            if (listener != null) {
                // When the dialog is skipped the listener gets null instead of a DialogInterface,
                // so listeners must accept a null argument.
                listener.onDismiss(null);
            }
            return;
        }

        final String key = doNotShowPreference;

        // The checkbox becomes the dialog's custom view, and its checked state is read only when
        // the dialog closes.
        final CheckBox checkBox = new CheckBox(this.activity);
        checkBox.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkBox.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        checkBox.setText(R.string.do_not_show_again);
        checkBox.setTextColor(ContextCompat.getColor(this.activity, R.color.menuPrimaryText));

        // Runs for both the OK button and a cancel. It writes the checkbox state as it stands, so
        // leaving the box unchecked stores false and the dialog will show again next time.
        final DialogInterface.OnClickListener saveChoice = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {

                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean(key, checkBox.isChecked());
                // apply() writes to disk in the background. The listener below runs without
                // waiting for that write to finish.
                prefsEditor.apply();

                if (listener != null) {
                    listener.onDismiss(dialogInterface);
                }
            }
        };
        // Back or an outside tap triggers the cancel listener, which calls saveChoice with
        // BUTTON_NEUTRAL, so the choice is saved and the listener is told on every path that
        // closes the dialog.
        DialogHelper.createBuilder(this.activity)
            .setTitle(title)
            .setMessage(message)
            .setNeutralButton(android.R.string.ok, saveChoice)
            .setOnCancelListener(dialogInterface -> saveChoice.onClick(dialogInterface, DialogInterface.BUTTON_NEUTRAL))
            .setView(checkBox)
            .create().show();
    }

    /**
     * Shown under the shared "dialogFragment" tag, which replaces any other dialog fragment shown
     * through showFragment.
     */
    public static void showPromptDialog(FragmentActivity activity, DialogInterface.OnClickListener listener) {
        PromptDialogFragment dialog = new PromptDialogFragment();
        dialog.setListener(listener);
        showFragment(activity, dialog);
    }

    /**
     * cancelable is passed to setCancelEnabled on the fragment before it is shown under the shared
     * tag.
     */
    public static void showOptionDialog(FragmentActivity activity, DialogInterface.OnClickListener listener, boolean cancelable) {
        OptionDialogFragment dialog = new OptionDialogFragment();
        dialog.setCancelEnabled(cancelable);
        dialog.setListener(listener);
        showFragment(activity, dialog);
    }

    public void showFacebookLinkDialog(DialogInterface.OnClickListener listener) {
        // Leaves cancelable at the builder's default; the cancel button reports to the same
        // listener as the link button.
        createBuilder(activity).setStyle(StyledDialog.Style.CUSTOM_DIALOG)
            .setIcon(FontAwesomeIcons.fa_facebook_square)
            .setIconColor(ContextCompat.getColor(activity, R.color.facebook))
            .setMessage(R.string.profile_link_facebook_message)
            .setPositiveButton(R.string.profile_link_facebook_link, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .show();
    }

    /**
     * Returns null when the activity is finishing, and callers check for that before showing. The
     * error must not be null, because getMessage is called on it.
     */
    private static StyledDialog.Builder buildErrorDialog(Activity activity, CharSequence title, Throwable error,
                                                  SparseArray<CharSequence> buttons, DialogInterface.OnClickListener listener) {
        if (activity.isFinishing()) {
            return null;
        }
        // Message precedence: ApiException.getErrorMessage first, then Throwable.getMessage, then
        // a fallback text chosen by type. For example, a TimeoutError whose message is null gets
        // the network_operation_error text.
        String message = null;
        if (error instanceof ApiException) {
            message = ((ApiException) error).getErrorMessage();
        }
        if (message == null) {
            message = error.getMessage();
        }
        // The fallback texts are read from Application.getInstance() and not from the activity.
        if (message == null) {

            if (error instanceof ServerError) {
                message = Application.getInstance().getString(R.string.server_data_error);
            }
            else if (error instanceof TimeoutError) {
                message = Application.getInstance().getString(R.string.network_operation_error);
            }
            else {
                message = Application.getInstance().getString(R.string.generic_error_message);
            }
        }
        // The error style is set after buttons and title have been applied, on the same builder
        // that is returned.
        return buildAlertDialog(activity, title, message, buttons, listener).setStyle(StyledDialog.Style.ERROR_DIALOG);
    }

    private static void showIconDialogOnActivity(Activity activity, CharSequence title, CharSequence description, FontAwesomeIcons icon, @ColorRes int color, DialogInterface.OnDismissListener listener) {
        if (activity.isFinishing()) {
            return;
        }
        // The dialog is shown whether or not a dismiss listener is given.
        Dialog dialog = buildCustomDialog(activity, title, description, icon, color);
        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }
        dialog.show();
    }

    private static void showStyledDialog(StyledDialog.Style style, Activity activity, CharSequence title, CharSequence message, SparseArray<CharSequence> buttons, DialogInterface.OnClickListener clickListener) {
        showStyledDialog(style, activity, title, message, buttons, clickListener, null);
    }

    /**
     * viewBinder may be null; the three-argument-shorter overload above always passes null.
     */
    private static void showStyledDialog(StyledDialog.Style style, Activity activity, CharSequence title, CharSequence message, SparseArray<CharSequence> buttons, DialogInterface.OnClickListener clickListener, StyledDialog.ViewBinder viewBinder) {
        if (activity.isFinishing()) {
            return;
        }
        buildAlertDialog(activity, title, message, buttons, clickListener)
            .setStyle(style)
            .setViewBinder(viewBinder)
            .show();
    }

    private static void showResourceDialog(Activity activity, int title, int message) {
        if (activity.isFinishing()) {
            return;
        }
        // Builds and shows the dialog in one go, since no listener has to be attached.
        buildResourceMessageDialog(activity, title, message).create().show();
    }

    private static void showResourceDialog(Activity activity, int title, int message, DialogInterface.OnDismissListener listener) {
        if (activity.isFinishing()) {
            return;
        }
        // create() is called first so the dismiss listener can be attached to the Dialog before
        // show().
        Dialog dialog = buildResourceMessageDialog(activity, title, message).create();
        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }
        dialog.show();
    }

    /**
     * Uses the shared "dialogFragment" tag, which findDialogFragment looks up.
     */
    public static void showFragment(FragmentActivity activity, DialogFragment dialog) {
        showFragment(activity, dialog, "dialogFragment");
    }

    private static void showFragment(FragmentActivity activity, DialogFragment dialog, String tag) {
        if (activity.isFinishing()) {
            return;
        }
        // The old fragment is removed in its own transaction, committed before the new one begins,
        // so at most one fragment per tag is added through here.
        dismissFragment(activity, tag);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // DialogFragment.show adds the fragment to this transaction and commits it.
        dialog.show(fragmentTransaction, tag);
    }

    public static DialogFragment findDialogFragment(FragmentActivity activity) {
        // Returns null when nothing has the tag. A fragment under that tag that is not a
        // DialogFragment makes this cast throw ClassCastException.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogFragment");
    }

    private static void dismissFragment(FragmentActivity activity, String tag) {
        // The transaction is committed even when no previous fragment exists, which leaves an
        // empty commit.
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        DialogFragment previousFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (previousFragment != null) {
            // Both removes the fragment and dismisses its dialog, so the old dialog window closes
            // as well as leaving the FragmentManager.
            fragmentTransaction.remove(previousFragment);
            previousFragment.dismiss();
        }
        fragmentTransaction.commit();
    }

    private static void showExpDateDialog(FragmentActivity activity, int month, int minYear, int maxYear, Calendar selectedDate, int showFlags, DatePickerDialog.OnDateSetListener listener) {

        if (activity.isFinishing()) {
            return;
        }
        // Clears any earlier picker under "dialogExpDate" first, so repeated calls do not stack
        // date pickers.
        dismissExpDateDialog(activity);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // month, the year bounds, the selected date, the listener and the show flags all go to the
        // fragment factory; showFlags is passed last there.
        ExpirationDatePickerFragment dialog = ExpirationDatePickerFragment.newInstance(month, minYear, maxYear, selectedDate, listener, showFlags);
        dialog.show(fragmentTransaction, "dialogExpDate");
    }

    private static DialogFragment findExpDateFragment(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("dialogExpDate");
        // Checks the type before casting, so a non-DialogFragment under the tag yields null here
        // rather than an exception.
        return (fragment instanceof DialogFragment) ? (DialogFragment)fragment : null;
    }

    /**
     * Same remove, dismiss and commit steps as dismissFragment, fixed to the date picker tag.
     */
    private static void dismissExpDateDialog(FragmentActivity activity) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        DialogFragment previousFragment = findExpDateFragment(activity);
        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
            previousFragment.dismiss();
        }
        fragmentTransaction.commit();
    }

    private static Dialog buildCustomDialog(Context context, CharSequence title, CharSequence description, FontAwesomeIcons icon, @ColorRes int color) {
        // The icon color is resolved from the @ColorRes id. The neutral OK button has a null
        // listener, so it only closes the dialog.
        StyledDialog.Builder builder = createBuilder(context);
        builder.setIcon(icon)
            .setIconColor(ContextCompat.getColor(context, color))
            .setStyle(StyledDialog.Style.CUSTOM_DIALOG)
            .setTitle(title)
            .setMessage(description)
            .setNeutralButton(android.R.string.ok, null);
        return builder.create();
    }

    private static StyledDialog.Builder buildMessageDialog(Context context, CharSequence title, CharSequence message) {
        return buildAlertDialog(context, title, message, null, null);
    }

    /**
     * Buttons are added as negative, positive, then neutral, each only if its slot has a title,
     * and all of them share one listener. A null array becomes a lone OK in the neutral slot. A
     * non-null empty array gives no buttons at all, because the default is only used for null.
     */
    public static StyledDialog.Builder buildAlertDialog(Context context, CharSequence title, CharSequence message, SparseArray<CharSequence> buttons, DialogInterface.OnClickListener listener) {
        StyledDialog.Builder builder = createBuilder(context);
        builder.setMessage(message);
        if (buttons == null) {
            buttons = createButtonArray(context.getString(android.R.string.ok), null, null);
        }
        CharSequence negativeTitle = buttons.get(DialogInterface.BUTTON_NEGATIVE);
        if (negativeTitle != null) {
            builder.setNegativeButton(negativeTitle, listener);
        }
        CharSequence positiveTitle = buttons.get(DialogInterface.BUTTON_POSITIVE);
        if (positiveTitle != null) {
            builder.setPositiveButton(positiveTitle, listener);
        }
        CharSequence neutralTitle = buttons.get(DialogInterface.BUTTON_NEUTRAL);
        if (neutralTitle != null) {
            builder.setNeutralButton(neutralTitle, listener);
        }
        // A null title is skipped, so the builder keeps whatever title it starts with.
        if (title != null) {
            builder.setTitle(title);
        }
        return builder;
    }

    private static StyledDialog.Builder buildResourceMessageDialog(Context context, int title, int message) {
        // Both resource ids are resolved to strings here, and buildMessageDialog adds the default
        // OK button with no listener.
        return buildMessageDialog(context, context.getString(title), context.getString(message));
    }

    /**
     * Returns null while the activity is finishing, which showProgressDialog checks before calling
     * show().
     */
    private static Dialog createProgressDialog(final Activity activity, int message, boolean cancelable) {
        if (activity.isFinishing()) {
            return null;
        }

        ProgressDialog dialog = new ProgressDialog(activity, R.style.FMAAlertDialogTheme);

        // On KitKat and older, restyle the dialog's framework panels when it is shown
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            // Resources are captured once in a final local so the show listener can look up the
            // framework ids and the button margin later.
            final Resources resources = activity.getResources();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ProgressDialog progressDialog = (ProgressDialog) dialogInterface;
                    // getIdentifier returns 0 when no framework id has that name. The null checks
                    // below cover any panel that cannot be found, so missing panels are simply
                    // left as they are.
                    int titleDividerId =  resources.getIdentifier("titleDivider", "id", "android");
                    int parentPanelId = resources.getIdentifier("parentPanel", "id", "android");
                    int contentPanelId = resources.getIdentifier("contentPanel", "id", "android");
                    int customPanelId = resources.getIdentifier("customPanel", "id", "android");
                    int topPanelId = resources.getIdentifier("topPanel", "id", "android");
                    int buttonPanelId = resources.getIdentifier("buttonPanel", "id", "android");
                    View topPanel = progressDialog.findViewById(topPanelId);
                    View titleDivider = progressDialog.findViewById(titleDividerId);
                    View parentPanel = progressDialog.findViewById(parentPanelId);
                    View contentPanel = progressDialog.findViewById(contentPanelId);
                    View customPanel = progressDialog.findViewById(customPanelId);
                    View buttonPanel = progressDialog.findViewById(buttonPanelId);
                    if (titleDivider != null) {
                        titleDivider.setVisibility(View.GONE);
                    }
                    if (parentPanel != null) {
                        parentPanel.setPadding(0,0,0,0);
                        parentPanel.setBackgroundResource(R.drawable.dialog_bg);
                    }
                    if (topPanel != null) {
                        topPanel.setPadding(0, 0, 0, 0);
                        topPanel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                    }
                    if (contentPanel != null) {
                        contentPanel.setPadding(0,0,0,0);
                        contentPanel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                    }
                    if (customPanel != null) {
                        customPanel.setPadding(0,0,0,0);
                        customPanel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                    }
                    if (buttonPanel != null) {
                        // getDimension returns pixels. For a margin of 8px the button panel gets
                        // padding left 8, top 0, right 8 and bottom 16.
                        int margin = (int) resources.getDimension(R.dimen.dialog_button_margin);
                        buttonPanel.setPadding(margin,0,margin,margin*2);
                        buttonPanel.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                    }
                }
            });
        }


        // The message resource is resolved to a string here. The dialog shows an indeterminate
        // spinner, and the cancelable flag comes from the caller, which showProgressDialog passes
        // as false.
        dialog.setMessage(activity.getString(message));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Keys are the DialogInterface.BUTTON_* constants. Null titles leave their slot empty, so
     * passing all nulls gives an empty array and a dialog with no buttons.
     */
    public static SparseArray<CharSequence> createButtonArray(CharSequence neutralTitle, CharSequence positiveTitle, CharSequence negativeTitle) {
        SparseArray<CharSequence> array = new SparseArray<>();
        if (neutralTitle != null) {
            array.put(DialogInterface.BUTTON_NEUTRAL, neutralTitle);
        }
        if (positiveTitle != null) {
            array.put(DialogInterface.BUTTON_POSITIVE, positiveTitle);
        }
        if (negativeTitle != null) {
            array.put(DialogInterface.BUTTON_NEGATIVE, negativeTitle);
        }
        return array;
    }

    /**
     * Every StyledDialog made here uses the FMAAlertDialogTheme style, the same theme the progress
     * dialog is created with.
     */
    public static StyledDialog.Builder createBuilder(Context context) {
        return new StyledDialog.Builder(context, R.style.FMAAlertDialogTheme);
    }
}
