/*
 * Card entry screen: the save button gathers the typed fields into a credit card request for the
 * site and sends it through SalesApi behind a loading dialog. It then either finishes with the
 * stored payment method or stays open showing an error.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.error.ApiException;
import com.weldaza.fma.util.DialogHelper;
import com.galrelor.android.api.sales.SalesApi;
import com.galrelor.android.api.sales.model.payments.PaymentConfiguration;
import com.galrelor.android.api.sales.model.payments.PaymentMethod;
import com.galrelor.android.api.sales.model.pos.ConnectCreditCardPaymentAddRequest;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.connect.utils.VolleyErrorUtils;
import com.galrelor.domain.apiModels.ErrorCodeResponse;

/**
 * Stores a new credit card for the signed-in client; returns it as JSON in ADD_CARD_EXTRA.
 */
public class AddPaymentCardActivity extends FMAActionBarActivity {

    public static Intent createIntent(Context context, PaymentConfiguration configuration, boolean unused) {
        return new Intent(context, AddPaymentCardActivity.class);
    }

    private DialogHelper dialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment_card);
        getSupportActionBar().setTitle(R.string.add_card_title);
        dialogHelper = new DialogHelper(this);

        findViewById(R.id.add_card_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCard();
            }
        });
    }

    /**
     * Reads a field of the layout with surrounding spaces trimmed; the id must belong to an
     * EditText or the cast fails.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void saveCard() {
        // The request takes the fields in this order: number, holder, month, year, CVV, postal
        // code; the text is sent as typed, with no checks here.
        ConnectCreditCardPaymentAddRequest request = new ConnectCreditCardPaymentAddRequest(text(R.id.add_card_number),
                text(R.id.add_card_holder), text(R.id.add_card_month), text(R.id.add_card_year),
                text(R.id.add_card_cvv), text(R.id.add_card_postal_code));
        // Each of the two callbacks below dismisses this dialog before doing anything else.
        dialogHelper.showLoadingDialog();
        SalesApi.addCreditCardPayment(getApp().getCredentialsManager().getSiteId(), request,
                new Response.Listener<PaymentMethod>() {
                    @Override
                    public void onResponse(PaymentMethod method) {
                        dialogHelper.dismissProgressDialog();
                        // The new payment method goes back as JSON under ADD_CARD_EXTRA, so the
                        // caller has to parse it back into a PaymentMethod.
                        setResult(RESULT_OK, new Intent().putExtra("ADD_CARD_EXTRA", GsonHelper.toJson(method)));
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogHelper.dismissProgressDialog();
                        // the server tells what is wrong with the card
                        ErrorCodeResponse refusal = VolleyErrorUtils.getErrorCodeResponse(error);
                        // When the error body carries a message it is shown wrapped in an
                        // ApiException; a missing body or message falls back to the raw Volley
                        // error.
                        dialogHelper.showErrorDialog(refusal != null && refusal.Message != null
                                ? new ApiException(refusal.Message) : error);
                    }
                });
    }
}
