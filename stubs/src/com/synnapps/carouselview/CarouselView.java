package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the CarouselView library (not served by any registry here): it shows the page at
 * the current position, made by its ViewListener, one page at a time.
 */
public class CarouselView extends FrameLayout {

    private ViewListener viewListener;
    private int pageCount;
    private int currentItem;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
        showPage();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        showPage();
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        showPage();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private void showPage() {
        removeAllViews();
        if (viewListener != null && currentItem >= 0 && currentItem < pageCount) {
            addView(viewListener.setViewForPosition(currentItem));
        }
    }
}
