/*
 * Checks GymInfoParser on a gym with contacts and settings. It covers how the contact's string ids
 * become numeric site and location ids, and how each setting's raw JSON form becomes a typed
 * value.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.enums.DefaultScreenEnum;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.google.zxing.BarcodeFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GymInfoParserTest {

    @Test
    public void gymSettingsAndSiteIds() throws Exception {
        // The settings arrive as 1 and 0 flags, lower-case names and comma-separated id lists, one
        // of which has an empty entry.
        GymInfo gym = GymInfoParser.getInstance().parse(new JSONObject("{"
                + "\"contacts\":{\"contact\":{\"siteid\":\"-99\",\"locationid\":\"x\"}},"
                + "\"settings\":{\"android_enabled\":1,\"hide_login\":0,\"barcode_type\":\"code128\","
                + "\"get_services_sort_order\":\"alphabetically\",\"service_categories_ids_filter\":\"1,2\","
                + "\"mbo_tabs_blacklist\":\"3,,4\",\"default_screen\":\"member_card\",\"classes_days_ahead\":14}}"));

        // siteid "-99" is parsed to the int -99.
        assertEquals(-99, gym.getSiteId());
        // a location id that is not a number counts as none
        assertEquals(-1, gym.getSiteLocationId());

        GymSettings settings = gym.getSettings();
        // 1 reads as true and 0 as false; "code128" maps to the ZXing CODE_128 format and
        // "alphabetically" to ALPHABETICALLY.
        assertTrue(settings.isAndroidEnabled());
        assertFalse(settings.getHideLogin());
        assertEquals(BarcodeFormat.CODE_128, settings.getBarcodeType());
        assertEquals(GetServicesSortOrder.ALPHABETICALLY, settings.getGetServicesSortOrder());
        // "1,2" stays a string array, while "3,,4" becomes the integers 3 and 4, with the empty
        // entry dropped.
        assertArrayEquals(new String[] {"1", "2"}, settings.getServiceCategoriesIdsFilter());
        assertEquals(Arrays.asList(3, 4), settings.getMboTabsBlacklist());
        assertEquals(DefaultScreenEnum.member_card, settings.getDefaultScreen());
        // classes_days_ahead is read as an Integer, so the expected value is boxed for
        // assertEquals.
        assertEquals(Integer.valueOf(14), settings.getClassesDaysAhead());
    }
}
