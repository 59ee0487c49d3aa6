/*
 * Checks that the last row of MainActivity's list, a tutorial link, opens WebActivity and that its
 * WebView loads the link's URL. Only the container id is known, so findWebView searches the view
 * tree beneath it.
 */
package com.dravelor.recorder.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ShellTestSupport;
import com.dravelor.recorder.bean.LinkBean;
import com.dravelor.recorder.ui.main.MainActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void setUp() {
        ShellTestSupport.reset();
    }

    private static WebView findWebView(android.view.View view) {
        // Depth-first: returns the view itself if it is a WebView, otherwise the first match among
        // its children in order, or null when there is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tutorialRowOpensItsPageInTheWebViewOfTheScreen() {
        ShellTestSupport.returningUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = main.findViewById(R.id.rv);
        // Measured and laid out at a fixed 1080 × 4000 px so the RecyclerView binds view holders
        // down to the last row; without a layout pass findViewHolderForAdapterPosition finds none.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        List<?> items = ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData();
        // The last adapter item is the tutorial row.
        LinkBean tutorial = (LinkBean) items.get(items.size() - 1);
        rows.findViewHolderForAdapterPosition(items.size() - 1).itemView.performClick();
        Intent intent = null;
        // Drains every started intent and keeps the last one aimed at WebActivity, skipping any
        // other screens started along the way.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && WebActivity.class.getName().equals(i.getComponent().getClassName())) {
                intent = i;
            }
        }

        // The captured intent starts WebActivity, as the system would.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        WebView webView = findWebView(web.findViewById(R.id.web_contain));
        assertEquals(tutorial.getUrl(), shadowOf(webView).getLastLoadedUrl());
    }
}
