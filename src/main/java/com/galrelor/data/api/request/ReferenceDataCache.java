/*
 * Caches reference data for the app in three tiers: in-memory maps for locations, ratings, gift
 * cards, provinces and per-site responses; an ORMLite database for gift cards, user sites and
 * countries; and SharedPreferences timestamps that decide when a stored copy counts as stale.
 * Callers reach the single instance through getInstance, which must run before any disk-backed
 * method because it opens the shared DatabaseHelper. The network-backed getters check a timestamp
 * with isExpired and answer from the cache through the listener if it is fresh. Otherwise they
 * call the service, store the result, stamp the time and then notify the listener, so callbacks
 * may fire synchronously or later.
 */
package com.galrelor.data.api.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.util.SparseArray;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.Application;
import com.weldaza.fma.api.request2.GetClientReferralTypesRequest;
import com.weldaza.fma.api.request2.GetRequiredClientFieldsRequest;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.session.GymSessionManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.galrelor.android.util.log.Log;
import com.galrelor.data.sqlcontracts.DatabaseHelper;
import com.galrelor.domain.LiabilityRelease;
import com.galrelor.domain.Location;
import com.galrelor.domain.Rating;
import com.galrelor.domain.UserSite;
import com.galrelor.domain.WorldRegionCountry;
import com.galrelor.domain.WorldRegionProvince;
import com.galrelor.domain.dataModels.GiftCard;

import app.logging.AppLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Single process-wide cache; the private constructor and the eager INSTANCE field mean every
 * caller shares the same maps.
 */
@SuppressWarnings("unused")
public class ReferenceDataCache {
	private static final String logTag = ReferenceDataCache.class.getSimpleName();
	private static final ReferenceDataCache INSTANCE = new ReferenceDataCache();
	/**
	 * Set lazily by getInstance; every disk method dereferences it, so it stays null until
	 * getInstance has run at least once.
	 */
	private static DatabaseHelper databaseHelper;

    /**
     * Cache lifetimes in milliseconds, compared against stored fetch times; for example, 15
     * minutes is 900000 ms.
     */
    private static final long ratingCacheDuration = TimeUnit.MINUTES.toMillis(15);
    private static final long countryCacheDuration = TimeUnit.DAYS.toMillis(30);
    private static final long siteCacheDuration = TimeUnit.HOURS.toMillis(8);
    private static final long liabilityReleaseCacheDuration = TimeUnit.HOURS.toMillis(1);
    private static final long requiredFieldsCacheDuration = TimeUnit.HOURS.toMillis(1);
    private static final long referralCacheDuration = TimeUnit.HOURS.toMillis(1);
    private static final long userSiteCacheDuration = TimeUnit.DAYS.toMillis(1);

	private final SparseArray<Location> locationsById = new SparseArray<>();
	/**
	 * Two-level index: the outer key is the site id and the inner key is the site-local location
	 * id, so a location is found by the pair (siteId, siteLocationId) rather than by its global
	 * id.
	 */
	private final SparseArray<SparseArray<Location>> locationsBySiteId = new SparseArray<>();
	private final LongSparseArray<Rating> ratingsByVisitId = new LongSparseArray<>();
    /**
     * Gift cards grouped first by user id, then by site id; each leaf list is filled from the
     * database on first read and changed in place afterwards.
     */
    private final SparseArrayCompat<SparseArray<List<GiftCard>>> giftCardsByUserAndSite = new SparseArrayCompat<>();
    /**
     * Wall-clock time of the last cacheRatings call; 0 means cleared, which isRatingsExpired
     * treats as expired.
     */
    private long ratingsFetchedAt = 0;
    /**
     * Provinces keyed by country code; nothing in this class removes entries, so once loaded, a
     * country's provinces are reused for the life of the process.
     */
    private final ArrayMap<String, List<WorldRegionProvince>> provincesByCountryCode = new ArrayMap<>();
    private final ArrayList<WorldRegionCountry> countries = new ArrayList<>();
    /**
     * Per-site responses held weakly by key; an entry can vanish once its Integer key is no longer
     * strongly reachable, and the next getter call then refetches.
     */
    private final WeakHashMap<Integer, LiabilityRelease> liabilityReleases = new WeakHashMap<>();
    private final WeakHashMap<Integer, GetRequiredClientFieldsResponse> requiredFieldsResponses = new WeakHashMap<>();
    private final WeakHashMap<Integer, GetClientReferralTypesResponse> referralTypesResponses = new WeakHashMap<>();

	private ReferenceDataCache() {
	}

    /**
     * Drops the in-memory ratings, deletes every stored user site and resets its timestamp so the
     * next getUserSites call goes to the network, and clears the skipped-required-fields flag;
     * locations, gift cards, countries and the per-site response maps are left as they are.
     */
    public void clearCachedData() {
        clearRatings();
        clearUserSitesFromDisk();
        Application.getInstance().getSharedPreferences("FMAPref", Context.MODE_PRIVATE)
                .edit()
                .remove("PREFERENCE_USER_SKIPPED_REQUIRED_FIELDS")
                .apply();
    }

    /**
     * Returns the shared instance, first obtaining the ORMLite helper from OpenHelperManager if
     * none is held yet; the helper is kept for the process and is not released here.
     */
    public static ReferenceDataCache getInstance() {
        if (databaseHelper == null)
            databaseHelper = OpenHelperManager.getHelper(Application.getInstance(), DatabaseHelper.class);
        return INSTANCE;
    }

    /**
     * Looks up the per-site map, then the site-local id; returns null when either the site or the
     * location is unknown.
     */
    public Location getLocation(int siteId, int siteLocationID) {
		SparseArray<Location> locationSparseArray = locationsBySiteId.get(siteId);
		return locationSparseArray != null ? locationSparseArray.get(siteLocationID) : null;
	}

    /**
     * True once cacheLocation has stored at least one location for this site; indexOfKey returns a
     * negative value for missing keys.
     */
    public boolean hasLocationsForSite(int siteId) {
        return locationsBySiteId.indexOfKey(siteId) >= 0;
    }

	/**
	 * Copies the site's locations into a new list in ascending siteLocationId order, which is
	 * SparseArray's key order; an unknown site yields an immutable empty list, so callers must not
	 * add to that result.
	 */
	public List<Location> getLocationsForSite(int siteId) {
		SparseArray<Location> locationSparseArray = locationsBySiteId.get(siteId);
		if (locationSparseArray != null) {
            ArrayList<Location> locations = new ArrayList<>(locationSparseArray.size());
            for (int i = 0, size = locationSparseArray.size(); i < size; i++) {
                locations.add(locationSparseArray.valueAt(i));
            }
            return locations;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Writes the location into both indexes, creating the per-site map on first use; a second
	 * location with the same site and site-local id replaces the first in the per-site map.
	 */
	public void cacheLocation(Location location) {
		int siteId = location.getSiteId();
		locationsById.put(location.getId(), location);
		SparseArray<Location> locationSparseArray = locationsBySiteId.get(siteId);
		if (locationSparseArray == null) {
			locationSparseArray = new SparseArray<>();
			locationsBySiteId.put(siteId, locationSparseArray);
		}
		locationSparseArray.put(location.getSiteLocationId(), location);
	}

	public void cacheLocations(Collection<Location> locations) {
		for (Location location : locations) {
			cacheLocation(location);
		}
	}

	/**
	 * Returns null if no rating for that visit was cached or if the ratings were cleared.
	 */
	public Rating getRating(long visitId) {
		return ratingsByVisitId.get(visitId);
	}

	/**
	 * Replaces the whole rating set rather than merging: old entries are dropped and the fetch
	 * time is reset before inserting, so a null array still leaves an empty but fresh cache for
	 * the next 15 minutes. If two ratings share a visit id, the later one wins.
	 */
	public void cacheRatings(Rating[] ratings) {
		clearRatings();
        ratingsFetchedAt = System.currentTimeMillis();
		if (ratings != null) {
			for (Rating rating : ratings) {
				ratingsByVisitId.put(rating.getVisitId(), rating);
			}
		}
	}

    /**
     * Removes only this visit's rating; the fetch time is kept, so expiry is unchanged.
     */
    public void removeRating(long visitId){
        ratingsByVisitId.remove(visitId);
    }

	public void clearRatings() {
        ratingsFetchedAt = 0;
		ratingsByVisitId.clear();
	}

    /**
     * With ratingsFetchedAt at 0, the difference is the full current time, far above 15 minutes,
     * so a cleared cache reports expired; for example, fetched at 1000 ms and checked at 901001 ms
     * gives 900001 > 900000, which is expired.
     */
    public boolean isRatingsExpired() {
        return System.currentTimeMillis()-ratingsFetchedAt > ratingCacheDuration;
    }

    /**
     * Reads memory first and falls back to the database; rows loaded from disk are copied into
     * memory so the next call for the same user and site is served from there. On the first load,
     * the returned list is the disk result, a different list object from the one held in memory.
     * An empty disk result adds nothing to memory, so later calls query the database again; a
     * failed query returns null.
     */
    public List<GiftCard> getGiftCards(int siteId, int userId) {
        List<GiftCard> giftCards = getCachedGiftCards(siteId, userId);
        if(giftCards == null) {
           giftCards = getGiftCardsFromDisk(siteId,userId);
            if(giftCards != null) {
                for (GiftCard giftCard : giftCards) {
                    addGiftCardToMemory(giftCard);
                }
            }
        }
        return giftCards;
    }

    /**
     * Null when either the user or that user's site has no list in memory.
     */
    private List<GiftCard> getCachedGiftCards(int siteId, int userId) {
        SparseArray<List<GiftCard>> siteCards = giftCardsByUserAndSite.get(userId);
        return siteCards != null ? siteCards.get(siteId) : null;
    }

    private List<GiftCard> getGiftCardsFromDisk(int siteId, int userId) {
        List<GiftCard> giftCards = null;
        try {
            Dao<GiftCard, Integer> giftCardsDao = databaseHelper.getGiftCardsDao();
            QueryBuilder<GiftCard, Integer> queryBuilder = giftCardsDao.queryBuilder();
            // Matches rows where both the siteId and userId columns equal the arguments, joined
            // with AND.
            Where<GiftCard, Integer> where = queryBuilder.where();
            where.eq("siteId", siteId);
            where.and();
            where.eq("userId", userId);
            PreparedQuery<GiftCard> preparedQuery = queryBuilder.prepare();
            giftCards = giftCardsDao.query(preparedQuery);
        } catch (SQLException sqlEx) {
            Log.error(logTag,"Unable to get giftcards from disk",sqlEx);
        }
        // Still null here if the query threw; callers must treat null as nothing loaded.
        return giftCards;
    }

    /**
     * Removes from memory first, then deletes the row; the database delete matches by the DAO's
     * id, while the memory removal relies on GiftCard equality.
     */
    public void removeGiftCard(GiftCard giftCard) {
        removeGiftCardFromMemory(giftCard);
        deleteGiftCardFromDisk(giftCard);
    }

    /**
     * Missing user or site lists are skipped, so removing a card that was never loaded into memory
     * changes nothing there.
     */
    private void removeGiftCardFromMemory(GiftCard giftCard) {
        SparseArray<List<GiftCard>> siteCards = giftCardsByUserAndSite.get(giftCard.getUserId());
        if (siteCards != null) {
            List<GiftCard> giftCards = siteCards.get(giftCard.getSiteID());
            if(giftCards != null)
                giftCards.remove(giftCard);
        }
    }

    /***
     *  Adds or Updates the giftcard
     * @return true if the entry was created or updated, false if nothing was changed or an error occurred saving
     */
    public boolean saveGiftCard(GiftCard giftCard) {
        // Writes only to the database; the in-memory lists are not updated here.
        return saveGiftCardToDisk(giftCard);
    }

    /**
     * Errors are logged and swallowed, so removeGiftCard gives no sign of a failed delete.
     */
    private void deleteGiftCardFromDisk(GiftCard giftCard) {
        try {
            Dao<GiftCard, Integer> giftCardsDao = databaseHelper.getGiftCardsDao();
            giftCardsDao.delete(giftCard);
        } catch (SQLException sqlEx) {
            Log.error(logTag,"Unable to delete giftcards from disk",sqlEx);
        }
    }

    /***
     *  Adds the giftcard if new and returns whether or not it was added
     * @return true if new entry added, false if the entry was already present
     */
    private boolean addGiftCardToMemory(GiftCard giftCard) {
        // Handles three cases. If both levels exist, the card is added unless an equal card is
        // already present. If only the user level exists, a new site list is appended. If neither
        // exists, both are created. append behaves like put, tuned for keys larger than all
        // existing ones.
        boolean isNew = true;
        SparseArray<List<GiftCard>> siteCards = giftCardsByUserAndSite.get(giftCard.getUserId());
        if (siteCards != null) {
            List<GiftCard> giftCards = siteCards.get(giftCard.getSiteID());
            if(giftCards != null) {
                if (!giftCards.contains(giftCard)) {
                    giftCards.add(giftCard);
                } else {
                    isNew = false;
                }
            } else {
                giftCards = new ArrayList<>();
                giftCards.add(giftCard);
                siteCards.append(giftCard.getSiteID(), giftCards);
            }
        } else {
            siteCards = new SparseArray<>();
            List<GiftCard> giftCards = new ArrayList<>();
            giftCards.add(giftCard);
            siteCards.append(giftCard.getSiteID(),giftCards);
            giftCardsByUserAndSite.append(giftCard.getUserId(), siteCards);
        }
        return isNew;
    }

    /***
     *  Adds or Updates the giftcard
     * @return true if the entry was created or updated, false if nothing was changed or an error occurred saving
     */
    private boolean saveGiftCardToDisk(GiftCard giftCard) {
        // createOrUpdate inserts when no row has the card's id and updates otherwise; the result
        // is false for a status reporting neither, or for a database error, which is logged.
        boolean isNew = true;
        try {
            Dao<GiftCard, Integer> giftCardsDao = databaseHelper.getGiftCardsDao();
            Dao.CreateOrUpdateStatus status = giftCardsDao.createOrUpdate(giftCard);
            if (!status.isCreated() && !status.isUpdated()) {
                // there was nothing done? odd
                isNew = false;
            }
        } catch (SQLException sqlEx) {
            isNew = false;
            Log.error(logTag,"Unable to add or update giftcard from disk",sqlEx);
        }
        return isNew;
    }


    // User Sites
    private void saveUserSitesToDisk(List<UserSite> sites) {
        // Inserts each site unless a row with the same id exists, then stamps the save time even
        // when the list is null or empty, so an empty result is still treated as fresh for a day;
        // if a database call throws, no timestamp is written.
        try {
            Dao<UserSite, Integer> dao = databaseHelper.getUserSiteDao();
            if (sites != null && !sites.isEmpty()) {
                for (UserSite site : sites) {
                    dao.createIfNotExists(site);
                    AppLog.debug("Added user sites to the DB: %1$s ", site);
                }
                AppLog.debug("Added %1$d user sites to the DB", sites.size());
            }
            saveTimestamp("user_sites_cache_date");
        } catch (SQLException sqlEx) {
            AppLog.error(sqlEx, "DB Error adding user sites to cache");
        }
    }

    /**
     * Deletes every row by loading them all and passing the list to delete, then resets the
     * timestamp to 0 so the next getUserSites call counts as expired; any exception is logged and
     * ignored, and the timestamp is then not reset.
     */
    private void clearUserSitesFromDisk() {
        try {
            Dao<UserSite, Integer> dao = databaseHelper.getUserSiteDao();
            final List<UserSite> sites = dao.queryForAll();
            dao.delete(sites);
            AppLog.debug("Deleted user sites from DB");
            resetTimestamp("user_sites_cache_date");
        } catch (Exception sqlEx) {
            AppLog.error(sqlEx, "DB error clearing user sites cache");
        }
    }

    /**
     * On success, the old rows are cleared before the new ones are written, so the database holds
     * only the latest response; a null response is stored as an empty list. Errors go straight to
     * errorListener and leave the database and timestamp untouched.
     */
    private void fetchUserSites(final Response.Listener<List<UserSite>> listener, final Response.ErrorListener errorListener) {
        ApiProvider.getInstance().getReviewService().getUserSites(
                sites -> {
                    List<UserSite> sitesList;
                    if (sites != null) {
                        sitesList = Arrays.asList(sites);
                    } else {
                        sitesList = Collections.emptyList();
                    }
                    clearUserSitesFromDisk();
                    saveUserSitesToDisk(sitesList);
                    listener.onResponse(sitesList);
                },
                errorListener
        );
    }

    /**
     * Serves from the database while the stored timestamp is younger than one day, otherwise
     * fetches; for example, saved at time T, a call at T plus 23 hours reads disk and one at T
     * plus 25 hours fetches. A timestamp of 0, from a reset or first run, counts as expired.
     */
    public void getUserSites(final Response.Listener<List<UserSite>> listener, final Response.ErrorListener errorListener) {
        long userSiteCacheTimestamp = getLongPref("user_sites_cache_date");
        if (isExpired(userSiteCacheTimestamp, userSiteCacheDuration)) {
            fetchUserSites(listener, errorListener);
        } else {
            List<UserSite> sites = loadUserSitesFromDisk();
            AppLog.debug("Queried User Sites from DB %1$s", sites);
            listener.onResponse(sites);
        }
    }

    /**
     * Rows come back in ascending dbId order; a null DAO or any failure yields an empty modifiable
     * list, never null.
     */
    private List<UserSite> loadUserSitesFromDisk() {
        try {
            Dao<UserSite, Integer> dao = databaseHelper.getUserSiteDao();
            if(dao != null) {
                QueryBuilder<UserSite, Integer> query = dao.queryBuilder();
                query.orderBy("dbId", true);
                return dao.query(query.prepare());
            } else {
                AppLog.warn("getUserSiteDao was NULL");
                return new ArrayList<>();
            }
        } catch (Exception sqlEx) {
            AppLog.error(sqlEx, "DB error getting user sites cache");
            return new ArrayList<>();
        }
    }


    // Countries
    public synchronized void cacheCountries(final List<WorldRegionCountry> newCountries) {
        // synchronized so that two concurrent callers cannot interleave their clear and save steps
        // on this instance.
        clearCountriesFromDisk();
        saveCountriesToDisk(newCountries);
    }

    /**
     * Timestamp handling matches saveUserSitesToDisk: it is written even for a null list but
     * skipped if a database call throws.
     */
    private void saveCountriesToDisk(List<WorldRegionCountry> newCountries) {
        try {
            Dao<WorldRegionCountry, Integer> dao = databaseHelper.getCountriesDao();
            if (newCountries != null) {
                for (WorldRegionCountry country : newCountries) {
                    dao.createIfNotExists(country);
                }
            }
            saveTimestamp("country_cache_date");
        } catch (Exception sqlEx){
            Log.error(logTag,"DB Error adding countries to cache", sqlEx);
        }
    }

    /**
     * Same delete-all-then-reset pattern as clearUserSitesFromDisk.
     */
    private void clearCountriesFromDisk() {
        try {
            Dao<WorldRegionCountry, Integer> dao = databaseHelper.getCountriesDao();
            final List<WorldRegionCountry> countries = dao.queryForAll();
            dao.delete(countries);
            resetTimestamp("country_cache_date");
        } catch (Exception sqlEx) {
            Log.error(logTag,"DB error clearing country cache", sqlEx);
        }
    }

    private void fetchCountries(final Response.Listener<List<WorldRegionCountry>> listener, final Response.ErrorListener errorListener) {
        // A null response is cached as an empty list and still stamped fresh, but getCountries
        // refetches next time because that list has fewer than ten entries.
        ApiProvider.getInstance().getReviewService().getCountries(countries -> {
            List<WorldRegionCountry> countryList;
            if (countries != null) {
                countryList = Arrays.asList(countries);
            } else {
                countryList = Collections.emptyList();
            }
            cacheCountries(countryList);
            listener.onResponse(countryList);
        }, errorListener
        );
    }

    /**
     * Fetches from the network when the 30-day timestamp is stale; otherwise it reads memory, then
     * disk, and still refetches when fewer than 10 countries are found, so a partial or empty
     * table is replaced. For example, 200 stored rows with a fresh timestamp are answered from
     * disk, while 0 rows trigger a fetch.
     */
    public void getCountries(final Response.Listener<List<WorldRegionCountry>> listener, final Response.ErrorListener errorListener) {
        long countryCacheTimestamp = getLongPref("country_cache_date");
        if (isExpired(countryCacheTimestamp, countryCacheDuration)) {
            fetchCountries(listener, errorListener);
        } else {
            List<WorldRegionCountry> countries = getCountriesFromMemory();
            if(countries == null) {
                countries = loadCountriesFromDisk();
            }
            if(countries.size() < 10) {
                fetchCountries(listener,errorListener);
            } else {
                listener.onResponse(countries);
            }
        }
    }

    /**
     * Public and usable directly; returns rows by ascending dbId, or an immutable empty list on a
     * null DAO or any error.
     */
    public List<WorldRegionCountry> loadCountriesFromDisk() {
        try {
            Dao<WorldRegionCountry, Integer> dao = databaseHelper.getCountriesDao();
            if(dao != null) {
                final QueryBuilder<WorldRegionCountry, Integer> query = dao.queryBuilder();
                query.orderBy("dbId", true);
                return dao.query(query.prepare());
            } else {
                Log.error(logTag,"getCountriesDao was NULL");
                return Collections.emptyList();
            }
        } catch (Exception sqlEx){
            Log.error(logTag,"DB error getting country cache", sqlEx);
            return Collections.emptyList();
        }
    }

    /**
     * Returns null instead of an empty list so getCountries can tell that nothing is in memory and
     * fall back to disk.
     */
    private List<WorldRegionCountry> getCountriesFromMemory() {
        return countries.isEmpty() ? null : countries;
    }

    /**
     * Picks a country code by precedence: the location's country, then the studio's, then the
     * device locale, each used only if non-null and non-empty. It returns the index of the first
     * list entry whose code equals it exactly and case-sensitively; no match, an empty code or an
     * empty list all give 0. For example, code "CA" with list [US, CA, MX] returns 1, and "ca"
     * returns 0.
     */
    public static int findStudioCountryIndex(final List<WorldRegionCountry> countries) {

        // Default to the country where the location is found
        GymSessionManager credentialsManager = Application.getInstance().getCredentialsManager();
        LocationMBOSettings locationSettings = credentialsManager.getLocationSettings();
        String countryCode = null;
        String studioCountryCode = null;
        if ( locationSettings != null) {
            countryCode = credentialsManager.getLocationSettings().getLocationCountryCode();
            studioCountryCode = credentialsManager.getLocationSettings().getStudioCountryCode();
        }

        // If location country is blank, use the studio's country
        // If studio country is blank, use the device's current locale country
        if (countryCode == null || countryCode.isEmpty()) {
            if (studioCountryCode == null || studioCountryCode.isEmpty()) {
                countryCode = Locale.getDefault().getCountry();
            } else {
                countryCode = studioCountryCode;
            }
        }

        // Default to first country in list if no country code determined
        int countryIndex = 0;
        boolean match = false;

        // Attempt to find our country index
        if (!countryCode.isEmpty()) {
            countryIndex = 0;
            for (WorldRegionCountry country : countries) {
                if (countryCode.equals(country.getCode())) {
                    match = true;
                    break;
                }
                countryIndex++;
            }
        }

        // No country match, so use first country in the index
        if (!match) {
            // The reset is needed because after a full loop without a match, the counter equals
            // the list size.
            countryIndex = 0;
        }

        return countryIndex;
    }

    /**
     * A null country triggers no callback at all. Only the first request per country code goes to
     * the network, and cached hits call the listener synchronously. The listener may be null, and
     * errors reach errorListener unchanged.
     */
    public void getProvinces(final WorldRegionCountry country, final Response.Listener<List<WorldRegionProvince>> listener, final Response.ErrorListener errorListener) {
        if (country != null) {
            List<WorldRegionProvince> provinces = provincesByCountryCode.get(country.getCode());
            if (provinces == null) {
                ApiProvider.getInstance().getReviewService().getProvinces(country,
                        new Response.Listener<WorldRegionProvince[]>() {
                            @Override
                            public void onResponse(WorldRegionProvince[] worldRegionProvinces) {
                                // Arrays.asList gives a fixed-size list backed by the array, so
                                // the cached list cannot have provinces added or removed.
                                List<WorldRegionProvince> modifiableProvinces = Arrays.asList(worldRegionProvinces);
                                cacheProvinces(country, modifiableProvinces);
                                if (listener != null) listener.onResponse(modifiableProvinces);
                            }
                        },
                        errorListener
                );
            } else if (listener != null) {
                listener.onResponse(provinces);
            }
        }
    }

    /**
     * Null countries are ignored; a second call for the same code replaces the list.
     */
    private void cacheProvinces(WorldRegionCountry country, List<WorldRegionProvince> provinces) {
        if(country != null) {
            provincesByCountryCode.put(country.getCode(), provinces);
        }
    }

    /**
     * Missing keys read as 0, which isExpired treats as long expired.
     */
    private long getLongPref(String key) {
        return Application.getInstance().getSharedPreferences("FMAPref", Context.MODE_PRIVATE)
        .getLong(key, 0);
    }

    /**
     * Writing 0 rather than removing the key has the same effect for getLongPref.
     */
    private void resetTimestamp(String key) {
        Application.getInstance().getSharedPreferences("FMAPref", Context.MODE_PRIVATE).edit()
                .putLong(key, 0L).apply();
    }

    /**
     * Stores the current wall-clock time in milliseconds; apply writes to disk asynchronously but
     * updates the in-memory preferences at once, so an immediate getLongPref sees the new value.
     */
    private void saveTimestamp(String key) {
        Application.getInstance().getSharedPreferences("FMAPref", Context.MODE_PRIVATE)
                .edit().putLong(key, (new Date()).getTime()).apply();
    }

    /**
     * True once the age exceeds the duration; for example, saved at 1000 ms with a one-hour
     * duration of 3600000, the entry stays fresh up to 3601000 ms and expires after that. A
     * timestamp set in the future stays fresh correspondingly longer.
     */
    private boolean isExpired(long timestamp, long cacheDuration) {
        return timestamp + cacheDuration < (new Date()).getTime();
    }

    /**
     * One preference timestamp covers every site id, so caching any site restarts the one-hour
     * clock for all cached releases.
     */
    private void cacheLiabilityRelease(@NonNull Integer siteId, @NonNull LiabilityRelease liabilityRelease) {
        saveTimestamp("liability_release_cache_date");
        liabilityReleases.put(siteId, liabilityRelease);
    }

    /**
     * Answers from memory only if this site has an entry and the shared timestamp is under an hour
     * old; otherwise it asks the class service, caches the result under siteId and forwards it.
     * Both listeners are optional, and a null listener drops the result.
     */
    public void getLiabilityRelease(@NonNull Integer siteId, @Nullable final Response.Listener<LiabilityRelease> listener,
                                    @Nullable final Response.ErrorListener errorListener) {
        if (liabilityReleases.containsKey(siteId) && !isExpired(getLongPref("liability_release_cache_date"),
                liabilityReleaseCacheDuration)) {
            if(listener != null)
                listener.onResponse(liabilityReleases.get(siteId));
        } else {
            ApiProvider.getInstance().getClassService().getLiabilityRelease(siteId,new Response.Listener<LiabilityRelease>() {
                        @Override
                        public void onResponse(LiabilityRelease liabilityRelease) {
                            cacheLiabilityRelease(siteId, liabilityRelease);
                            if (listener != null)
                                listener.onResponse(liabilityRelease);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                        }
                    });
        }
    }

    /** Required Fields **/

    private void cacheRequiredFields(@NonNull Integer siteId, @NonNull GetRequiredClientFieldsResponse requiredClientFieldsResponse) {
        // Same shared-timestamp rule as cacheLiabilityRelease, under its own key.
        saveTimestamp("required_fields_cache_date");
        requiredFieldsResponses.put(siteId, requiredClientFieldsResponse);
    }

    /**
     * Same freshness check as getLiabilityRelease with a one-hour lifetime; on a miss the request
     * is executed, and the response is cached under siteId before it reaches the listener.
     */
    public void getRequiredFields(@NonNull Integer siteId, @Nullable final Response.Listener<GetRequiredClientFieldsResponse> listener,
                                  @Nullable final Response.ErrorListener errorListener) {
        if (requiredFieldsResponses.containsKey(siteId) && !isExpired(getLongPref("required_fields_cache_date"),
                requiredFieldsCacheDuration)) {
            if(listener != null)
                listener.onResponse(requiredFieldsResponses.get(siteId));
        } else {
            new GetRequiredClientFieldsRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            }, new Response.Listener<GetRequiredClientFieldsResponse>() {
                @Override
                public void onResponse(GetRequiredClientFieldsResponse getRequiredClientFieldsResponse) {
                    cacheRequiredFields(siteId, getRequiredClientFieldsResponse);
                    if (listener != null)
                        listener.onResponse(getRequiredClientFieldsResponse);
                }
            }).execute();
        }
    }


    /** Referral Types **/
    private void cacheReferralTypes(@NonNull Integer siteId, @NonNull GetClientReferralTypesResponse clientReferralTypesResponse) {
        // Same shared-timestamp rule as the other per-site caches, under the referral key.
        saveTimestamp("referral_cache_date");
        referralTypesResponses.put(siteId, clientReferralTypesResponse);
    }

    /**
     * Mirrors getRequiredFields for referral types, with its own timestamp key and one-hour
     * lifetime.
     */
    public void getReferralTypes(@NonNull Integer siteId, @Nullable final Response.Listener<GetClientReferralTypesResponse> listener,
                                 @Nullable final Response.ErrorListener errorListener) {
        if (referralTypesResponses.containsKey(siteId) && !isExpired(getLongPref("referral_cache_date"),
                referralCacheDuration)) {
            if(listener != null)
                listener.onResponse(referralTypesResponses.get(siteId));
        } else {
            new GetClientReferralTypesRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            }, new Response.Listener<GetClientReferralTypesResponse>() {
                @Override
                public void onResponse(GetClientReferralTypesResponse clientReferralTypesResponse) {
                    cacheReferralTypes(siteId, clientReferralTypesResponse);
                    if(listener != null)
                        listener.onResponse(clientReferralTypesResponse);
                }
            }).execute();
        }
    }

    /**
     * Defaults to false when the flag was never set or was removed by clearCachedData.
     */
    public boolean hasSkippedRequiredFields() {
        return Application.getInstance().getSharedPreferences("FMAPref", Context.MODE_PRIVATE)
        .getBoolean("PREFERENCE_USER_SKIPPED_REQUIRED_FIELDS", false);
    }

    /**
     * Sets the flag to true in the application's preferences; within this class, only
     * clearCachedData removes it again.
     */
    public void setSkippedRequiredFields(Context context) {
        Application.getInstance().getSharedPreferences("FMAPref", Context.MODE_PRIVATE).edit()
                .putBoolean("PREFERENCE_USER_SKIPPED_REQUIRED_FIELDS", true).apply();
    }
}
