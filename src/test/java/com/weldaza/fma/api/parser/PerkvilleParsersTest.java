/*
 * Checks BalanceParser and GetVouchersResponseParser on the points service's answer shape: a
 * status, an entity or an expanded object, links and error_codes. Success is read from the status
 * text in any case, while the entity's own status decides whether the member is active. A failed
 * answer has no entity and carries its reasons in error_codes.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.GetBalanceResponse;
import com.weldaza.fma.model.PKVGetVouchersResponse;
import com.weldaza.fma.model.PKVVoucher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PerkvilleParsersTest {

    @Test
    public void balanceReadsTheEntityAndItsState() throws Exception {
        // A full success has SUCCESS in upper case, an ACTIVE entity with its balance, names and
        // email, one link and no errors.
        GetBalanceResponse active = BalanceParser.getInstance().parse(new JSONObject("{\"status\":\"SUCCESS\","
                + "\"entity\":{\"status\":\"ACTIVE\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"user_id\":7,"
                + "\"last_location\":1,\"balance\":250,\"email\":\"ann@example.com\"},\"links\":[\"l1\"],\"error_codes\":[]}"));
        assertTrue(active.isSuccess());
        assertTrue(active.getEntity().isActive());
        assertEquals(250, active.getEntity().getBalance());
        assertEquals("Ann", active.getEntity().getFirstName());
        assertEquals("ann@example.com", active.getEntity().getEmail());
        assertEquals(1, active.getLinks().size());

        // A lower-case success is still a success; an INVITED entity is not active, and a zero
        // balance is accepted.
        GetBalanceResponse notConnected = BalanceParser.getInstance().parse(new JSONObject(
                "{\"status\":\"success\",\"entity\":{\"status\":\"INVITED\",\"balance\":0}}"));
        assertFalse(notConnected.getEntity().isActive());

        // A failure status makes isSuccess false and isFailure true; with no entity key, getEntity
        // is null, and each error_codes item yields its code and message.
        GetBalanceResponse failed = BalanceParser.getInstance().parse(new JSONObject(
                "{\"status\":\"failure\",\"error_codes\":[{\"code\":\"NO_CONNECTION\",\"message\":\"Not connected\"}]}"));
        assertFalse(failed.isSuccess());
        assertTrue(failed.isFailure());
        assertNull(failed.getEntity());
        assertEquals("NO_CONNECTION", failed.getErrors().get(0).getCode());
        assertEquals("Not connected", failed.getErrors().get(0).getMessage());
    }

    @Test
    public void vouchersAreReadFromTheExpandedObject() throws Exception {
        // The vouchers come as an object keyed by voucher id, here v1, which the parser turns into
        // a list, so get(0) is the only voucher.
        PKVGetVouchersResponse response = GetVouchersResponseParser.getInstance().parse(new JSONObject(
                "{\"status\":\"success\",\"links\":[],\"expanded\":{\"v1\":{\"perk_id\":3,\"voucher_status\":\"UNUSED\","
                + "\"perk_title\":\"Free class\",\"expire_date\":\"2025-12-31\",\"voucher_code\":\"AB12\","
                + "\"location_name\":\"Studio\",\"points_deducted\":100,\"location_id\":1}}}"));
        assertTrue(response.isSuccess());
        assertEquals(1, response.getExpanded().size());
        PKVVoucher voucher = response.getExpanded().get(0);
        assertEquals("Free class", voucher.getPerkTitle());
        assertEquals("AB12", voucher.getVoucherCode());
        assertEquals(100, voucher.getPointsDeducted());
        // The expiry has no time part, and reading its fields in the default zone checks that it
        // is parsed as a local date.
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(voucher.getExpireDate());
        assertEquals(2025, expiry.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, expiry.get(Calendar.MONTH));
        assertEquals(31, expiry.get(Calendar.DAY_OF_MONTH));
    }
}
