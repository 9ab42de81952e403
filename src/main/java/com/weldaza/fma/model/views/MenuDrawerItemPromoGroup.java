/*
 * Menu section entry wrapping a promotions group. Its id, title and font icon come from the group,
 * and it has no drawable.
 */
package com.weldaza.fma.model.views;

import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.util.IconDrawables;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

public class MenuDrawerItemPromoGroup extends MenuDrawerItem {

    private PromosGroup promosGroup;

    @Override
    public int getMenuID() {
        if (promosGroup == null)
            return -1;

        // Narrowed to int by the cast; a missing group gives -1.
        return (int) promosGroup.getId();
    }

    @Override
    public MenuDrawerItemType getType() {
        return MenuDrawerItemType.section;
    }

    @Override
    public String getTitle() {
        if (promosGroup == null)
            return "";

        return promosGroup.getName();
    }

    @Override
    public FontAwesomeIcons getAwesomeIcon() {
        if (promosGroup == null) {
            return null;
        }
        // The group stores an icon character, which IconDrawables turns into a font icon value.
        return IconDrawables.findIconByCharacter(promosGroup.getFontAwesomeIcon());
    }

    public PromosGroup getPromosGroup() {
        return promosGroup;
    }

    public void setPromosGroup(PromosGroup promosGroup) {
        this.promosGroup = promosGroup;
    }

    @Override
    public int getIconResource() {
        // Always 0, so no drawable resource applies.
        return 0;
    }
}
