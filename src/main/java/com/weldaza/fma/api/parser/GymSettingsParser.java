/*
 * Translates the gym settings JSON into a GymSettings object. Most keys are integer flags turned
 * into booleans by a "> 0" test, a few counts are copied as plain ints, three string keys are
 * mapped onto enums and two comma-separated strings become arrays or lists. A key that is absent
 * or JSON null skips its setter, so the new GymSettings keeps its own starting value for it. The
 * single instance from getInstance holds no per-call state.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.enums.CatalogFeedItemPackageSortOrder;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GymSettingsParser implements JsonParser<GymSettings> {
	
	private static GymSettingsParser parser = new GymSettingsParser();
	
	/**
	 * Lets the shared instance be handed to code that works with any JsonParser.
	 */
	@Override
    public GymSettings parseJson(JSONObject json) {
        return parse(json);
    }
	
	public static GymSettingsParser getInstance() {
		return parser;
	}
	
	/**
	 * Returns null for a null object; each key is checked independently and their order does not
	 * change the result.
	 */
	public GymSettings parse(JSONObject json) {
		GymSettings settings = null;
		if(json!=null) {
			settings = new GymSettings();
			
			// Flag rule used throughout: 1 or 2 gives true, 0 or a negative gives false; a string
			// such as "1" is read as 1 by optInt, while text that is not a number gives 0 and so
			// false.
			if(!json.isNull("instructor_name"))
				settings.setInstructorNameAvailable((json.optInt("instructor_name") > 0));
			
			if(!json.isNull("spaces_available"))
				settings.setSpaceInClassAvailable((json.optInt("spaces_available") > 0));
			
			if(!json.isNull("class_lenght"))
				settings.setClassDurationAvailable((json.optInt("class_lenght") > 0));
			
			if(!json.isNull("allow_mobile_signup"))
				settings.setAllowMobileSignup((json.optInt("allow_mobile_signup") > 0));
			
			if(!json.isNull("recurring_reservation"))
				settings.setRecurringReservations((json.optInt("recurring_reservation") > 0));
			
			if(!json.isNull("android_enabled"))
				settings.setAndroidEnabled((json.optInt("android_enabled") > 0));
			
			// Any barcode_type other than the four listed names, including an empty string, falls
			// back to CODE_39; matching is case-sensitive, so "CODE128" also ends up as CODE_39.
			if(!json.isNull("barcode_type")) {
				String type = json.optString("barcode_type");
				BarcodeFormat format = BarcodeFormat.CODE_39;
				if("code39".equals(type)) {
					format = BarcodeFormat.CODE_39;
				} else if("code128".equals(type)) {
					format = BarcodeFormat.CODE_128;
				} else if("ean8".equals(type)) {
					format = BarcodeFormat.EAN_8;
				} else if("ean13".equals(type)) {
					format = BarcodeFormat.EAN_13;
				}
				settings.setBarcodeType(format);
			}
			
			// One server value drives two enums: "price_desc" yields PRICE_DESC for both
			// GetServicesSortOrder and CatalogFeedItemPackageSortOrder, and any unrecognised value
			// leaves both at PRICE_ASC.
			if(!json.isNull("get_services_sort_order")) {
				String sortOrder = json.optString("get_services_sort_order");
				GetServicesSortOrder sortOrderEnum = GetServicesSortOrder.PRICE_ASC;
            	CatalogFeedItemPackageSortOrder catalogFeedItemPackageSort = CatalogFeedItemPackageSortOrder.PRICE_ASC;
                if("alphabetically".equals(sortOrder)) {
                	sortOrderEnum = GetServicesSortOrder.ALPHABETICALLY;
                	catalogFeedItemPackageSort = CatalogFeedItemPackageSortOrder.ALPHABETICALLY;
                } else if("price_asc".equals(sortOrder)) {
                	sortOrderEnum = GetServicesSortOrder.PRICE_ASC;
                	catalogFeedItemPackageSort = CatalogFeedItemPackageSortOrder.PRICE_ASC;
                } else if("price_desc".equals(sortOrder)) {
                	sortOrderEnum = GetServicesSortOrder.PRICE_DESC;
                	catalogFeedItemPackageSort = CatalogFeedItemPackageSortOrder.PRICE_DESC;
                }
                // Both sort fields are always set from the same branch, so after parsing they
                // agree with each other.
                settings.setCatalogFeedItemPackageSortOrder(catalogFeedItemPackageSort);
				settings.setGetServicesSortOrder(sortOrderEnum);
			}
			
			// An empty string leaves the filter unset; otherwise the text is split on commas
			// without trimming, so "3,7" gives {"3","7"} and "3, 7" gives {"3"," 7"}.
			if(!json.isNull("service_categories_ids_filter")) {
				String serviceCategoriesFilter = json.optString("service_categories_ids_filter");
				if(serviceCategoriesFilter.length()>0)
					settings.setServiceCategoriesIdsFilter(serviceCategoriesFilter.split(","));
			}
			
			// Empty pieces are skipped, so "2,,5," gives [2, 5], and an empty string yields one
			// empty piece and thus an empty list. A piece that is not a plain integer, such as "
			// 5", makes Integer.valueOf throw NumberFormatException, which leaves parse without
			// returning any settings.
			if(!json.isNull("mbo_tabs_blacklist")) {
				String[] stringArray = json.optString("mbo_tabs_blacklist").split(",");
				List<Integer> integerList = new ArrayList<Integer>();
				for (String s : stringArray) {
				    if (!s.isEmpty()) {
				          integerList.add(Integer.valueOf(s));
				    }
				}
				settings.setMboTabsBlacklist(integerList);
			}
			
			// The email is copied as text with no format check; optString renders a numeric value
			// as its digits.
			if(!json.isNull("feedback_email"))
				settings.setFeedbackEmail(json.optString("feedback_email"));
			
			if(!json.isNull("enable_workshops"))
				settings.setEnableWorkshops((json.optInt("enable_workshops") > 0));

			if(!json.isNull("enable_appointments"))
				settings.setEnableAppointments((json.optInt("enable_appointments") > 0));

			if(!json.isNull("enable_classes"))
				settings.setEnableClasses((json.optInt("enable_classes") > 0));

			if(!json.isNull("enable_my_info_appointments"))
				settings.setEnableMyInfoAppointments((json.optInt("enable_my_info_appointments") > 0));

			if(!json.isNull("group_appointments_programs"))
				settings.setGroupAppointmentsPrograms((json.optInt("group_appointments_programs") > 0));

			if(!json.isNull("sort_appointments_by_date"))
				settings.setSortAppointmentsByDate((json.optInt("sort_appointments_by_date") > 0));

			if(!json.isNull("enable_buy_services_tab"))
				settings.setEnableBuyServicesTab((json.optInt("enable_buy_services_tab") > 0));

			if(!json.isNull("enable_whatshot_tab"))
				settings.setEnableWhatshotTab((json.optInt("enable_whatshot_tab") > 0));

			// Counts are stored as read; a non-numeric value becomes 0 through optInt.
			if(!json.isNull("appointments_description_lines"))
				settings.setAppointmentsDescriptionLines(json.optInt("appointments_description_lines"));

			if(!json.isNull("force_web_payments"))
				settings.setForceWebPayments((json.optInt("force_web_payments") > 0));

			if(!json.isNull("show_workshops_in_classes_tab"))
				settings.setShowWorkshopsInClassesTab((json.optInt("show_workshops_in_classes_tab") > 0));

			if(!json.isNull("hide_user_photo"))
				settings.setHideUserPhoto((json.optInt("hide_user_photo") > 0));

			if(!json.isNull("hide_id_card"))
				settings.setHideIdCard((json.optInt("hide_id_card") > 0));

			if(!json.isNull("allow_edit_profile"))
				settings.setAllowEditProfile((json.optInt("allow_edit_profile") > 0));

			if(!json.isNull("hide_my_waitlists"))
				settings.setHideMyWaitlists((json.optInt("hide_my_waitlists") > 0));

			if(!json.isNull("hide_my_purchases"))
				settings.setHideMyPurchases((json.optInt("hide_my_purchases") > 0));

			if(!json.isNull("hide_my_account"))
				settings.setHideMyAccount((json.optInt("hide_my_account") > 0));

			if(!json.isNull("hide_my_attendance"))
				settings.setHideMyAttendance((json.optInt("hide_my_attendance") > 0));

			if(!json.isNull("enable_create_account"))
				settings.setEnableCreateAccount((json.optInt("enable_create_account") > 0));

			if(!json.isNull("allow_workshops_sign_up"))
				settings.setAllowWorkshopsSignUp((json.optInt("allow_workshops_sign_up") > 0));

			if(!json.isNull("perkville_enabled"))
				settings.setPerkvilleEnabled((json.optInt("perkville_enabled") > 0));

			if(!json.isNull("hide_my_profile"))
				settings.setHideMyProfile((json.optInt("hide_my_profile") > 0));

			if(!json.isNull("send_location_id_on_checkout"))
				settings.setSendLocationIDOnCheckout((json.optInt("send_location_id_on_checkout") > 0));

			if(!json.isNull("disable_cc_payments"))
				settings.setDisableCCPayments((json.optInt("disable_cc_payments") > 0));

			if(!json.isNull("show_quick_picker"))
				settings.setShowQuickPicker((json.optInt("show_quick_picker") > 0));

			if(!json.isNull("hide_map"))
				settings.setHideMap((json.optInt("hide_map") > 0));

			if(!json.isNull("appointments_days_ahead"))
				settings.setAppointmentsDaysAhead(json.optInt("appointments_days_ahead"));

			if(!json.isNull("hide_waitlist_confirm_info"))
				settings.setHideWaitlistConfirmInfo((json.optInt("hide_waitlist_confirm_info") > 0));

			if(!json.isNull("hide_login"))
				settings.setHideLogin((json.optInt("hide_login") > 0));

			if(!json.isNull("hide_facebook_login"))
				settings.setHideFacebookLogin((json.optInt("hide_facebook_login") > 0));

			if(!json.isNull("allow_appointment_signup"))
				settings.setAllowAppointmentsSignUp((json.optInt("allow_appointment_signup") > 0));

			if(!json.isNull("disable_mbo_tabs_classes"))
				settings.setDisableMBOTabsClasses((json.optInt("disable_mbo_tabs_classes") > 0));

			if(!json.isNull("disable_mbo_tabs_appointments"))
				settings.setDisableMBOTabsAppointments((json.optInt("disable_mbo_tabs_appointments") > 0));

			if(!json.isNull("disable_mbo_tabs_workshops"))
				settings.setDisableMBOTabsWorkshops((json.optInt("disable_mbo_tabs_workshops") > 0));

			if(!json.isNull("classes_days_ahead"))
				settings.setClassesDaysAhead(json.optInt("classes_days_ahead"));

			if(!json.isNull("disable_mbo_tab_management"))
				settings.setDisableMBOTabsManagement((json.optInt("disable_mbo_tab_management") > 0));

			if(!json.isNull("enable_live_edit"))
				settings.setEnableLiveEdit((json.optInt("enable_live_edit") > 0));

			if(!json.isNull("hide_schedule_filter"))
				settings.setHideScheduleFilter((json.optInt("hide_schedule_filter") > 0));
			
			// Any value other than the four named screens, including "schedule" itself or an
			// unknown name, selects DefaultScreenEnum.schedule.
			if(!json.isNull("default_screen")) {
				String v = json.optString("default_screen");
				DefaultScreenEnum defaultScreen = DefaultScreenEnum.schedule;
				if("promos".equals(v)) {
					defaultScreen = DefaultScreenEnum.promos;
				} else if("contact".equals(v)) {
					defaultScreen = DefaultScreenEnum.contact;
				} else if("member_card".equals(v)) {
					defaultScreen = DefaultScreenEnum.member_card;
				} else if("buy_services".equals(v)) {
					defaultScreen = DefaultScreenEnum.buy_services;
				}
				settings.setDefaultScreen(defaultScreen);
			}
			
			if(!json.isNull("hide_canceled_classes"))
				settings.setHideCanceledClasses((json.optInt("hide_canceled_classes") > 0));
			
			if(!json.isNull("hide_class_room_information"))
				settings.setHideClassRoomInformation((json.optInt("hide_class_room_information") > 0));
			
			if(!json.isNull("disable_forgot_password"))
				settings.setDisableForgotPassword((json.optInt("disable_forgot_password") > 0));

			if(!json.isNull("hide_appointment_length"))
				settings.setHideAppointmentLength((json.optInt("hide_appointment_length") > 0));
			
			if(!json.isNull("disable_gps_signin"))
				settings.setDisableGPSSignIn((json.optInt("disable_gps_signin") > 0));

			// optInt truncates decimals, so 15 is stored as 15 and 2.5 as 2.
			if(!json.isNull("self_checkin_alarm_min"))
				settings.setSelfCheckinAlarmMin(json.optInt("self_checkin_alarm_min"));

			if(!json.isNull("self_checkin_radius"))
				settings.setSelfCheckinRadius(json.optInt("self_checkin_radius"));

			if(!json.isNull("hide_membership_profile_info"))
				settings.setHideMembershipProfileInfo((json.optInt("hide_membership_profile_info") > 0));

			if(!json.isNull("disable_add_to_calendar"))
				settings.setDisableAddToCalendar((json.optInt("disable_add_to_calendar") > 0));

			if(!json.isNull("show_class_type_in_detail"))
				settings.setShowClassTypeInDetail((json.optInt("show_class_type_in_detail") > 0));
            // A new setting follows the same pattern: one isNull check and one setter, placed
            // anywhere in the sequence.
            if(!json.isNull("disable_reviews_tab")) {
                settings.setDisableReviewsTab((json.optInt("disable_reviews_tab") > 0));
            }
		}
		
		return settings;
	}

}
