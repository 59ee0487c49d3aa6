// Stand-in for the maker's com.ox.gpuimage.GPUImage (not served by any registry): the GL renderer
// behind a GLSurfaceView. It draws nothing. It gives the view a renderer that does nothing (so the
// view's render calls work), and once both the view and a render callback are set it makes an
// input SurfaceTexture and hands it to onSurfaceTextureCreated on the main thread, as the GL
// renderer would, so a player can be given a Surface over it.
package com.ox.gpuimage;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage {

    private GPUImageFilter filter;
    private Rotation rotation = Rotation.NORMAL;
    private GLSurfaceView glSurfaceView;
    private IRenderCallback renderCallback;
    private SurfaceTexture surfaceTexture;
    private boolean surfaceTextureRequested;

    /** externalTexture: the input is an external (video) texture; the stand-in always makes one. */
    public GPUImage(Context context, boolean externalTexture) {
    }

    public void setFilter(GPUImageFilter filter, boolean external) {
        this.filter = filter;
        requestRender();
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
        requestRender();
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        createSurfaceTextureWhenReady();
    }

    public void setRenderCallback(IRenderCallback callback) {
        renderCallback = callback;
        createSurfaceTextureWhenReady();
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    private void createSurfaceTextureWhenReady() {
        if (surfaceTextureRequested || glSurfaceView == null || renderCallback == null) {
            return;
        }
        surfaceTextureRequested = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                surfaceTexture = new SurfaceTexture(0);
                if (renderCallback != null) {
                    renderCallback.onSurfaceTextureCreated(surfaceTexture);
                }
            }
        });
    }
}
