package com.dravelor.recorder.ui.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.prefs.UserPrefs;

/**
 * First-run guide: two animated pages, the float menu and dragging the ball to close. The pager
 * adapter gives each page its visible hint, which starts that page's animation.
 */
public class WelcomeActivity extends FragmentActivity {

    private final Fragment[] pages = {WelcomeGuideFirstFragment.newInstance(),
            WelcomeGuideSecondFragment.newInstance()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
    }

    @Override
    public void finish() {
        // The guide ends here, whether the last page closes it or the user leaves with Back.
        UserPrefs.setFirstGuide(false);
        super.finish();
    }
}
