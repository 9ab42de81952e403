package com.weldaza.fma.model.views;

/**
 * A row of a reservation form: a title, the chosen value and whether it opens a picker.
 */
public class ReservationCellInfo {

    private String title;
    private String text;
    private boolean showArrow;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }
}
