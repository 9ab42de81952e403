/*
 * Shows vouchers in a sectioned recycler list, filling each row with the voucher's text fields, a
 * colour style for the used or unused state, and a barcode image. Barcodes are encoded off the
 * main thread in the gym's configured format, drawn pixel by pixel into a bitmap, and kept in a
 * memory-sized LRU cache keyed by the padded code. The image view's tag holds the code it
 * currently expects, so a result arriving after the row is rebound to another voucher is cached
 * but not shown.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.PKVVoucher;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.ColorUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.DateFormat;
import java.util.List;

public class VoucherListAdapter extends SectionedAdapter<PKVVoucher> {
    /**
     * Short, locale-dependent date style used for the expiry date.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(java.text.DateFormat.SHORT);

    private LruCache<String, Bitmap> bitmapCache;

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int position, View v) {
        return createVoucherHolder(position, v);
    }

    public VoucherListAdapter(Context context, List<PKVVoucher> items) {
        super(context, R.layout.collapsible_header_row, android.R.id.text1, items, null);

        // The cache budget is in kilobytes: one eighth of the heap limit, so a 256 MB maximum
        // gives 262144 KB and a 32768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
               // Entries are weighed in kilobytes to match the budget unit, so a 400×100 ARGB_8888
               // bitmap (160000 bytes) counts as 156.
               return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String tag, Bitmap b){
                return b.getByteCount() / 1024;
            }
        };
    }

    protected VoucherHolder createVoucherHolder(int position, View v) {
        return new VoucherHolder(v);
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder viewHolder, int viewType) {
        PKVVoucher voucher = (PKVVoucher) getItem(position);
        GymSessionManager sessionManager = GymSessionManager.getInstance(getContext());

        VoucherHolder holder = (VoucherHolder) viewHolder;

        holder.title.setText(Html.fromHtml(voucher.getPerkTitle()));

        // Falls back to CODE_39 when there is no gym info or it has no settings.
        GymSettings settings = sessionManager.getGymInfo() == null ? null : sessionManager.getGymInfo().getSettings();
        BarcodeFormat type = settings == null ? BarcodeFormat.CODE_39 : settings.getBarcodeType();

        holder.location.setText(voucher.getLocationName());

        // the raw code is shown; only the barcode image uses the padded code
        holder.voucherId.setText(voucher.getVoucherCode());

        holder.expiration.setText(dateFormat.format(voucher.getExpireDate()));
        holder.status.setText(voucher.getVoucherStatus());
        holder.finePrint.setText(voucher.getFinePrint());

        // The spinner shows and the image hides until loadBarcode finds a cached bitmap or the
        // background encode finishes.
        holder.loading.setVisibility(View.VISIBLE);
        holder.barcode.setVisibility(View.GONE);

        loadBarcode(voucher, holder.barcode, holder.loading, type);

        // Both style methods set every styled field each time, because recycled holders keep the
        // colours of the voucher they last showed.
        if (voucher.isUnused()) {
            applyUnusedStyle(holder);
        } else {
            applyUsedStyle(holder);
        }
    }

    private void setTextColors(VoucherHolder holder, int color) {
        holder.title.setTextColor(color);
        holder.location.setTextColor(color);
        holder.expiration.setTextColor(color);
        holder.voucherId.setTextColor(color);
    }

    private void applyUnusedStyle(VoucherHolder holder) {
        // Index 1 is the top compound drawable; mutate() gives this view its own drawable state so
        // filter changes do not spread to other views sharing the same drawable resource.
        Drawable compoundDrawable = holder.status.getCompoundDrawables()[1];
        if (compoundDrawable != null) {
            compoundDrawable.mutate();
            compoundDrawable.clearColorFilter();
        }

        int primaryColor = ContextCompat.getColor(getContext(), R.color.menuPrimaryText);
        holder.status.setTextColor(ContextCompat.getColor(getContext(), R.color.successAction));

        setTextColors(holder, primaryColor);
    }

    private void applyUsedStyle(VoucherHolder holder) {
        Drawable compoundDrawable = holder.status.getCompoundDrawables()[1];
        if (compoundDrawable != null) {
            compoundDrawable.mutate();
            compoundDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.menuPrimaryText), PorterDuff.Mode.SRC_ATOP);
        }

        int primaryColor = ContextCompat.getColor(getContext(), R.color.menuPrimaryText);
        int fadedColor = ColorUtils.withAlpha(primaryColor, 0.75f);

        // Used vouchers get the same faded colour on the status and on every other text field.
        holder.status.setTextColor(fadedColor);

        setTextColors(holder, fadedColor);
    }

    /**
     * Left-pads with zeros and keeps the last 8 or 13 characters for EAN-8 or EAN-13: "1234" for
     * EAN_8 becomes "000000001234".substring(4) = "00001234", and a 10-character code keeps its
     * last 8. The final substring(0, n) leaves the already n-long result unchanged; other formats
     * pass through as given.
     */
    private String padBarcode(String code, BarcodeFormat type) {
        String padded = code;
        switch (type) {
            case EAN_8: {
                int paddedLength = code.length();
                padded = ("00000000" + code).substring(paddedLength).substring(0, 8);
            } break;

            case EAN_13: {
                int paddedLength = code.length();
                padded = ("0000000000000" + code).substring(paddedLength).substring(0, 13);
            } break;
        }

        return padded;
    }

    private void showBarcode(@NonNull ImageView barcodeView, @NonNull ProgressBar progress, Bitmap barcode) {
        barcodeView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);

        barcodeView.setImageBitmap(barcode);
    }

    public void loadBarcode(PKVVoucher voucher, final ImageView barcodeView, final ProgressBar progress, final BarcodeFormat type) {
        final String barcode = padBarcode(voucher.getVoucherCode(), type);

        Bitmap cachedVersion;

        // The tag is set before any async work so the posted callback can tell whether this view
        // still expects the same code; clearing the image stops a recycled view from showing the
        // previous voucher's barcode meanwhile.
        barcodeView.setTag(barcode);
        barcodeView.setImageDrawable(null);

        if ((cachedVersion = bitmapCache.get(barcode)) != null) {
            showBarcode(barcodeView, progress, cachedVersion);
        } else {
            // Each cache miss starts its own thread, so encoding and the pixel loop run off the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap barcodeBitmap = null;
                    Resources resources = getContext().getResources();
                    final int sizeMod = 90; // percentage of the configured barcode dimensions
                    // Both dimensions are scaled to 90%: a 200 px height dimension gives (int)(200
                    // × 0.9) = 180 px.
                    final int height = (int)(resources.getDimension(R.dimen.perkville_voucher_barcode_height)*(sizeMod / 100.0f));
                    final int width = (int)(resources.getDimension(R.dimen.perkville_voucher_barcode_width)*(sizeMod / 100.0f));

                    Writer writer = new MultiFormatWriter();
                    try {
                        BitMatrix bitMatrix = writer.encode(barcode, type, width, height);
                        barcodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                        // Copies each matrix cell into the bitmap, black for set modules and white
                        // otherwise.
                        for (int x = 0; x < width; ++x) {
                            for (int y = 0; y < height; ++y) {
                                barcodeBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                            }
                        }
                    } catch (WriterException we) {
                        // On an encode failure the bitmap stays null, nothing is posted, and the
                        // progress bar stays visible.
                        we.printStackTrace();
                    }

                    if (barcodeBitmap != null) {
                        final Bitmap finalBarcode = barcodeBitmap;
                        // Posting to the view moves the display and the cache update onto the main
                        // thread.
                        barcodeView.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the row was rebound to a different code meanwhile, the image
                                // is not shown here, but it is still cached for a later bind.
                                if (barcode.equals(barcodeView.getTag())) {
                                    showBarcode(barcodeView, progress, finalBarcode);
                                }

                                // Place in cache
                                bitmapCache.put(barcode, finalBarcode);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    protected int getItemLayout(int section) {
        // Every section uses the same voucher row layout.
        return R.layout.voucher_row;
    }

    @Override
    protected CharSequence getHeaderText() {
        return null;
    }

    /**
     * Holds the row's views, looked up once per inflated row so each rebind skips the findViewById
     * searches.
     */
    private class VoucherHolder extends ClickableHolder {
        TextView status;
        TextView title;
        TextView location;
        TextView expiration;
        TextView voucherId;
        ImageView barcode;
        TextView finePrint;
        ProgressBar loading;

        public VoucherHolder(View view) {
            super(view);

            status = (TextView) view.findViewById(R.id.voucher_status);
            title = (TextView) view.findViewById(R.id.voucher_title);
            location = (TextView) view.findViewById(R.id.voucher_location);
            expiration = (TextView) view.findViewById(R.id.voucher_expiration_date);
            voucherId = (TextView) view.findViewById(R.id.voucher_id);
            barcode = (ImageView) view.findViewById(R.id.voucher_barcode);
            finePrint = (TextView) view.findViewById(R.id.voucher_fine_print);
            loading = (ProgressBar) view.findViewById(R.id.voucher_loading);
        }
    }
}
