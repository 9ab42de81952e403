/*
 * Menu entry wrapping a schedule tab. The tab decides the menu id, type, title, icon and
 * description instead of the inherited fields.
 */
package com.weldaza.fma.model.views;

import android.text.Html;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.MBOTab;

public class MenuDrawerItemMBOTab extends MenuDrawerItem {

    private MBOTab scheduleTabInfo;

    public MBOTab getScheduleTabInfo() {
        return scheduleTabInfo;
    }

    public void setScheduleTabInfo(MBOTab scheduleTabInfo) {
        this.scheduleTabInfo = scheduleTabInfo;
    }

    @Override
    public int getMenuID() {
        // A missing tab or tab id yields -1 instead of throwing on unboxing.
        if(scheduleTabInfo == null || scheduleTabInfo.getTabID() == null) {
            return -1;
        }

        return scheduleTabInfo.getTabID();
    }

    @Override
    public MenuDrawerItemType getType() {
        // Link tabs show as headers; every other tab type shows as a primary entry.
        return scheduleTabInfo.getTabType() == MBOTab.MBOTabType.link ? MenuDrawerItemType.header : MenuDrawerItemType.primary;
    }

    @Override
    public String getTitle() {
        // A missing tab or name gives an empty title.
        if(scheduleTabInfo == null || scheduleTabInfo.getName() == null)
            return "";

        String html = scheduleTabInfo.getName();
        // The tab name is parsed as HTML and flattened to plain text, so "Yoga &amp; Pilates"
        // becomes "Yoga & Pilates".
        return Html.fromHtml(html).toString();
    }

    @Override
    public int getIconResource() {
        if( scheduleTabInfo == null )
            return 0;

        // Link tabs and a missing tab get 0 as the icon resource.
        switch( scheduleTabInfo.getTabType() ) {
            case reservation:
                return R.drawable.ic_classes;
            case appointment:
                return R.drawable.ic_appts;
            case enrollment:
                return R.drawable.ic_workshop;
            case link:
                return 0;
        }

        // Reached for any tab type the switch does not list.
        return R.drawable.ic_classes;
    }

    @Override
    public String getMenuItemDescription() {
        // Fixed English labels per tab type, with "Unknown" for any type not listed.
        switch( scheduleTabInfo.getTabType() ) {
            case reservation:
                return "Classes Booking";
            case appointment:
                return "Appointments Booking";
            case enrollment:
                return "Enrollments Booking";
            case link:
                return "Link";
        }

        return "Unknown";
    }
}
