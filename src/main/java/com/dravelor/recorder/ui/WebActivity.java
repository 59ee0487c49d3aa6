/*
 * Shows a web page in an AgentWeb view that fills a container, with the address passed in through
 * the launching intent. start writes the address under the key that readUrlFromIntent reads back,
 * and onCreate loads it; key presses and pause, resume and destroy events go to AgentWeb before
 * the base activity.
 */
package com.dravelor.recorder.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.just.agentweb.AgentWeb;
import com.ox.component.app.BaseActivity;
import com.dravelor.recorder.R;

public class WebActivity extends BaseActivity {

    private AgentWeb agentWeb;

    // 网页地址
    private String url;
    @BindView(R.id.web_contain)
    FrameLayout mWebContain;

    // 创建 Intent 启动此 Activity
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        // The extra key must match the one read in readUrlFromIntent.
        intent.putExtra("KEY_PATH", url);
        context.startActivity(intent);
    }

    public void readUrlFromIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("KEY_PATH");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before binding, since ButterKnife looks mWebContain up in
        // it, and the container must be bound before AgentWeb attaches to it.
        setContentView(R.layout.activity_web);
        readUrlFromIntent();
        ButterKnife.bind(this);
        // The -1 layout values are MATCH_PARENT, so the web view fills the container; if the main
        // page fails to load, the error layout is shown with its refresh button.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(mWebContain, new FrameLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(R.color.accent_color)
                .setMainFrameErrorView(R.layout.web_error_layout, R.id.btn_refresh)
                .createAgentWeb()
                .ready()
                .go(url);

        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first; only keys it does not handle fall through to the default
        // behavior.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }
}
