/*
 * Shows the signed-in member's card: name, contact details, profile photo and a barcode of the
 * client id. onCreate caches the Client from the gym session manager, and onCreateView inflates
 * the layout, binds the views and hides the photo if gym settings ask for it. The card is filled
 * by onVerified, which the verification gate parent calls and which delegates to populateCard.
 * populateCard picks and formats a phone number, shows or hides each contact field, and pads the
 * id for EAN formats. It then renders the barcode on a background thread that posts the bitmap
 * back to the UI thread; the client field set in onCreate is read throughout, so onCreate must run
 * first.
 */
package com.weldaza.fma.views.fragments;

import timber.log.Timber;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.weldaza.fma.views.widgets.CircleImageView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.StringUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.User;

import java.util.Locale;

public class MemberCardFragment extends VerificationGateFragment {

    private CircleImageView photoView;
    private TextView nameView;
    private TextView emailView;
    private TextView phoneView;
    private TextView addressView;
    private TextView cityView;
    private TextView countryView;
    private TextView idView;
    private ImageView barcodeView;
    private ProgressBar loadingBar;

    /**
     * Cached once in onCreate; populateCard dereferences it without a null check, so a session
     * without a client fails when the card is filled.
     */
    private Client client;

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        GymSessionManager session = getApp().getCredentialsManager();
        client = session.getClient();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedState) {
        GymSessionManager session = getApp().getCredentialsManager();
        // Stays null when the session has no gym info; every later settings check treats null as
        // "use defaults".
        GymSettings settings = null;
        if (session.getGymInfo() != null) {
            settings = session.getGymInfo().getSettings();
        }

        View rootView = inflater.inflate(R.layout.fragment_profile_member_card, container, false);

        photoView = (CircleImageView) rootView.findViewById(R.id.profile_pic);
        nameView = (TextView) rootView.findViewById(R.id.profile_client_name);
        emailView = (TextView) rootView.findViewById(R.id.profile_client_mail);
        phoneView = (TextView) rootView.findViewById(R.id.profile_client_phone);
        addressView = (TextView) rootView.findViewById(R.id.profile_client_address);
        cityView = (TextView) rootView.findViewById(R.id.profile_client_city);
        countryView = (TextView) rootView.findViewById(R.id.profile_client_country);
        idView = (TextView) rootView.findViewById(R.id.member_card_id);
        loadingBar = (ProgressBar)rootView.findViewById(R.id.member_card_loading);
        barcodeView = (ImageView) rootView.findViewById(R.id.member_card_barcode);

        // The photo is shown unless settings exist and explicitly ask to hide it.
        photoView.setVisibility(settings != null && settings.getHideUserPhoto() ? View.GONE : View.VISIBLE);

        return rootView;
    }

    @Override
    public void onVerified() {
        // Filling waits for the gate's success callback, and the views bound in onCreateView must
        // already exist by then.
        populateCard();
    }

    protected void populateCard() {
        User user = SessionManager.getUser();
        // Takes the first non-empty of mobile, home, work; e.g. mobile "" and home "0733334444"
        // yields the home number. If both are empty the work phone is used as-is, even if empty or
        // null, and mobile and home must be non-null because length() is called on them.
        String phone = client.getMobilePhone().length() > 0
            ? client.getMobilePhone()
            : client.getHomePhone().length() > 0
              ? client.getHomePhone()
              : client.getWorkPhone();
        GymSessionManager session = getApp().getCredentialsManager();

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        //Try to format phone number with libphonenumber
        PhoneNumber phoneNumber = null;
        if (!AppConfig.disablePhoneFormatting) {
            LocationMBOSettings locationSettings = session.getLocationSettings();
            // The parse region is the location's country code when location settings exist,
            // otherwise the device locale's country.
            String country = locationSettings == null ? Locale.getDefault().getCountry() : locationSettings.getLocationCountryCode();

            try {
                phoneNumber = phoneUtil.parse(phone, country);
            } catch (NumberParseException e) {
                // On a parse failure phone keeps its raw string, so unparseable numbers are still
                // shown unformatted.
                phoneNumber = null;
            }
        }
        if (phoneNumber != null){
            // Only a successfully parsed number is rewritten, in the region's national format.
            phone = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        }

        GymSettings settings = null;
        if (session.getGymInfo() != null) {
            settings = session.getGymInfo().getSettings();
        }

        // Code 39 is the default when there are no gym settings; the chosen format also decides
        // whether the id gets zero-padded.
        BarcodeFormat format = settings == null
            ? BarcodeFormat.CODE_39
            : settings.getBarcodeType();

        nameView.setText(client.getFirstName() + " " + client.getLastName());
        emailView.setText(client.getEmail());
        // Empty or null phone, address, city and country hide their rows individually.
        if (phone != null && !"".equals(phone)) {
            phoneView.setVisibility(View.VISIBLE);
            phoneView.setText(phone);
        } else {
            phoneView.setVisibility(View.GONE);
        }

        if (client.getAddressLine1() != null && !"".equals(client.getAddressLine1())) {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(client.getAddressLine1());
        } else {
            addressView.setVisibility(View.GONE);
        }
        if (client.getCity() != null && !"".equals(client.getCity())) {
            cityView.setVisibility(View.VISIBLE);
            cityView.setText(client.getCity());
        } else {
            cityView.setVisibility(View.GONE);
        }

        if (client.getCountry() != null && !"".equals(client.getCountry())) {
            countryView.setVisibility(View.VISIBLE);
            countryView.setText(client.getCountry());
        } else {
            countryView.setVisibility(View.GONE);
        }

        // Runs after the per-field checks above, so its flag decides the final visibility of all
        // five contact views.
        hideContactDetails(settings != null && settings.getHideMembershipProfileInfo());

        // The id is formatted once and used for both the barcode and the text label, so the
        // printed digits match the encoded ones.
        String formattedMemberId = formatMemberId(client.getId(), format);
        generateBarcode(formattedMemberId, barcodeView, format);

        idView.setText(formattedMemberId);
        loadProfilePhoto(user.getProfileImageUrl());
    }

    /**
     * Sets all five views from the flag alone, replacing whatever visibility populateCard chose
     * for each field just before.
     */
    private void hideContactDetails(boolean hide) {
        emailView.setVisibility(hide ? View.GONE : View.VISIBLE);
        phoneView.setVisibility(hide ? View.GONE : View.VISIBLE);
        addressView.setVisibility(hide ? View.GONE : View.VISIBLE);
        cityView.setVisibility(hide ? View.GONE : View.VISIBLE);
        countryView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    private void loadProfilePhoto(String url) {
        // Colours and the default image are set before any URL so they apply to whatever the image
        // loader then does.
        photoView.setFillColorResource(R.color.classDetailTextColor);
        photoView.setBorderColorResource(R.color.classDetailTextColor);
        photoView.setDefaultImageResId(R.drawable.staff_profile);
        // The user's profile image URL wins; otherwise the client's photo URL is passed, and if
        // client is null no URL is set at all.
        if (!StringUtils.isEmpty(url)) {
            photoView.setImageUrl(url,
                ApiProvider.getInstance().getImageLoader());
        } else if (client != null) {
            String imageUrl = client.getPhotoURL();
            photoView.setImageUrl(imageUrl,
                ApiProvider.getInstance().getImageLoader());
        }
    }

    /**
     * Left-pads with zeros to a fixed length for EAN formats: pad plus id has length 13 + L, and
     * substring(L) keeps its last 13 characters. E.g. "12345" gives "0000000012345", while a
     * 15-character id keeps only its rightmost 13. The trailing substring(0, 13) never changes the
     * result, and other formats return the id unchanged.
     */
    private String formatMemberId(String memberId, BarcodeFormat format) {
        switch (format) {
            case EAN_13:
                int length = memberId.length();
                String pad13 = "0000000000000";
                memberId = (pad13 + memberId).substring(length).substring(0, 13);
                break;
            case EAN_8:
                length = memberId.length();
                String pad8 = "00000000";
                memberId = (pad8 + memberId).substring(length).substring(0, 8);
                break;
        }

        return memberId;
    }

    /**
     * Each call starts a new thread that is never cancelled; the loading bar is only hidden when
     * that thread succeeds.
     */
    public void generateBarcode(final String code, final ImageView view, final BarcodeFormat format) {
        Timber.d("Generating code for ID %s", code);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Resources res = getResources();
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);

                // Screen width less 20px and a fixed height
                int width = screenSize.x - 20;
                // The height comes from a dimension resource, so it scales with screen density
                // while the width follows the display size.
                int height = res.getDimensionPixelSize(R.dimen.member_card_barcode_height);
                Writer writer = new MultiFormatWriter();
                Bitmap generatedBitmap = null;
                try {
                    // Upper-casing with Locale.US keeps letters in the Code 39 character set
                    // regardless of device locale; if encode throws WriterException,
                    // generatedBitmap stays null and nothing is posted.
                    BitMatrix bitMatrix = writer.encode(code.toUpperCase(Locale.US), format, width, height);
                    generatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    // Copies every module of the matrix into the bitmap, black for set bits and
                    // white otherwise, one pixel per call.
                    for (int i = 0; i < width; i++) {
                        for (int j = 0; j < height; j++) {
                            generatedBitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                        }
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                // The bitmap is only posted if it was built and the fragment is still visible;
                // otherwise the loading bar keeps spinning.
                if (generatedBitmap != null && isVisible()) {
                    final Bitmap bitMap = generatedBitmap;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // View updates happen here on the UI thread, because the bitmap was
                            // built on the background thread.
                            view.setImageBitmap(bitMap);
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        t.start();
    }
}
