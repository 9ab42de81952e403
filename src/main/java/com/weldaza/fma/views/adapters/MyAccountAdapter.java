/*
 * Feeds a sectioned RecyclerView list of account rows: a client details row, a balance row with
 * unpaid classes, and service rows whose section name is the upper-cased month and year of their
 * payment date. For item rows the view type is the ordinal of the item's MyAccountType.
 * getItemLayout, createItemViewHolder and bindItemViewHolder each turn that ordinal back into the
 * enum, so all three must keep the same switch cases. The constructor reads gym and location
 * settings once to fix the currency format and whether the user photo is hidden. Taps go to
 * listeners carried by the item data, or to the UnpaidClassesListener for the unpaid classes text.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import com.weldaza.fma.views.widgets.CircleImageView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.config.AppConfig;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientAccountItem;
import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.LocationMBOSettings;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ClientBalanceItem;
import com.weldaza.fma.model.views.MyAccountItem;
import com.weldaza.fma.model.views.MyAccountItem.MyAccountType;
import com.weldaza.fma.session.GymSessionManager;
import com.weldaza.fma.util.ButtonStyler;
import com.weldaza.fma.util.ColorUtils;
import com.weldaza.fma.util.CurrencyFormatter;
import com.weldaza.fma.util.StringUtils;
import com.joanzapata.iconify.widget.IconButton;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.data.session.SessionManager;
import com.galrelor.domain.User;
import com.galrelor.domain.WorldRegionProvince;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAccountAdapter extends SectionedAdapter<MyAccountItem<?>> {

    /**
     * Set once in the constructor: from the studio locale and region-currency flag when location
     * settings exist, otherwise from "en-US".
     */
    private final NumberFormat currencyFormat;
    /**
     * Short date style in the device locale, used for unpaid class dates and for every date on a
     * service row.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private final UnpaidClassesListener unpaidClassesListener;
    /**
     * False when gym info or its settings are missing. It drives photo visibility, whether images
     * load at all, and where the edit button sits.
     */
    private boolean hideUserPhoto;
    /**
     * May be null. When it has a non-empty name, that name replaces the user's own state in the
     * client row.
     */
    private final WorldRegionProvince region;

    public MyAccountAdapter(Context context, GymSessionManager gymSession, List<MyAccountItem<?>> data, UnpaidClassesListener unpaidClassesListener, @Nullable final WorldRegionProvince region) {
        super(context, R.layout.appointment_header_row, android.R.id.text1, data, new SectionNamer<MyAccountItem<?>>() {
            // Month name followed by the four-digit year in the default locale; the caller
            // upper-cases the result.
            private DateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
            @Override
            public String getSectionName(MyAccountItem<?> item) {
                // Items that are not services, and services with no payment date, both get an
                // empty section name.
                if (item.getData() instanceof ClientService) {
                    ClientService clientService = (ClientService) item.getData();
                    return clientService.getPaymentDate() != null
                            ? monthFormat.format(clientService.getPaymentDate()).toUpperCase()
                            : "";
                }
                return "";
            }
        });
        LocationMBOSettings locationMBOSettings = gymSession.getLocationSettings();
        // Either a missing gym info or missing settings falls through to null, which leaves
        // hideUserPhoto false.
        GymSettings gymSettings = gymSession.getGymInfo() != null ? gymSession.getGymInfo().getSettings() : null;
        this.hideUserPhoto = gymSettings != null ? gymSettings.getHideUserPhoto() : false;
        this.currencyFormat = locationMBOSettings != null ?
                CurrencyFormatter.getCurrencyFormat(locationMBOSettings.getStudioLocale(), locationMBOSettings.getUseRegionCurrency())
                : CurrencyFormatter.getCurrencyFormat("en-US");
        this.unpaidClassesListener = unpaidClassesListener;
        this.region = region;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers keep the type chosen by the superclass. Any other row reports its MyAccountType
        // ordinal, which the three methods below index back into values().
        int type = super.getItemViewType(position);
        return type != ITEM_TYPE_HEADER
                ? ((MyAccountItem<?>) getItem(position)).getType().ordinal()
                : type;
    }

    @Override
    protected int getItemLayout(int itemViewType) {
        // Only BalanceInfo and ClientInfo have their own layouts; every other type shares the
        // service row layout.
        MyAccountType type = MyAccountType.values()[itemViewType];
        switch (type) {
            case BalanceInfo:
                return R.layout.profile_myaccount_balance_row;
            case ClientInfo:
                return R.layout.profile_myaccount_client_row;
            default:
                return R.layout.profile_myaccount_row;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int viewType, View view) {
        // Must match getItemLayout case for case, or a holder would search a layout for views it
        // does not contain.
        MyAccountType type = MyAccountType.values()[viewType];
        switch (type) {
            case BalanceInfo:
                return new BalanceViewHolder(view);
            case ClientInfo:
                return new ClientInfoViewHolder(view);
            default:
                return new MembershipViewHolder(view);
        }
    }

    @Override
    protected void bindItemViewHolder(int position, RecyclerView.ViewHolder holder, int itemViewType) {
        // The cast in each case relies on createItemViewHolder having built the holder for the
        // same type.
        MyAccountType type = MyAccountType.values()[itemViewType];
        switch (type) {
            case BalanceInfo:
                bindBalance(position, (BalanceViewHolder) holder);
                break;

            case ClientInfo:
                bindClientInfo(position, (ClientInfoViewHolder) holder);
                break;

            default:
                bindMembership(position, (MembershipViewHolder) holder);
                break;
        }
    }

    /**
     * Builds a "name date" line for every unpaid class but shows only the first three, one per
     * line. A tap hands the full list to the listener. With five unpaid classes, three lines show
     * and the tap passes all five.
     */
    private void bindBalance(int position, BalanceViewHolder viewHolder) {
        MyAccountItem<?> item = (MyAccountItem<?>) getItem(position);
        final ClientBalanceItem clientBalanceItem = (ClientBalanceItem) item.getData();

        List<Visit> unpaidClasses = clientBalanceItem.getUnpaidClasses();
        // Final so the click listener below can capture it; it holds every entry, not only the
        // visible ones.
        final String[] unpaidClassNames = new String[unpaidClasses.size()];

        // With fewer than three unpaid classes the array is shorter, e.g. two classes give length
        // 2, so the copy below stops early.
        String[] unpaidClassNamesMax3 = new String[Math.min(unpaidClasses.size(), 3)];
        for (int i = 0; i < unpaidClassNames.length; i++) {
            Visit visit = unpaidClasses.get(i);
            unpaidClassNames[i] = String.format("%s %s", visit.getName(), dateFormat.format(visit.getStartDateTime()));
            if (i < unpaidClassNamesMax3.length) {
                unpaidClassNamesMax3[i] = unpaidClassNames[i];
            }
        }

        // Balance is shown through the currency format picked in the constructor.
        viewHolder.balanceView.setText(currencyFormat.format(clientBalanceItem.getBalance()));
        if (unpaidClassNamesMax3.length > 0) {
            viewHolder.unpaidClassesView.setText(StringUtils.join(unpaidClassNamesMax3, "\n"));
            viewHolder.unpaidClassesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; with none, the tap does nothing.
                    if (unpaidClassesListener != null) {
                        unpaidClassesListener.onUnpaidClassesClicked(unpaidClassNames);
                    }
                }
            });
        } else {
            String none = getContext().getString(R.string.profile_myaccount_none);
            viewHolder.unpaidClassesView.setText(none.toUpperCase());
            // Holders are recycled, so a listener left from an earlier binding that had unpaid
            // classes must be removed.
            viewHolder.unpaidClassesView.setOnClickListener(null);
        }
    }

    /**
     * Binds Data to the ClientInfoViewHolder
     *
     * @param position   position the adapter is binding to
     * @param viewHolder ViewHolder for the client info row
     */
    private void bindClientInfo(int position, ClientInfoViewHolder viewHolder) {
        Resources resources = getContext().getResources();
        MyAccountItem<?> item = (MyAccountItem<?>) getItem(position);
        ClientAccountItem clientAccountItem = (ClientAccountItem) item.getData();
        User user = clientAccountItem.getMboUser();
        viewHolder.nameView.setText(user.getFirstname() + " " + user.getLastname());
        viewHolder.emailView.setText(user.getUsername());
        viewHolder.addressView.setText(user.getAddress());
        viewHolder.cityView.setText(user.getCity());
        viewHolder.countryView.setText(user.getCountry());

        // A usable region name wins over the user's state; otherwise the user's state is used even
        // if null.
        String state = null;
        if (region != null && region.getName() != null && !region.getName().isEmpty()) {
            state = region.getName();
        } else {
            state = user.getState();
        }
        String zip = user.getZip();
        // Zip comes first: zip "12345" and state "CA" show "12345, CA". With only a state, the
        // state alone shows. In every other case the zip is set as is, which may be empty or null.
        if (state != null && !"".equals(state) && zip != null && !"".equals(zip)) {
            viewHolder.stateZipView.setText(String.format("%1$s, %2$s", zip, state));
        } else if (state != null && !"".equals(state)) {
            viewHolder.stateZipView.setText(state);
        } else {
            viewHolder.stateZipView.setText(zip);
        }

        viewHolder.phoneView.setText(user.getMobilePhone());
        // GONE removes the photo from layout, which is why the edit button is moved to the name
        // below.
        viewHolder.profileImage.setVisibility(hideUserPhoto ? View.GONE : View.VISIBLE);
        viewHolder.profileImage.setFillColorResource(R.color.menuPrimaryText);
        viewHolder.profileImage.setBorderColorResource(R.color.menuPrimaryText);
        // Shown until a URL loads, and also when no URL is found.
        viewHolder.profileImage.setDefaultImageResId(R.drawable.staff_profile);
        
        // The signed-in session user's image URL takes priority. The client from the credentials
        // manager is tried only when that URL is empty. When neither exists, nothing is loaded.
        String profileImageUrl = SessionManager.getUser() != null 
                ? SessionManager.getUser().getProfileImageUrl() : null;

        if(!StringUtils.isEmpty(profileImageUrl)) {
            loadProfileImage(profileImageUrl, viewHolder, hideUserPhoto);
        } else {
            Client mindbodyClient = Application.getInstance().getCredentialsManager().getClient();

            if (mindbodyClient != null) {
                loadProfileImage(mindbodyClient.getPhotoURL(), viewHolder, hideUserPhoto);
            }
        }

        // INVISIBLE rather than GONE keeps the button's space, so the surrounding layout does not
        // shift.
        viewHolder.editButton.setVisibility(clientAccountItem.getClientEditOnClickListener() != null
                ? View.VISIBLE : View.INVISIBLE);

        // Both branches first clear earlier rules by passing 0, because a recycled holder keeps
        // the layout params of its last binding. END_OF needs API 17, so older devices get
        // RIGHT_OF instead.
        if(hideUserPhoto) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.editButton.getLayoutParams();
            // Converts dp to pixels: 10dp on a screen with density 2 gives 20px, cast down to an
            // int.
            int leftGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());

            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            // With no photo, the button sits after the name and lines up with the name's bottom
            // edge.
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.client_name);
            if (Build.VERSION.SDK_INT >= 17) {
                layoutParams.addRule(RelativeLayout.END_OF, R.id.client_name);
            } else {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.client_name);
            }
            layoutParams.leftMargin = leftGap;
            layoutParams.topMargin = 0;

            viewHolder.editButton.setLayoutParams(layoutParams);
        }
        else {
            // Negative margins pull the button up and left over the photo: at density 3, -15dp
            // becomes a -45px top margin and -35dp a -105px left margin.
            int topGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -15, resources.getDisplayMetrics());
            int leftGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -35, resources.getDisplayMetrics());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.editButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            // With a photo, the button hangs below and after the picture, then the negative
            // margins pull it back over its corner.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.profile_pic);
            if (Build.VERSION.SDK_INT >= 17) {
                layoutParams.addRule(RelativeLayout.END_OF, R.id.profile_pic);
            } else {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.profile_pic);
            }
            layoutParams.leftMargin = leftGap;
            layoutParams.topMargin = topGap;

            viewHolder.editButton.setLayoutParams(layoutParams);
        }

        // The photo and the edit button share one listener; passing null leaves both without a
        // click action.
        viewHolder.profileImage.setOnClickListener(clientAccountItem.getClientEditOnClickListener());
        viewHolder.editButton.setOnClickListener(clientAccountItem.getClientEditOnClickListener());

        // Without a member card listener the button is hidden but still takes space.
        if (clientAccountItem.getMemberShipCardOnClickListener() == null) {
            viewHolder.memberCardButton.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.memberCardButton.setVisibility(View.VISIBLE);
            viewHolder.memberCardButton.setOnClickListener(clientAccountItem.getMemberShipCardOnClickListener());
        }

        viewHolder.facebookButton.setOnClickListener(clientAccountItem.getSyncFacebookOnClickListener());
    }

    /**
     * Loads only for a non-null URL and only while the adapter's hideUserPhoto field is false. The
     * image comes through the image loader shared by ApiProvider.
     */
    protected void loadProfileImage(String urlString, ClientInfoViewHolder holder, final boolean hideUserPhoto) {
        if (urlString != null && !this.hideUserPhoto) {
                holder.profileImage.setImageUrl(urlString, ApiProvider.getInstance().getImageLoader());
        }
    }

    /**
     * Fills a service row from its ClientService. The row shows Active with the since date only
     * when the service is current and not yet expired; otherwise it shows Inactive and hides the
     * since line.
     */
    protected void bindMembership(int position, MembershipViewHolder viewHolder) {
        MyAccountItem<?> item = (MyAccountItem<?>) getItem(position);
        ClientService clientService = (ClientService) item.getData();

        viewHolder.itemNameView.setText(clientService.getName());

        Date purchaseDate = clientService.getPaymentDate();
        Date expirationDate = clientService.getExpirationDate();
        Date activeDate = clientService.getActiveDate();

        // The expiration and payment dates are formatted directly, and expirationDate is
        // dereferenced below, so services placed in this row are expected to carry them.
        viewHolder.expiresView.setText(getContext().getString(R.string.profile_myaccount_item_expires, dateFormat.format(expirationDate)));
        viewHolder.purchasedView.setText(getContext().getString(R.string.profile_myaccount_item_purchased, dateFormat.format(purchaseDate)));

        // Remaining and total counts fill the string resource's two slots in that order, e.g. 3
        // and 10.
        String remaining = String.valueOf(clientService.getRemaining());
        String count = String.valueOf(clientService.getCount());
        viewHolder.remainingView.setText(getContext().getString(R.string.profile_myaccount_item_remaining, remaining, count));

        Calendar today = Calendar.getInstance();
        // Expired means strictly before the current moment, so a service expiring later today
        // still counts as not expired.
        boolean expired = expirationDate.before(today.getTime());

        // Both conditions are needed: a service flagged current but already past its expiration
        // date still shows as inactive.
        if (!expired && clientService.getCurrent()) {
            viewHolder.activeSinceView.setVisibility(View.VISIBLE);
            viewHolder.activeSinceView.setText(getContext().getString(R.string.profile_myaccount_item_since, dateFormat.format(activeDate)));
            viewHolder.activeView.setText(R.string.profile_myaccount_item_active);
            viewHolder.activeView.setTextColor(ContextCompat.getColor(getContext(), R.color.successAction));
        } else {
            viewHolder.activeView.setText(R.string.profile_myaccount_item_inactive);
            viewHolder.activeView.setTextColor(ContextCompat.getColor(getContext(), R.color.cancelAction));
            // Hidden again because a recycled holder may have shown the since line for an active
            // service.
            viewHolder.activeSinceView.setVisibility(View.GONE);
        }
    }

    @Override
    protected CharSequence getHeaderText() {
        // Supplied to the superclass as its header text.
        return getContext().getString(R.string.profile_myaccount_empty_section);
    }

    /**
     * Interface which is defined to handle the onClick Listener for the
     * Unpaid Classes
     */
    public interface UnpaidClassesListener {
        /**
         * Receives the name and date line of every unpaid class, not just the three shown in the
         * row.
         */
        void onUnpaidClassesClicked(String[] unpaidClasses);
    }

    /**
     * ViewHolder for the balance row
     */
    private class BalanceViewHolder extends RecyclerView.ViewHolder {

        TextView balanceView;
        TextView unpaidClassesView;

        /**
         * Finds the Views for the ViewHolder
         *
         * @param itemView View being passed in for the ViewHolder
         */
        public BalanceViewHolder(View itemView) {
            super(itemView);

            balanceView = (TextView) itemView.findViewById(R.id.user_balance);
            unpaidClassesView = (TextView) itemView.findViewById(R.id.unpaid_classes);
        }
    }

    /**
     * ViewHolder for the client information row
     */
    private class ClientInfoViewHolder extends RecyclerView.ViewHolder {

        CircleImageView profileImage;
        TextView nameView;
        TextView addressView;
        TextView cityView;
        TextView stateZipView;
        TextView countryView;
        TextView phoneView;
        TextView emailView;
        ImageView editButton;
        Button memberCardButton;
        IconButton facebookButton;

        /**
         * Finds the Views for the ViewHolder
         *
         * @param rowView View being passed in for the ViewHolder
         */
        public ClientInfoViewHolder(View rowView) {
            super(rowView);
            profileImage = (CircleImageView) rowView.findViewById(R.id.profile_pic);
            nameView = (TextView) rowView.findViewById(R.id.client_name);
            addressView = (TextView) rowView.findViewById(R.id.client_address);
            cityView = (TextView) rowView.findViewById(R.id.client_city);
            stateZipView = (TextView) rowView.findViewById(R.id.client_state);
            countryView = (TextView) rowView.findViewById(R.id.client_country);
            phoneView = (TextView) rowView.findViewById(R.id.client_phone);
            emailView = (TextView) rowView.findViewById(R.id.client_mail);
            editButton = (ImageView) rowView.findViewById(R.id.profile_edit);
            memberCardButton = (Button) rowView.findViewById(R.id.member_card_button);
            facebookButton = (IconButton) rowView.findViewById(R.id.fb_button);
            // Tinted once when the holder is built, since the colour does not depend on the bound
            // item.
            ButtonStyler.applyButtonColor(facebookButton,
                    ContextCompat.getColor(MyAccountAdapter.this.getContext(), R.color.facebook));
        }
    }

    /**
     * ViewHolder for a membership / service row
     */
    private class MembershipViewHolder extends ClickableHolder {

        TextView activeView;
        TextView activeSinceView;
        TextView itemNameView;
        TextView remainingView;
        TextView purchasedView;
        TextView expiresView;

        /**
         * Finds the Views for the ViewHolder
         *
         * @param itemView View being passed in for the ViewHolder
         */
        public MembershipViewHolder(View itemView) {
            // Tints the left block's background in code. It switches the state list to its enabled
            // state, takes that state's layer list, recolours the border and background layers,
            // then restores the starting state.
            super(itemView);

            activeView = (TextView) itemView.findViewById(R.id.item_active);
            activeSinceView = (TextView) itemView.findViewById(R.id.item_active_since);
            itemNameView = (TextView) itemView.findViewById(R.id.item_name);
            remainingView = (TextView) itemView.findViewById(R.id.item_remaining);
            purchasedView = (TextView) itemView.findViewById(R.id.item_purchased);
            expiresView = (TextView) itemView.findViewById(R.id.item_expires);

            Context context = MyAccountAdapter.this.getContext();
            Resources resources = context.getResources();

            View rowLeft = itemView.findViewById(R.id.item_row_left);
            // The casts here and below require row_left_bg to be a state list whose enabled item
            // is a layer list with gradient layers whose ids are border and background.
            StateListDrawable stateListDrawable = (StateListDrawable) ContextCompat.getDrawable(context, R.drawable.row_left_bg);
            rowLeft.setBackgroundDrawable(stateListDrawable);

            // Saved before switching so the drawable can be put back to the state it started in.
            int[] stateDisabled = stateListDrawable.getState();
            int[] stateEnabled = new int[]{android.R.attr.state_enabled};
            stateListDrawable.setState(stateEnabled);
            // mutate() gives this row its own copy of the drawable state, so recolouring one row
            // does not change other users of the same resource.
            LayerDrawable layerDrawable = (LayerDrawable) stateListDrawable.getCurrent().mutate();

            GradientDrawable borderDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.border).mutate();
            GradientDrawable backgroundDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.background).mutate();

            int baseColor = ContextCompat.getColor(context, android.R.color.black);
            // Both colours darken black by factors derived from one config value d: the border
            // gets 1 - 0.8d and the background 1 - d. With d = 0.5 the border factor is 0.6 and
            // the background factor 0.5.
            int borderColor = ColorUtils.darken(baseColor, 1 - 0.8f * AppConfig.scheduleTimeBoxDarkening);
            int backgroundColor = ColorUtils.darken(baseColor, 1 - AppConfig.scheduleTimeBoxDarkening);
            // Border width is cast to whole pixels, while the dash width and gap stay as float
            // pixel values.
            borderDrawable.setStroke((int) resources.getDimension(R.dimen.schedule_time_border_width),
                    borderColor,
                    resources.getDimension(R.dimen.schedule_time_border_dash_width),
                    resources.getDimension(R.dimen.schedule_time_border_dash_gap));
            backgroundDrawable.setColor(backgroundColor);

            // Reset the state to match what it was initially
            stateListDrawable.setState(stateDisabled);
        }
    }
}
