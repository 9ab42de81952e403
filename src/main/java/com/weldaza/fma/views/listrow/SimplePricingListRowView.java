/*
 * Inflates a row layout with a label, a price and a subtext into this frame and keeps the three
 * text views for the setters. setPricingData formats a decimal price with the shared currency
 * format, and empty price or subtext text hides that view, so callers may pass null for either.
 */
package com.weldaza.fma.views.listrow;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.galrelor.connect.utils.CurrencyFormats;

import java.math.BigDecimal;

/**
 * A simple display of pricing information
 */
public class SimplePricingListRowView extends FrameLayout {

	/**
	 * Set once by init, which every constructor calls, so the setters can use these views without
	 * null checks.
	 */
	private TextView tv_label;
	private TextView tv_price;
	private TextView tv_subtext;


	public SimplePricingListRowView(Context context) {
		super(context);
		init(context);
	}

	public SimplePricingListRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SimplePricingListRowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SimplePricingListRowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		// Attaching to this frame makes the inflated views children of it, which lets findViewById
		// below find them.
		LayoutInflater.from(context).inflate(R.layout.listrow_simple_pricing, this, true);
		this.tv_label = (TextView) findViewById(R.id.listrow_simple_pricing_label);
		this.tv_price = (TextView) findViewById(R.id.listrow_simple_pricing_price);
		this.tv_subtext = (TextView) findViewById(R.id.listrow_simple_pricing_subtext);
	}

	public void setName(String name) {
		tv_label.setText(name);
	}

	public void setPriceText(String priceText) {
		tv_price.setText(priceText);
		// Null or empty text sets GONE so the view takes no space, and later non-empty text makes
		// it visible again.
		tv_price.setVisibility(TextUtils.isEmpty(priceText) ? GONE : VISIBLE);
	}

	public void setSubtext(String subtext) {
		tv_subtext.setText(subtext);
		tv_subtext.setVisibility(TextUtils.isEmpty(subtext) ? GONE : VISIBLE);
	}

	public void setPricingData(String name, BigDecimal price, String subText) {
		this.setName(name);
		// A null price passes null on without formatting, which hides the price view.
		this.setPriceText(price == null ? null : CurrencyFormats.getCurrencyFormat().format(price));
		this.setSubtext(subText);
	}

}
