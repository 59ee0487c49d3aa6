package com.dravelor.recorder.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.ShellTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void setUp() {
        ShellTestSupport.reset();
    }

    private static WebView findWebView(android.view.View view) {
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
    public void pageOpensInTheWebViewOfTheScreen() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.start(list, "https://example.org/tutorial");
        Intent intent = shadowOf(list).getNextStartedActivity();

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        WebView webView = findWebView(web.findViewById(R.id.web_contain));
        assertEquals("https://example.org/tutorial", shadowOf(webView).getLastLoadedUrl());
    }
}
