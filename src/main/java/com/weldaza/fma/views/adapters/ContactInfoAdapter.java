/*
 * Builds ListView rows for contact details, picking one of three layouts from each item's
 * ContactInfoType. getView inflates a layout only when no recycled view is handed in, then stores
 * a holder in the view's tag through initViewHolder. bindView then fills that holder according to
 * the same type. Button, email and phone items become a colored button; a brand color and Font
 * Awesome icon are used when the info text names a known social site. Logo items show the info
 * with an optional action button, and all other types show the info and title.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.model.views.ContactInfo.ContactInfoType;
import com.weldaza.fma.util.ButtonStyler;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;

import java.util.List;

public class ContactInfoAdapter extends ArrayAdapter<ContactInfo> {

    /**
     * Kept for the color lookup in bindView; getView uses getContext() instead.
     */
    private Context context;

    public ContactInfoAdapter(Context context, List<ContactInfo> objects) {
        // The resource id is 0 because getView inflates its own layouts and never relies on
        // ArrayAdapter's default row creation.
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        Context context = getContext();

        // A recycled view already carries the holder set by initViewHolder. Because view types are
        // overridden below, the list only hands back views inflated for the same type.
        if (convertView == null) {
            // Inflate the view
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int type = getItemViewType(position);

            if (type == ContactInfoType.ContactButton.ordinal() || type == ContactInfoType.ContactEmail.ordinal() || type == ContactInfoType.ContactPhone.ordinal()) {
                convertView = inflater.inflate(R.layout.contact_extra_row, parent, false);
            } else if (type == ContactInfoType.ContactLogo.ordinal()) {
                convertView = inflater.inflate(R.layout.contact_logo_row, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.contact_row, parent, false);
            }

            initViewHolder(convertView);
        }

        bindView(position, convertView);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per enum constant, so the ordinals returned by getItemViewType
        // fall in the range 0 to count-1.
        return ContactInfoType.values().length;
    }

    @Override
    public int getItemViewType(int position) {

        ContactInfo contactInfo = getItem(position);
        // A null item reports -1, which equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so its view is
        // not kept for recycling. In getView such an item falls through to the plain contact_row
        // layout.
        if (contactInfo == null)
            return -1;

        return contactInfo.getType().ordinal();
    }

    /**
     * The same three lookups run for every layout. A field whose id is absent from the inflated
     * layout stays null, and the plain-row branch of bindView checks title for null.
     */
    private void initViewHolder(View view) {
        ContactViewHolder holder = new ContactViewHolder();
        holder.button =(IconButton) view.findViewById(R.id.button);
        holder.info = (TextView)view.findViewById(R.id.contact_info);
        holder.title = (TextView)view.findViewById(R.id.contact_title);

        view.setTag(holder);
    }

    private void bindView(final int position, View view) {

        final ContactInfo contactInfo = getItem(position);
        // With no item the view is returned as inflated, keeping whatever it showed before.
        if (contactInfo == null)
            return;

        int type = getItemViewType(position);
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        if (type == ContactInfoType.ContactButton.ordinal() || type == ContactInfoType.ContactEmail.ordinal() || type == ContactInfoType.ContactPhone.ordinal()) {

            // contactAction stays the color unless a brand is matched below.
            int textColorId = R.color.contactAction;
            String text = contactInfo.getInfo();
            String fontIcon = null;
            // Matching is a case-sensitive substring test on the info text, and the first brand in
            // this order wins. For example, text containing "youtube" gets the youtube color and
            // icon. Text matching none of them keeps the plain title and the default color.
            if (text.contains("facebook")) {
                textColorId = R.color.facebook;
                fontIcon = FontAwesomeIcons.fa_facebook_square.key();
            } else if (text.contains("pinterest")) {
                textColorId = R.color.pinterest;
                fontIcon = FontAwesomeIcons.fa_pinterest_square.key();
            } else if (text.contains("twitter")) {
                textColorId = R.color.twitter;
                fontIcon = FontAwesomeIcons.fa_twitter_square.key();
            } else if (text.contains("yelp")) {
                textColorId = R.color.yelp;
                fontIcon = FontAwesomeIcons.fa_yelp.key();
            } else if (text.contains("foursquare")) {
                textColorId = R.color.forsquare;
                fontIcon = FontAwesomeIcons.fa_foursquare.key();
            } else if (text.contains("plus.google")) {
                textColorId = R.color.googlePlus;
                fontIcon = FontAwesomeIcons.fa_google_plus_square.key();
            } else if (text.contains("tumblr")) {
                textColorId = R.color.tumblr;
                fontIcon = FontAwesomeIcons.fa_tumblr_square.key();
            } else if (text.contains("vimeo")) {
                textColorId = R.color.vimeo;
                fontIcon = FontAwesomeIcons.fa_vimeo_square.key();
            } else if (text.contains("youtube")) {
                textColorId = R.color.youtube;
                fontIcon = FontAwesomeIcons.fa_youtube_square.key();
            } else if (text.contains("instagram")) {
                textColorId = R.color.instagram;
                fontIcon = FontAwesomeIcons.fa_instagram.key();
            } else if (text.contains("linkedin")) {
                textColorId = R.color.linkedin;
                fontIcon = FontAwesomeIcons.fa_linkedin_square.key();
            } else if (text.contains("weibo")) {
                textColorId = R.color.weibo;
                fontIcon = FontAwesomeIcons.fa_weibo.key();
            } else if (text.contains("vine")) {
                textColorId = R.color.vine;
                fontIcon = FontAwesomeIcons.fa_vine.key();
            }

            if (fontIcon != null) {
                // Prepend the best matching icon
                holder.button.setText(String.format("{%1$s} %2$s", fontIcon, contactInfo.getTitle()));
            } else {
                holder.button.setText(contactInfo.getTitle());
            }

            // The color is resolved through the context given to the constructor and then applied
            // by ButtonStyler.
            ButtonStyler.applyButtonColor(holder.button, ContextCompat.getColor(context, textColorId));

            // The listener is looked up again when the click happens, so the item decides the
            // action at that moment.
            if (contactInfo.getActionListener() != null) {
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactInfo.getActionListener().onContactItemActionClick(v, contactInfo);
                    }
                });
            }
        } else if (type == ContactInfoType.ContactLogo.ordinal()) {

            holder.info.setText(contactInfo.getInfo());
            // The logo row's button appears only when the item has an action listener; otherwise
            // it is removed from layout with GONE.
            if (contactInfo.getActionListener() != null) {
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactInfo.getActionListener().onContactItemActionClick(v, contactInfo);
                    }
                });
            } else {
                holder.button.setVisibility(View.GONE);
            }
        } else {
            holder.info.setText(contactInfo.getInfo());
            // The title view may be absent from this layout, in which case only the info is shown.
            if (holder.title != null) {
                holder.title.setText(contactInfo.getTitle());
            }
        }
    }

    /**
     * Attached to each row through setTag, so rebinding avoids repeating findViewById.
     */
    private class ContactViewHolder {
        IconButton button;
        TextView info;
        TextView title;
    }
}
