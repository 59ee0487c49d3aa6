// Stand-in for the maker's com.ox.gpuimage.GPUImageFilter (not served by any registry): the base
// of the GPU filters, with the life cycle a GL renderer drives (init, output size, draw, destroy).
// Nothing is drawn by the stand-ins.
package com.ox.gpuimage;

import java.nio.FloatBuffer;

public class GPUImageFilter {

    protected int outputWidth;
    protected int outputHeight;

    /** Called on the GL thread before the first draw. */
    public void init() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Draws textureId over the vertices cube with texture coordinates textureCoords. */
    public void onDraw(int textureId, FloatBuffer cube, FloatBuffer textureCoords) {
    }

    public final void destroy() {
        onDestroy();
    }

    public void onDestroy() {
    }
}
