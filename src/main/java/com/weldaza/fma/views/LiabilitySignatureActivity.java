/*
 * Waiver signing: onCreate shows the release text from the intent as HTML, adds a SignatureView to
 * the pad and picks the location to file the signature under. Accept captures the pad, saves it as
 * a file in the cache directory and uploads it. Success finishes with RESULT_OK; failure keeps the
 * screen open with an error, so the client can try again.
 */
package com.weldaza.fma.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.util.DialogHelper;
import com.galrelor.android.views.BitmapUtil;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.LiabilityRelease;
import com.galrelor.domain.Location;

import java.io.File;
import java.util.List;

/**
 * Shows the studio's liability waiver and takes the client's signature, which is uploaded to the
 * site. Finishes with RESULT_OK once the signature is stored; backing out leaves RESULT_CANCELED.
 */
public class LiabilitySignatureActivity extends FMAActivity {

    private SignatureView signatureView;
    private DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liability_signature);
        dialogHelper = new DialogHelper(this);

        LiabilityRelease release = getIntent().getParcelableExtra("KEY_BUNDLE_LIABILITY_RELEASE");
        // Without a release or its text, the text view keeps whatever the layout gives it.
        if (release != null && release.getText() != null) {
            ((TextView) findViewById(R.id.liability_text)).setText(Html.fromHtml(release.getText()));
        }
        // the signature is filed with the site's (first) location
        List<Location> locations = getApp().getCredentialsManager().getMboLocations();
        // The first known location's id wins; with no locations the intent's site id is used, and
        // 0 when that extra is missing too.
        final int locationId = locations != null && !locations.isEmpty() ? locations.get(0).getId()
                : getIntent().getIntExtra("KEY_BUNDLE_SITEID", 0);
        final ViewGroup pad = findViewById(R.id.signature_pad);
        signatureView = new SignatureView(this);
        pad.addView(signatureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept with nothing drawn is ignored without a message.
                if (signatureView.isEmpty()) {
                    return;
                }
                Bitmap signature = BitmapUtil.captureView(pad, 0, Bitmap.Config.ARGB_8888);
                File file = BitmapUtil.saveBitmap("liability_signature.jpg", getCacheDir(), signature, true, 90);
                dialogHelper.showLoadingDialog();
                // The loading dialog stays up until one of the two callbacks dismisses it.
                ApiProvider.getInstance().getClassService().uploadFile(file, locationId,
                        response -> {
                            dialogHelper.dismissProgressDialog();
                            setResult(RESULT_OK);
                            finish();
                        }, error -> {
                            dialogHelper.dismissProgressDialog();
                            dialogHelper.showErrorDialog(error);
                        });
            }
        });
    }

    /** Draws the strokes of a finger on the pad. */
    static class SignatureView extends View {
        /**
         * All strokes build up in one path until clear resets it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Turns false only on a move, so a bare touch does not count as a signature.
         */
        private boolean empty = true;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // Four density-independent pixels, so on a screen with density 2.0 the line is 8
            // pixels wide.
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        boolean isEmpty() {
            return empty;
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each touch starts a new subpath, so separate strokes are not joined by a
                // straight line.
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
                empty = false;
            }
            invalidate();
            // Returning true claims the gesture, which is needed to keep receiving the move events
            // after ACTION_DOWN.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
