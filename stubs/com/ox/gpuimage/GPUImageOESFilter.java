// Stand-in for the maker's com.ox.gpuimage.GPUImageOESFilter (not served by any registry): the
// filter that reads the external (video) texture. Nothing is drawn by the stand-in.
package com.ox.gpuimage;

public class GPUImageOESFilter extends GPUImageFilter {
}
