// Stand-in for the maker's com.ox.gpuimage.GPUImageFilterGroup (not served by any registry): an
// ordered list of filters applied one after the other; its life-cycle calls reach every filter.
// Nothing is drawn by the stand-in.
package com.ox.gpuimage;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    @Override
    public void init() {
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cube, FloatBuffer textureCoords) {
        for (GPUImageFilter filter : filters) {
            filter.onDraw(textureId, cube, textureCoords);
        }
    }

    @Override
    public void onDestroy() {
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
    }
}
