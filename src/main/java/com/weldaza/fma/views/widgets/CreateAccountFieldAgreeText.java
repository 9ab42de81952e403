/*
 * Create-account field that shows agreement HTML in a web view, with a button that launches
 * signing. The field's value is the signed flag. doSetupWidget finds the web view and button
 * inside the inflated layout, and every other method here uses those two views, so they depend on
 * that lookup having run.
 */
package com.weldaza.fma.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.ButtonStyler;

import java.util.Locale;

/**
 * This class displays a webview containing the agreement text and a button to sign the waiver
 */
public class CreateAccountFieldAgreeText extends CreateAccountFieldView<LinearLayout>{

	private WebView webView;
	private Button launchSignature;

	public CreateAccountFieldAgreeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CreateAccountFieldAgreeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CreateAccountFieldAgreeText(Context context) {
		super(context);
	}

	@Override
	protected void setWidgetHint(String hint) {
		// Not supported
	}

	@Override
	protected void doSetupWidget() {
		webView = (WebView) findViewById(R.id.webView);
		launchSignature = (Button) findViewById(R.id.launch_signature);

        ButtonStyler.applyButtonColor(launchSignature, ContextCompat.getColor(getContext(), R.color.neutralAction));
	}

	@SuppressLint("InflateParams")
    @Override
	protected LinearLayout createWidget() {
		// Inflated with no parent, so the XML root's layout attributes are not resolved at this
		// point.
		return (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.create_account_agree_text, null);
	}

	@Override
	public void setWidgetValue(final String widgetValue) {

		onWidgetValueChanged(widgetValue);

		// Null counts as not signed. Any casing of "true" disables the button and shows the signed
		// label; any other value re-enables signing.
		String agreed = widgetValue != null ? "" + widgetValue : "false";
		if(agreed.toLowerCase(Locale.US).equals("true")){
			launchSignature.setEnabled(false);
			launchSignature.setText(R.string.waiver_signed);
		}else{
			launchSignature.setEnabled(true);
			launchSignature.setText(R.string.sign_waiver);
		}
	}


	public void setAgreementText(String agreementText){
		// The string is loaded as HTML content with UTF-8 encoding.
		webView.loadData(agreementText, "text/html", "UTF-8");
	}

	public void setSignatureOnClickListener(OnClickListener onClickListener){

		launchSignature.setOnClickListener(onClickListener);
	}


	@Override
	public void setFieldViewAsInvalid(boolean state) {
		// An empty error string marks the button with the error icon but no message text; null
		// clears the mark.
		launchSignature.setError(state ? "" : null);
	}
	
	public WebView getWebView(){
		return webView;
	}

}
