// Stand-in for the maker's com.ox.gpuimage.IRenderCallback (not served by any registry): what
// GPUImage tells its user about its input texture. The maker's spelling "Avaliable" is kept.
package com.ox.gpuimage;

import android.graphics.SurfaceTexture;

public interface IRenderCallback {

    void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

    void onFrameAvaliable(long timeUs);
}
