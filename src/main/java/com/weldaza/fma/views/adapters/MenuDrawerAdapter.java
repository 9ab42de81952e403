/*
 * Feeds an expandable navigation drawer from a list of MenuDrawerItem groups, each of which may
 * have a submenu of children. The layout for a group row is chosen by its type: header and section
 * rows use the menu row, user rows use a client card, and logo rows use a static logo layout.
 * Children always use the menu row. bindRow sets a left icon (a tinted drawable resource, else a
 * Font Awesome glyph, else hidden), the background, the title colors and a right-hand arrow or
 * chevron. The client card takes its name and email from a User, else from a subscriber Client,
 * and loads a profile image. addMenuItems and clearMenuItems change the list given to the
 * constructor and notify observers.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import com.weldaza.fma.views.widgets.CircleImageView;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.model.views.MenuDrawerItemClient;
import com.weldaza.fma.util.StringUtils;
import com.weldaza.fma.views.widgets.TintedLayerDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.api.request.ApiProvider;
import com.galrelor.domain.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class MenuDrawerAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Stored by reference, not copied, so changes made through this adapter also appear in the
     * caller's list. Group positions index it directly.
     */
    private ArrayList<MenuDrawerItem> menuItems;

    public MenuDrawerAdapter(Context context, ArrayList<MenuDrawerItem> menuItems) {
        this.menuItems = menuItems;
        this.context = context;
    }

    /**
     * Appends without removing duplicates, then notifies so the list redraws.
     */
    public void addMenuItems(Collection<MenuDrawerItem> menuItems) {
        this.menuItems.addAll(menuItems);
        notifyDataSetChanged();
    }

    public void clearMenuItems() {
        this.menuItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return menuItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null submenu counts as zero children, so the list never asks getChild for positions in
        // it.
        return menuItems.get(groupPosition).getSubmenu() == null ? 0 : menuItems.get(groupPosition).getSubmenu().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menuItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for a group without a submenu; otherwise the child at that index.
        return menuItems.get(groupPosition).getSubmenu() == null ? null : menuItems.get(groupPosition).getSubmenu().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return menuItems.get(groupPosition).getMenuID();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs come from getMenuID, but because hasStableIds is false the list does not rely on
        // them across data changes.
        return ((MenuDrawerItem) getChild(groupPosition, childPosition)).getMenuID();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group types are overridden below, so a recycled group view always comes from the same
        // type and its tag holds the matching holder class.
        if (convertView == null) {
            convertView = createGroupView(groupPosition, isExpanded, parent);
        }

        MenuDrawerItem item = menuItems.get(groupPosition);
        // The type ordinal is turned back into the enum through values(), so it relies on
        // getGroupType returning an ordinal.
        switch (MenuDrawerItem.MenuDrawerItemType.values()[getGroupType(groupPosition)]) {
            case header:
            case section:
                bindRow(item, false, isExpanded, convertView, parent);
                break;

            case user:
                bindClientView((MenuDrawerItemClient) item, convertView, parent);
                break;

            // No View for logo
        }

        // Logo rows come back as inflated, with no binding.
        return convertView;
    }

    /**
     * Header and section rows use the header label color; all other types use the primary menu
     * text color. The result serves as the tint color for drawable icons.
     */
    private int getTextColor(Context context, MenuDrawerItem item) {
        int textColor = ContextCompat.getColor(context, R.color.menuPrimaryText);

        switch (item.getType()) {
            case header:
            case section:
                textColor = ContextCompat.getColor(context, R.color.menuHeaderLabel);
                break;
        }

        return textColor;
    }

    /**
     * Header and section rows get a MenuRowViewHolder tag and user rows a MenuClientViewHolder
     * tag. Logo rows get no tag, since getGroupView never binds them.
     */
    private View createGroupView(int groupPosition, boolean isExpanded, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;
        switch (MenuDrawerItem.MenuDrawerItemType.values()[getGroupType(groupPosition)]) {
            case header:
            case section: {
                MenuRowViewHolder holder = new MenuRowViewHolder();

                view = inflater.inflate(R.layout.menu_row, parent, false);

                holder.rightIcon = (IconTextView) view.findViewById(R.id.rightIcon);
                holder.name = (TextView) view.findViewById(R.id.menuName);

                holder.leftIcon = (IconTextView) view.findViewById(R.id.leftIcon);

                view.setTag(holder);
                break;
            }

            case user: {
                MenuClientViewHolder holder = new MenuClientViewHolder();

                view = inflater.inflate(R.layout.menu_client, parent, false);

                holder.profilePic = (CircleImageView) view.findViewById(R.id.profile_pic);
                holder.name = (TextView) view.findViewById(R.id.client_name);
                holder.email = (TextView) view.findViewById(R.id.client_mail);
                holder.memberCardButton = (Button) view.findViewById(R.id.member_card_button);

                view.setTag(holder);
                break;
            }

            case logo: {
                view = inflater.inflate(R.layout.menu_item_logo, parent, false);
                break;
            }
        }

        return view;
    }

    /**
     * The displayed identity is chosen in this order: the item's User (first name, a space, last
     * name, with the username as the email line), then the subscriber Client's name and email,
     * then blank text.
     */
    private void bindClientView(MenuDrawerItemClient item, View view, ViewGroup parent) {
        MenuClientViewHolder holder = (MenuClientViewHolder) view.getTag();

        User user = item.getUser();
        if (user != null) {
            holder.name.setText(String.format("%1$s %2$s", user.getFirstname(), user.getLastname()));
            holder.email.setText(user.getUsername());
        } else if (item.getSubscriberClient() != null) {
            Client client = item.getSubscriberClient();
            holder.name.setText(String.format("%1$s %2$s", client.getFirstName(), client.getLastName()));
            holder.email.setText(client.getEmail());
        } else {
            holder.name.setText("");
            holder.email.setText("");
        }

        // Styling and the default image are reapplied on every bind. The first load passes a null
        // URL, so the holder is reset before a real URL, if any, is loaded.
        holder.profilePic.setFillColorResource(R.color.menuPrimaryText);
        holder.profilePic.setBorderColorResource(R.color.menuPrimaryText);
        holder.profilePic.setDefaultImageResId(R.drawable.staff_profile);
        holder.profilePic.setVisibility(item.hideUserPhoto() ? View.GONE : View.VISIBLE);
        loadProfileImage(null, holder);

        if (!item.hideUserPhoto()) {
            // First try to load profile image from user object
            String profileImageURL = user != null ? SessionManager.getUser().getProfileImageUrl() : "";
            if (!StringUtils.isEmpty(profileImageURL)) {
                loadProfileImage(profileImageURL, holder);
            } else {
                // If failed to retrieve profile page from user object, try subscriber client
                if (item.getSubscriberClient() != null) {
                    loadProfileImage(item.getSubscriberClient().getPhotoURL(), holder);
                }
            }
        }

        // The card button's visibility and listener are set on every bind, so a recycled row takes
        // this item's values.
        holder.memberCardButton.setVisibility(item.hideMembershipCard() ? View.GONE : View.VISIBLE);
        holder.memberCardButton.setOnClickListener(item.getMembershipCardOnClickListener());
    }

    private void loadProfileImage(String profileImageURL, MenuClientViewHolder holder) {
        holder.profilePic.setImageUrl(profileImageURL, ApiProvider.getInstance().getImageLoader());
    }

    private ColorStateList getTextColorStateList(Context context, MenuDrawerItem item) {
        ColorStateList textColorStateList = ContextCompat.getColorStateList(context, R.color.menu_row_text);

        switch (item.getType()) {
            case header:
            case section:
                textColorStateList = ContextCompat.getColorStateList(context, R.color.menu_header_row_text);
                break;
        }

        return textColorStateList;
    }

    private Drawable getBackground(Context context, MenuDrawerItem item) {
        Drawable background = ContextCompat.getDrawable(context, R.drawable.menu_row_bg);

        switch (item.getType()) {
            case header:
            case section:
                background = ContextCompat.getDrawable(context, R.drawable.menu_row_header_bg);
                break;
        }

        return background;
    }

    private ColorStateList getIconColorStateList(Context context, MenuDrawerItem item) {
        ColorStateList iconColor;

        // With a custom icon color, a two-entry state list is built. A ColorStateList uses the
        // first entry whose states match, so pressed maps to menuSelectedText and any enabled
        // state maps to the item's color. Without a custom color, the icon follows the row's text
        // color states.
        if (item.getIconColor() != MenuDrawerItem.NO_COLOR) {
            int textColorStates[][] = {
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_enabled},
            };
            int iconColorMatrix[] = {
                    ContextCompat.getColor(context, R.color.menuSelectedText),
                    item.getIconColor()
            };
            iconColor = new ColorStateList(textColorStates, iconColorMatrix);
        } else {
            iconColor = getTextColorStateList(context, item);
        }

        return iconColor;
    }

    private void bindRow(MenuDrawerItem item, boolean isLastChild, boolean isExpanded, View convertView, ViewGroup parent) {
        Resources resources = context.getResources();
        MenuRowViewHolder holder = (MenuRowViewHolder) convertView.getTag();

        FontAwesomeIcons icon = item.getAwesomeIcon();
        // A positive drawable resource takes precedence over the Font Awesome icon.
        if (item.getIconResource() > 0) {
            int iconColor = getTextColor(context, item);
            Drawable drawable = resources.getDrawable(item.getIconResource());
            TintedLayerDrawable background = new TintedLayerDrawable(new Drawable[]{drawable});
            // mutate() stops this drawable sharing its state with other instances loaded from the
            // same resource, so the custom tint stays on this row.
            if (item.getIconColor() != MenuDrawerItem.NO_COLOR) {
                // Set item color
                iconColor = item.getIconColor();
                background.mutate();
            }
            // Apply the icon, selected and text tint colors
            background.setTintColor(iconColor);
            background.setSelectedTintColor(resources.getColor(R.color.menuSelectedText));
            // The default tint is always the type's text color, even when a custom tint color is
            // set above.
            background.setDefaultTintColor(getTextColor(context, item));

            // The text is cleared so that no glyph from an earlier bind is drawn over the drawable
            // icon.
            holder.leftIcon.setText("");
            holder.leftIcon.setBackgroundDrawable(background);
            holder.leftIcon.setVisibility(View.VISIBLE);
        } else if (icon != null) {
            // Display the fontIcon, if available
            holder.leftIcon.setVisibility(View.VISIBLE);
            // The background is removed because a recycled row may still hold a drawable icon from
            // an earlier bind.
            holder.leftIcon.setBackgroundDrawable(null);
            holder.leftIcon.setTextColor(getIconColorStateList(context, item));
            holder.leftIcon.setText("{" + icon.key() + "}");
        } else {
            holder.leftIcon.setVisibility(View.GONE);
        }

        // Header and section rows use menu_row_header_bg; all other types use menu_row_bg.
        convertView.setBackgroundDrawable(getBackground(context, item));

        holder.name.setText(item.getTitle());
        holder.name.setTextColor(getTextColorStateList(context, item));

        // Sets the row's content description, which accessibility services read aloud.
        convertView.setContentDescription(item.getMenuItemDescription());

        switch (item.getType()) {
            case header:
                // A header shows the arrow only when it can collapse, pointing up when the group
                // is expanded and down otherwise. Child rows always pass isExpanded as false.
                holder.rightIcon.setVisibility(item.canCollapse() ? View.VISIBLE : View.GONE);
                holder.rightIcon.setTextColor(getTextColorStateList(context, item));
                FontAwesomeIcons awesomeIcon = isExpanded ? FontAwesomeIcons.fa_arrow_up : FontAwesomeIcons.fa_arrow_down;
                holder.rightIcon.setText("{" + awesomeIcon.key() + "}");
                break;

            default:
                // For any other type, the chevron points in the reading direction taken from the
                // default locale: left for right-to-left languages and right otherwise.
                boolean isRTL = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
                holder.rightIcon.setTextColor(getTextColorStateList(context, item));
                FontAwesomeIcons direction = isRTL ? FontAwesomeIcons.fa_chevron_left : FontAwesomeIcons.fa_chevron_right;
                holder.rightIcon.setText("{" + direction.key() + "}");
                break;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows always inflate menu_row, whatever type getChildType reports, and are always
        // bound as menu rows.
        if (convertView == null) {
            MenuRowViewHolder holder = new MenuRowViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_row, parent, false);

            holder.rightIcon = (IconTextView) convertView.findViewById(R.id.rightIcon);
            holder.name = (TextView) convertView.findViewById(R.id.menuName);

            holder.leftIcon = (IconTextView) convertView.findViewById(R.id.leftIcon);

            convertView.setTag(holder);
        }

        MenuDrawerItem item = (MenuDrawerItem) getChild(groupPosition, childPosition);

        bindRow(item, isLastChild, false, convertView, parent);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, whatever its type.
        return true;
    }

    @Override
    public int getChildTypeCount() {
        return MenuDrawerItem.MenuDrawerItemType.values().length;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Like the group type, this assumes a non-null child, since the cast result is
        // dereferenced directly.
        return ((MenuDrawerItem) getChild(groupPosition, childPosition)).getType().ordinal();
    }

    @Override
    public int getGroupTypeCount() {
        return MenuDrawerItem.MenuDrawerItemType.values().length;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return ((MenuDrawerItem) getGroup(groupPosition)).getType().ordinal();
    }

    /**
     * Holder for the client card, stored in the view's tag by createGroupView.
     */
    private class MenuClientViewHolder {
        CircleImageView profilePic;
        TextView name;
        TextView email;
        Button memberCardButton;
    }

    private class MenuRowViewHolder {
        IconTextView leftIcon;
        TextView name;
        IconTextView rightIcon;
    }
}
