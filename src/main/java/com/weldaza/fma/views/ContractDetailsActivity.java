/*
 * Contract purchase step: the package arrives as JSON in the intent, its name and contract summary
 * are shown, and the client signs in a SignatureView reused from the waiver screen. Buy captures
 * the pad as an image and starts POSCheckoutActivity with it, and this screen stays open beneath
 * the checkout.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.views.widgets.MiniContractSummaryView;
import com.galrelor.android.api.sales.model.pos.packages.CatalogPackage;
import com.galrelor.android.util.GsonHelper;
import com.galrelor.android.views.BitmapUtil;

/**
 * Shows a contract's terms and takes the client's signature before it is bought; "buy" goes on to
 * POSCheckoutActivity with the signature.
 */
public class ContractDetailsActivity extends FMAActionBarActivity {
    private static final String EXTRA_PACKAGE = "ContractDetailsActivity.EXTRA_PACKAGE";

    public static Intent createIntent(Context context, CatalogPackage catalogPackage) {
        // The package travels as JSON, so onCreate must parse it back with the same class.
        return new Intent(context, ContractDetailsActivity.class).putExtra(EXTRA_PACKAGE, GsonHelper.toJson(catalogPackage));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_details);
        getSupportActionBar().setTitle(R.string.contract_details_title);

        // Parses the extra back into a CatalogPackage; the name, contract template and autopay
        // price all come from it.
        final CatalogPackage catalogPackage = GsonHelper.fromJson(getIntent().getStringExtra(EXTRA_PACKAGE), CatalogPackage.class);
        ((TextView) findViewById(R.id.contract_details_name)).setText(catalogPackage.getName());
        ((MiniContractSummaryView) findViewById(R.id.contract_details_summary)).setContractTemplate(
                catalogPackage.getContractTemplate(), catalogPackage.getPricing().getAutopayPrice(),
                LocationMBOSettings.getLocale(GymSessionManager.getInstance(this).getStudioLocale()), null);
        // the client signs the contract as the waiver is signed; the checkout uploads the signature
        final ViewGroup pad = findViewById(R.id.contract_details_signature_pad);
        // Added in code at match-parent size so the strokes can cover the whole pad.
        final LiabilitySignatureActivity.SignatureView signatureView = new LiabilitySignatureActivity.SignatureView(this);
        pad.addView(signatureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.contract_details_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        findViewById(R.id.contract_details_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stroke drawn the button does nothing and shows no message.
                if (signatureView.isEmpty()) {
                    return;
                }
                // The pad container, not just the strokes view, is captured, and the image goes to
                // checkout as a byte array extra.
                byte[] signature = BitmapUtil.compressToBytes(BitmapUtil.captureView(pad, 0, Bitmap.Config.ARGB_8888), 90);
                // This screen is not finished, so backing out of checkout comes back to it.
                startActivity(POSCheckoutActivity.createIntent(ContractDetailsActivity.this, catalogPackage, null, null, null)
                        .putExtra("ShoppingCart.ARG_CONTRACT_SIGNATURE", signature));
            }
        });
    }
}
