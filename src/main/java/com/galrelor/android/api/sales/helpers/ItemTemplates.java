/*
 * Works out when a contract starts from its template's start rule and the purchase date, and reads
 * or writes metadata values kept in named templates on catalog items. Template lookups run from
 * findTemplate to findTemplateByName, and value access runs from getMetadataValue or
 * setMetadataValue to findMetadata. Names and keys match case-insensitively, and the first match
 * wins. The price getters chain these calls to read entries of the "Pricing" template.
 */
package com.galrelor.android.api.sales.helpers;

import android.support.annotation.Nullable;

import com.galrelor.android.api.sales.model.pos.ITemplatedItem;
import com.galrelor.android.api.sales.model.pos.catalog.ContractItemMetadataTemplate;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadata;
import com.galrelor.android.api.sales.model.pos.catalog.ItemMetadataTemplate;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class ItemTemplates {
    public static Date contractStartDate(ContractItemMetadataTemplate contractTemplate, Date purchaseDate) {
        // The calendar starts as a copy of the purchase instant in the default time zone, so every
        // rule except SpecificDate keeps the purchase time of day and only moves the date.
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(purchaseDate);
        // The purchase day is read once, before any rule moves the calendar, and the split rules
        // below decide on it.
        final int purchaseDay = startDate.get(Calendar.DAY_OF_MONTH);

        final String startType = contractTemplate.getStartType();
        // A null or unrecognised start type matches no case, so the purchase date is returned
        // unchanged.
        if (startType != null) {
            switch (startType) {
                case "PurchaseDate":
                    break;
                case "SpecificDate":
                    // A SpecificDate rule without a fixed date falls back to the purchase date.
                    Date fixedStartDate = contractTemplate.getFixedStartDate();
                    if (fixedStartDate != null) {
                        startDate.setTime(fixedStartDate);
                    }
                    break;
                case "FirstOfTheMonth":
                    advanceToDayOfMonth(startDate, 1);
                    break;
                case "FirstOrFifteenthOfTheMonth":
                    // Day 1 stays put, days 2 to 15 move to the 15th of the same month, and later
                    // days move to the 1st of the next month. A purchase on the 20th starts on the
                    // 1st of the following month.
                    if (purchaseDay == 1 || purchaseDay > 15) {
                        advanceToDayOfMonth(startDate, 1);
                    } else {
                        advanceToDayOfMonth(startDate, 15);
                    }
                    break;
                case "FirstOrSixteenthOfTheMonth":
                    // Same split as above, with the 16th as the cut-off.
                    if (purchaseDay == 1 || purchaseDay > 16) {
                        advanceToDayOfMonth(startDate, 1);
                    } else {
                        advanceToDayOfMonth(startDate, 16);
                    }
                    break;
                case "FifteenthOfTheMonth":
                    advanceToDayOfMonth(startDate, 15);
                    break;
                case "FifteenthOrEndOfTheMonth":
                    // After the 15th, the date moves to the last day of the current month, taken
                    // from getActualMaximum, so 20 February in a leap year gives 29 February.
                    if (purchaseDay <= 15) {
                        advanceToDayOfMonth(startDate, 15);
                    } else {
                        advanceToDayOfMonth(startDate, startDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                    }
                    break;
                case "LastDayOfTheMonth":
                    advanceToDayOfMonth(startDate, startDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                    break;

            }
        }

        return startDate.getTime();
    }

    /**
     * Moves the date to the given day of the month, in the next month if that day has already passed.
     */
    public static void advanceToDayOfMonth(Calendar date, int day) {
        // When the current day is past the target, the month is advanced before the day is set, so
        // 20 March with target 15 becomes 15 April. Callers here pass 1, 15, 16 or the current
        // month's last day, and the last-day case never rolls forward, so the target day always
        // exists in the month it is set in.
        final int currentDay = date.get(Calendar.DAY_OF_MONTH);

        if (currentDay == day) {
            return;
        }

        if (currentDay > day) {
            date.add(Calendar.MONTH, 1);
        }

        date.set(Calendar.DAY_OF_MONTH, day);
    }

    public static String getMetadataValue(ItemMetadataTemplate template, String key) {
        if (template == null) {
            return null;
        }

        final ItemMetadata metadata = findMetadata(template, key);

        if (metadata != null) {
            return metadata.getValue();
        } else {
            return null;
        }
    }

    public static ItemMetadata findMetadata(ItemMetadataTemplate template, String key) {
        if (template == null || key == null || template.getMetadata() == null) {
            return null;
        }

        for (ItemMetadata metadata : template.getMetadata()) {
            // Null entries are skipped and an entry with a null key never matches, so with
            // duplicate keys the first one is returned.
            if (metadata != null && key.equalsIgnoreCase(metadata.getKey())) {
                return metadata;
            }
        }

        return null;
    }

    public static void setMetadataValue(ItemMetadataTemplate template, String key, String value) {
        if (template == null) {
            return;
        }

        // Only an existing entry is changed; a missing key leaves the template as it was and adds
        // nothing.
        final ItemMetadata metadata = findMetadata(template, key);

        if (metadata != null) {
            metadata.setValue(value);
        }
    }

    public static ItemMetadataTemplate findTemplate(ITemplatedItem item, String name) {
        if (item == null) {
            return null;
        }

        return findTemplateByName(item.getTemplates(), name);
    }

    /**
     * Finds an item template in the array with the specified name.
     *
     * @param templates the array of template items, can be null
     * @param name      the name of the template
     * @return the template item or null
     */
    public static ItemMetadataTemplate findTemplateByName(ItemMetadataTemplate[] templates, String name) {
        if (templates == null) {
            return null;
        }

        for (ItemMetadataTemplate template : templates) {
            // Unlike findMetadata, there is no null check here, so every element and its name must
            // be non-null.
            if (template.getName().equalsIgnoreCase(name)) {
                return template;
            }
        }

        return null;
    }

    public static BigDecimal getOnlinePrice(ITemplatedItem item) {
        ItemMetadataTemplate template = ItemTemplates.findTemplate(item, "Pricing");
        final String priceAsString = getMetadataValue(template, "Online");
        // A missing template or entry gives null, while text that is not a decimal makes the
        // BigDecimal constructor throw NumberFormatException. "19.99" becomes 19.99 with scale 2.
        return priceAsString == null ? null : new BigDecimal(priceAsString);
    }

    @Nullable
    public static BigDecimal getDiscountPrice(ITemplatedItem item) {
        ItemMetadataTemplate template = ItemTemplates.findTemplate(item, "Pricing");
        // Same lookup as getOnlinePrice, but it reads the "Discount" entry.
        final String priceAsString = getMetadataValue(template, "Discount");
        return priceAsString == null ? null : new BigDecimal(priceAsString);

    }
}
