// Stand-in for the Sketch image loader (me.xiaopan.sketch): one app-wide instance holding its configuration.
package me.xiaopan.sketch;

import android.content.Context;

public class Sketch {
    private static Sketch instance;
    private final Configuration configuration;

    private Sketch(Context context) {
        configuration = new Configuration(context);
    }

    public static synchronized Sketch with(Context context) {
        if (instance == null) {
            instance = new Sketch(context);
        }
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
