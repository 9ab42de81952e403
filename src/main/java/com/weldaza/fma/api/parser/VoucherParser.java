/*
 * Decodes a voucher object into PKVVoucher, including its expiry date, and offers parseList for
 * collections through JsonUtils; response parsers reach it through the shared instance.
 */
package com.weldaza.fma.api.parser;

import com.weldaza.fma.model.PKVVoucher;
import com.weldaza.fma.util.JsonUtils;
import app.logging.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class VoucherParser implements JsonParser<PKVVoucher> {
	
	private static VoucherParser parser = new VoucherParser();
	
	@Override
    public PKVVoucher parseJson(JSONObject json) {
        return parse(json);
    }
	
	public static VoucherParser getInstance() {
		return parser;
	}
	
	/**
	 * Expects a non-null object, since the first lookup runs on it directly; missing or JSON null
	 * fields stay unset.
	 */
	public PKVVoucher parse(JSONObject json) {
		PKVVoucher voucher = new PKVVoucher();
		// IDs are read with optLong, so values beyond the int range keep their full size.
		if(!json.isNull("perk_id"))
			voucher.setPerkID(json.optLong("perk_id"));
		
		if(!json.isNull("voucher_status"))
			voucher.setVoucherStatus(json.optString("voucher_status"));
		
		if(!json.isNull("perk_title"))
			voucher.setPerkTitle(json.optString("perk_title"));
		
		if(!json.isNull("external_coupon_code"))
			voucher.setExternalCouponCode(json.optString("external_coupon_code"));
		
		if(!json.isNull("expire_date")) {
			String dateStr = json.optString("expire_date");
			Date date = null;
			// A new formatter per call keeps SimpleDateFormat's mutable state out of the shared
			// instance, and Locale.US fixes digit parsing whatever the device locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			try {
				date = sdf.parse(dateStr);
			} catch (ParseException e) {
				AppLog.error(e, "Error parsing Date with Pattern '%s'", "yyyy-MM-dd");
			}
			voucher.setExpireDate(date);
		}
		
		if(!json.isNull("voucher_code"))
			voucher.setVoucherCode(json.optString("voucher_code"));
		
		if(!json.isNull("external_location_id"))
			voucher.setExternalLocationID(json.optString("external_location_id"));
		
		if(!json.isNull("location_name"))
			voucher.setLocationName(json.optString("location_name"));
		
		if(!json.isNull("fine_print"))
			voucher.setFinePrint(json.optString("fine_print"));
		
		if(!json.isNull("points_deducted"))
			voucher.setPointsDeducted(json.optInt("points_deducted"));
		
		if(!json.isNull("location_id"))
			voucher.setLocationID(json.optLong("location_id"));
		
		
		return voucher;
	}
	
	/**
	 * Returns null for null input; any other value goes to JsonUtils.parseList together with this
	 * parser.
	 */
	public List<PKVVoucher> parseList(Object obj) {
		List<PKVVoucher> result = null;
		if(obj!=null)
			result = JsonUtils.parseList(obj, VoucherParser.getInstance());
		return result;
	}

}
