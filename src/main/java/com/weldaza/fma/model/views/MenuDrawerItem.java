/*
 * Describes one entry of a navigation menu: title, icon (drawable resource or font icon), colour,
 * description and nested submenu. Subclasses override the getters to work out these values from a
 * wrapped model object instead of the stored fields.
 */
package com.weldaza.fma.model.views;

import android.support.annotation.ColorInt;

import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.List;

public class MenuDrawerItem {

    /**
     * Display category of an entry; subclasses return fixed or derived values.
     */
    public enum MenuDrawerItemType{
        logo,
        user,
        header ,
        primary ,
        section
    }

    /**
     * Drawable resource id; the subclasses in this document use 0 where they have no drawable.
     */
    private int iconResource;
    private int menuID;
    private MenuDrawerItemType type;

    private String title;

    /**
     * Child entries; null unless set.
     */
    private List<MenuDrawerItem> submenu;

    private String description;
    private boolean canCollapse;

    /**
     * Sentinel stored in iconColor until a colour is set, marking that no icon colour was chosen.
     */
    public static int NO_COLOR = -1;

    private int iconColor = NO_COLOR;

    private FontAwesomeIcons awesomeIcon;

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public MenuDrawerItemType getType() {
        // An entry whose type was never set counts as primary.
        return type == null ? MenuDrawerItemType.primary: type;
    }

    public void setType(MenuDrawerItemType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MenuDrawerItem> getSubmenu() {
        return submenu;
    }

    public void setSubmenu(List<MenuDrawerItem> submenu) {
        this.submenu = submenu;
    }

    public boolean canCollapse() {
        return canCollapse;
    }

    public void setCanCollapse(boolean canCollapse) {
        this.canCollapse = canCollapse;
    }

    public FontAwesomeIcons getAwesomeIcon() {
        return awesomeIcon;
    }

    public void setAwesomeIcon(FontAwesomeIcons awesomeIcon) {
        this.awesomeIcon = awesomeIcon;
    }

    /**
     * Backed by the description field; subclasses compute it instead.
     */
    public String getMenuItemDescription() {
        return description;
    }

    public void setMenuItemDescription(String descriptor) {
        this.description = descriptor;
    }

    public int getIconColor() {
        return iconColor;
    }

    /**
     * Expects a packed ARGB colour value, not a colour resource id.
     */
    public void setIconColor(@ColorInt int iconColor) {
        this.iconColor = iconColor;
    }
}
