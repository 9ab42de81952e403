/*
 * Runs the app's JSON parsers on answers from the StandIns back ends: first the gym list and the
 * device messages, then the points flow of signing in, listing perks, redeeming one, and reading
 * the balance and the vouchers. StandIns.call takes a path, a token or null and a body or null,
 * and returns the answer text, which the parsers read as JSON. The steps after the token depend on
 * their order, since the balance and vouchers reflect the redemption.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVRedeemPointsResponse;
import com.weldaza.stubs.StandIns;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's JSON parsers on the answers of the app's back end and its Perkville proxy (the stand-ins of stubs/). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppBackendTest {

    @Test
    public void redeemedPerkTurnsPointsIntoAVoucher() throws Exception {
        StandIns.start();
        // The reset hook edits the data before the test runs: removing the second gym leaves one,
        // and that is the count parseList must return.
        StandIns.reset(data -> data.getAsJsonArray("gyms").remove(1));
        assertEquals(1, GymParser.getInstance().parseList(new JSONArray(StandIns.call("fma/api2/all_gym/qldballet", null, null))).size());
        assertEquals(2, MessagesParser.getInstance().parse(new JSONObject(
                StandIns.call("fma/api2/getAndroidMessages?gymid=qb-tdc&deviceid=d1", null, null))).getMessages().size());

        // The access token comes from a password grant posted as JSON, and it is passed to each
        // proxy call after it.
        String token = new JSONObject(StandIns.call("auth/issue/oauth2/token", null,
                "{\"grant_type\":\"password\",\"username\":\"oliviahart\",\"password\":\"Pointe2024\"}")).getString("access_token");
        assertEquals(5, PerksParser.getInstance().parse(new JSONObject(StandIns.call("fma/perkvilleApi/perks/qb-tdc", token, null)))
                .getPerks().size());
        // Redeeming perk 11 succeeds once; afterwards the balance reads 50 and the first voucher
        // carries the perk's title.
        PKVRedeemPointsResponse redeemed = RedeemPointsResponseParser.getInstance().parse(new JSONObject(
                StandIns.call("fma/perkvilleApi/redeem/qb-tdc", token, "perkId=11")));
        assertTrue(redeemed.isSuccess());
        assertEquals(50, BalanceParser.getInstance().parse(new JSONObject(StandIns.call("fma/perkvilleApi/balance/qb-tdc", token, null)))
                .getEntity().getBalance());
        assertEquals("Free casual class", GetVouchersResponseParser.getInstance().parse(new JSONObject(
                StandIns.call("fma/perkvilleApi/vouchers/qb-tdc", token, null))).getExpanded().get(0).getPerkTitle());
        // Redeeming the same perk a second time is answered with isSuccess false.
        assertFalse(RedeemPointsResponseParser.getInstance().parse(new JSONObject(
                StandIns.call("fma/perkvilleApi/redeem/qb-tdc", token, "perkId=11"))).isSuccess());
    }
}
