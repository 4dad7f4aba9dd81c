package org.obvolix.browser.onboarder;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

/**
 * One onboarding page: title, description, image and background colour (a colour resource id).
 */
public class OnboarderPage {
    private String mTitle;
    private String mDescription;
    private int mImageResId;
    private int mBackgroundColor = android.R.color.white;

    public OnboarderPage(String title, String description, @DrawableRes int imageResId) {
        mTitle = title;
        mDescription = description;
        mImageResId = imageResId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getImageResId() {
        return mImageResId;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(@ColorRes int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }
}
