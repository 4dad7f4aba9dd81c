/*
 * Builds the browser's first-run onboarding. Four pages, each with a title string and a screenshot
 * image, are listed in display order, given a white background and handed to the OnboarderActivity
 * base along with a localized finish-button label. Only the first page has a description; the
 * other three pass an empty one.
 */
package org.obvolix.browser.onboarder;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.obvolix.browser.R;

public class WelcomeActivity extends OnboarderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnboarderPage onboarderPage0 = new OnboarderPage(
                getString(R.string.welcome_title),
                getString(R.string.welcome_description),
                R.mipmap.scr0);

        OnboarderPage onboarderPage1 = new OnboarderPage(
                getString(R.string.welcome_title_page1),
                "",
                R.mipmap.scr1);
        OnboarderPage onboarderPage2 = new OnboarderPage(
                getString(R.string.welcome_title_page2),
                "",
                R.mipmap.scr2);
        OnboarderPage onboarderPage3 = new OnboarderPage(
                getString(R.string.welcome_title_page3),
                "",
                R.mipmap.scr3);

        // Add the pages to the list
        List<OnboarderPage> onboardingPages = new ArrayList<>();
        onboardingPages.add(onboarderPage0);
        onboardingPages.add(onboarderPage1);
        onboardingPages.add(onboarderPage2);
        onboardingPages.add(onboarderPage3);


        // Each page gets its background here, after it is built, so any page added to the list
        // must be added before this loop to get the colour.
        for (OnboarderPage page : onboardingPages) {
            page.setBackgroundColor(R.color.white);
        }

        setFinishButtonTitle(getString(R.string.button_finish));

// Use this method to set pages
        setOnboardPagesReady(onboardingPages);
        }

        @Override
        public void onSkipButtonPressed() {
        super.onSkipButtonPressed();
        }

        @Override
        public void onFinishButtonPressed() {
            // Finishing just closes the activity, while skip keeps the base class behaviour.
            finish();
        }
}
