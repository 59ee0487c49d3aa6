package com.bumptech.glide;

import android.content.Context;

import com.dravelor.recorder.image.GlideAPPModule;

import java.util.Collections;
import java.util.Set;

/**
 * The module glue Glide's annotation processor generates for the app's GlideAPPModule; Glide looks
 * this class up by name and builds its request managers with GeneratedRequestManagerFactory.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideAPPModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new GlideAPPModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
