/*
 * Checks when the country list comes from the on-disk cache and when it is fetched from the server
 * again. A cached list is used while it is fresh and long enough; otherwise the server's list is
 * read and cached.
 */
package com.galrelor.data.api.request;

import android.os.Looper;

import com.galrelor.android.util.GsonHelper;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.Token;
import com.galrelor.domain.WorldRegionCountry;
import com.weldaza.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferenceDataCacheTest {

    @Before
    public void startAsGuest() throws Exception {
        StandIns.start();
        StandIns.reset();
        // Calls run as a guest: a guest token is requested and stored as the access token before
        // each test.
        AtomicReference<Token> guest = new AtomicReference<>();
        ApiProvider.getInstance().getTokenService().requestGuestToken(guest::set, null);
        SessionManager.storeAccessToken(await(guest));
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    /**
     * Builds count countries with ids 0 to count-1 and codes C0, C1 and so on, parsed by Gson like
     * a server reply.
     */
    private static List<WorldRegionCountry> countries(int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append("{\"id\":").append(i).append(",\"code\":\"C").append(i).append("\"}");
        }
        return Arrays.asList(GsonHelper.fromJson(json.append("]").toString(), WorldRegionCountry[].class));
    }

    /** The first country code of the list the cache answers with */
    private static String firstCountry() throws InterruptedException {
        AtomicReference<List<WorldRegionCountry>> countries = new AtomicReference<>();
        ReferenceDataCache.getInstance().getCountries(countries::set, null);
        // Only the first code is compared: C0 means the cached list answered, and AU means the
        // server's did.
        return await(countries).get(0).getCode();
    }

    @Test
    public void countriesComeFromTheDatabaseUntilTheCacheExpires() throws Exception {
        ReferenceDataCache cache = ReferenceDataCache.getInstance();
        cache.cacheCountries(countries(12));
        assertEquals("C0", firstCountry());

        // older than 30 days: fetched again from the server and cached anew
        RuntimeEnvironment.getApplication().getSharedPreferences("FMAPref", 0).edit()
                .putLong("country_cache_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)).commit();
        // With the cache date in FMAPref moved back 31 days, the cached 12 entries are expired.
        // The server answers instead, and its 11 countries replace them on disk.
        assertEquals("AU", firstCountry());
        assertEquals(11, cache.loadCountriesFromDisk().size());

        // a fresh but short list is not trusted
        cache.cacheCountries(countries(3));
        // Three entries are too few for the cache, while 12 were accepted, so the server is asked
        // again.
        assertEquals("AU", firstCountry());
    }
}
