/*
 * Checks ContactParser on a gym's contact object and PromosGroupParser on the gym's promos_groups
 * array, in which each group is wrapped in a promos_group object.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.PromosGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GymContactParsersTest {

    @Test
    public void gymContactAndPromoGroups() throws Exception {
        // The ids arrive as strings, the coordinates as numbers, address2 as JSON null, and the
        // links as an array of url and label pairs.
        JSONObject gym = new JSONObject("{"
                + "\"contacts\":{\"contact\":{\"siteid\":\"-99\",\"locationid\":\"1\",\"title\":\"Classes at QB\","
                + "\"phone\":\"07 1234\",\"latitude\":-27.47,\"longitude\":153.02,\"address2\":null,\"monday\":\"9-5\","
                + "\"extra_links\":[{\"url\":\"https://www.facebook.com/qb\",\"label\":\"Facebook\"}]}},"
                + "\"promos_groups\":[{\"promos_group\":{\"id\":5,\"name\":\"Offers\",\"icon\":61440}}]}");

        Contact contact = ContactParser.getInstance().parse(gym.getJSONObject("contacts").getJSONObject("contact"));
        // siteid and locationid are kept as the strings that were sent, the minus sign included.
        assertEquals("-99", contact.getSiteid());
        assertEquals("1", contact.getLocationid());
        assertEquals("Classes at QB", contact.getTitle());
        assertEquals("9-5", contact.getMonday());
        assertEquals(-27.47, contact.getLatitude(), 0.0001);
        // A JSON null is read as Java null, not as the text "null".
        assertNull(contact.getAddress2());
        assertEquals("https://www.facebook.com/qb", contact.getExtraLinks().get(0).getUrl());

        List<PromosGroup> groups = PromosGroupParser.getInstance().parsePromosGroups(gym);
        assertEquals(5L, groups.get(0).getId());
        assertEquals("Offers", groups.get(0).getName());
        assertEquals('\uf000', groups.get(0).getFontAwesomeIcon());
    }
}
