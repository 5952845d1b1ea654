package com.synnapps.carouselview;

import android.view.View;

/**
 * Part of the stand-in for the CarouselView library: makes the view of one page.
 */
public interface ViewListener {
    View setViewForPosition(int position);
}
