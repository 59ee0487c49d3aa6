/*
 * Plays a video through MediaPlayer into a GPUImage OES filter on the inflated GLSurfaceView and
 * lets the user drag a GIF over it while it plays. Each touch gesture, from a DOWN inside the
 * video rectangle to the UP, becomes a GifStep. A step holds the playback start and end times, the
 * zoom percent and the overlay position sampled on every event; it is appended to gifSteps and the
 * step listener hears the new count. drawFrame later paints each step active at a given time onto
 * a video frame. setVideoPath must be called before the surface texture is created, and
 * setVideoSize before layout, so that onSizeChanged can derive bounds.
 */
package com.dravelor.recorder.video.magicGif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ox.component.log.Logger;
import com.ox.gpuimage.GPUImage;
import com.ox.gpuimage.GPUImageOESFilter;
import com.ox.gpuimage.IRenderCallback;
import com.ox.gpuimage.Rotation;
import com.dravelor.recorder.R;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class MagicGifContainer extends FrameLayout {

    public interface VideoChangeListener {
        void onPlay();

        void onPause();

        void onStepRecorded();
    }

    public interface StepChangeListener {
        void onStepCountChanged(int steps);
    }

    /**
     * Positions for the gesture in progress. The list is replaced on each DOWN and handed to the
     * GifStep on UP, so each step owns its own list.
     */
    private ArrayList<GifStep.Keyframe> keyframes;
    private MediaPlayer mediaPlayer;
    private String videoPath;
    /**
     * Displayed video size after aspect fitting by computeLayoutSize.
     */
    private int width;
    private int height;
    /**
     * Video rectangle in container coordinates. DOWN is accepted only inside it, and drawFrame
     * subtracts its left and top to turn keyframe positions into frame offsets.
     */
    private RectF bounds;
    private VideoChangeListener videoChangeListener;
    private StepChangeListener stepChangeListener;
    private int videoWidth;
    private int videoHeight;
    private MagicGifImageView previewImage;
    private long endTime;
    private long startTime;
    private GifStep lastStep;

    private GLSurfaceView glSurfaceView;
    private GifImageView floatingGif;
    private GPUImage gpuImage;
    private ArrayList<GifStep> gifSteps;
    /**
     * Used as the end time when UP reads a playback position of 0. It is unboxed there, so it must
     * be set before a gesture ends.
     */
    private Long duration;
    /**
     * Adds nothing to the default handling; its queue is cleared on detach.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Read at the next DOWN for the overlay size and at UP for the step's zoom; 100 means natural
     * size.
     */
    private int zoomPercent = 100;

    public MagicGifContainer(Context context) {
        this(context, null);
    }

    public MagicGifContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initGpuImage();
    }

    private void initView(Context context) {
        gifSteps = new ArrayList<>();
        View childView = LayoutInflater.from(context).inflate(R.layout.gif_glsurface_view, null);
        glSurfaceView = childView.findViewById(R.id.gif_glSurfaceViewWrapper);
        addView(childView);
    }

    /**
     * Fits the video's aspect ratio inside widht x height, rounding to the nearest pixel. A
     * 1920x1080 video in a 1080x1600 area is wider (1.78 >= 0.675), so width is 1080 and height is
     * 1080/1920*1080 = 607.5, which rounds to 608. A 720x1280 video in the same area is narrower
     * (0.5625), so height is 1600 and width is 720*1600/1280 = 900.
     */
    private void computeLayoutSize(int widht, int height) {
        if(1.0f * videoWidth / videoHeight >= 1.0F * widht / height) { // 图片高度要缩小，左右顶格
            this.width = widht;
            this.height = (int)((1.0f * widht / videoWidth * videoHeight) + 0.5F);
        } else { // 左右居中
            this.height = height;
            this.width = (int)((videoWidth * (1.0f * height / videoHeight)) + 0.5F);
        }
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // 230 dp of screen height is kept out of the fitting area. The result is written into the
        // surface view's existing layout params object.
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int screenHeight = ScreenUtils.getScreenHeight(getContext()) - DisplayUtils.dpToPx(getContext(), 230.0F);
        computeLayoutSize(screenWidth, screenHeight);
        ViewGroup.LayoutParams layoutParams = glSurfaceView.getLayoutParams();
        layoutParams.width = this.width;
        layoutParams.height = this.height;
    }

    /**
     * Centers the fitted video rectangle. For a 1080x1800 container and a 1080x608 video, left = 0
     * and top = (1800-608)/2 = 596, giving bounds (0, 596, 1080, 1204). bounds is rebuilt only
     * when the size changes, so it uses width and height as they were at that moment.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w != oldw || h != oldh) {
            int left = (w - width) / 2;
            int top = (h - height) / 2;
            bounds = new RectF(left, top, w - left, h - top);
        }
    }

    /**
     * Uses the OES filter so the external SurfaceTexture fed by MediaPlayer can be drawn, with no
     * rotation. Playback starts in the render callback once that texture exists.
     */
    private void initGpuImage(){
        gpuImage = new GPUImage(getContext(),true);
        gpuImage.setFilter(new GPUImageOESFilter(),true);
        gpuImage.setGLSurfaceView(glSurfaceView);
        gpuImage.setRotation(Rotation.fromInt(0));

        gpuImage.setRenderCallback(new IRenderCallback() {
            @Override
            public void onFrameAvaliable(long durationMs) {

            }

            @Override
            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                // The player is built here, not in the constructor, because it needs the GL-backed
                // Surface. On an IOException the player is released and dropped, so onPlay is not
                // called and touches, play, pause and seeks do nothing.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setSurface(new Surface(surfaceTexture));
                try {
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    if (videoChangeListener != null) {
                        videoChangeListener.onPlay();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
    }

    /**
     * Reports the end of playback to the listener as a pause.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (videoChangeListener != null) {
                videoChangeListener.onPause();
            }
        }
    };

    /**
     * Records one GifStep per gesture. MOVE, UP and any other action always return true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean isValid = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a DOWN outside the video, or before there is a player, means
                // Android sends none of the following MOVE or UP events here.
                if (mediaPlayer != null && bounds.contains(x, y)) {
                    // Recording needs a running clock, because the keyframes and the step window
                    // are stamped with the playback position.
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        if (videoChangeListener != null) {
                            videoChangeListener.onPlay();
                        }
                    }

                    keyframes = new ArrayList<>();

                    startTime = mediaPlayer.getCurrentPosition();
                    // The overlay is always the same fixed GIF file on external storage. Its
                    // natural size scaled by zoomPercent sets the view size; for example, 200x200
                    // at 150% gives 300x300.
                    String gifPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "gif123.gif";
                    int[] imageSize = getImageSize(gifPath);
                    floatingGif = new MagicGifImageView(getContext());
                    floatingGif.setImageURI(Uri.fromFile(new File(gifPath)));

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageSize[0] * zoomPercent / 100, imageSize[1] * zoomPercent / 100);
                    addView(floatingGif,lp);
                    // Forwarding the DOWN moves the new view under the finger before the first
                    // keyframe reads its position.
                    floatingGif.onTouchEvent(event);

                    // 初始化
                    keyframes.add(new GifStep.Keyframe(
                            mediaPlayer.getCurrentPosition(),
                            new PointF(floatingGif.getX(),floatingGif.getY())));

                    isValid = true;
                }
                // touches outside the video area are not consumed
                return isValid;
            case MotionEvent.ACTION_MOVE:
                // The view follows the finger, and its new top-left is sampled at the current
                // playback time, so keyframe times follow the video clock, not touch times.
                floatingGif.onTouchEvent(event);
                keyframes.add(new GifStep.Keyframe(mediaPlayer.getCurrentPosition(),new PointF(floatingGif.getX(),floatingGif.getY())));
                break;
            case MotionEvent.ACTION_UP:
                // Pausing first holds the position, so the final keyframe and endTime are read
                // from a stopped clock.
                mediaPlayer.pause();
                if (videoChangeListener != null) {
                    videoChangeListener.onStepRecorded();
                }
                keyframes.add(new GifStep.Keyframe(mediaPlayer.getCurrentPosition(), new PointF(floatingGif.getX(),floatingGif.getY())));
                // A position of 0 at release is taken as the whole video, so the step ends at
                // duration.
                if (mediaPlayer.getCurrentPosition() == 0) {
                    endTime = duration;
                } else {
                    endTime = mediaPlayer.getCurrentPosition();
                }
                if(floatingGif != null){
                    // The live overlay exists only for dragging; from here on the step is drawn by
                    // drawFrame.
                    removeView(floatingGif);
                }

                lastStep = new GifStep(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "gif123.gif",  startTime, endTime, keyframes,zoomPercent);
                gifSteps.add(lastStep);
                if (stepChangeListener != null) {
                    stepChangeListener.onStepCountChanged(gifSteps.size());
                }
                // Reset for the next gesture; keyframes is replaced on the next DOWN.
                startTime = 0;
                break;
            default:
                break;
        }

        lastTouchX = x;
        lastTouchY = y;
        return true;
    }

    /**
     * Reads only the header (inJustDecodeBounds), so no pixels are allocated. Returns {width,
     * height}, which BitmapFactory sets to -1 when the file can't be decoded.
     */
    public static int[] getImageSize(String path){
        BitmapFactory.Options options =new BitmapFactory.Options();
        options.inJustDecodeBounds =true;
        BitmapFactory.decodeFile(path,options);
        int [] result=new int[]{options.outWidth,options.outHeight};
        return result;
    }

    /**
     * Composites every active step onto a copy of originalFrame, with scaleFactor mapping
     * container pixels to frame pixels. It returns originalFrame itself when that is null or
     * recycled, or when there are no steps, so callers cannot assume they get a new bitmap.
     */
    public Bitmap drawFrame(Bitmap originalFrame, float scaleFactor, long currentTime) {
        Logger.log("magic",String.valueOf(currentTime));
        if (originalFrame != null && !originalFrame.isRecycled() && gifSteps != null && gifSteps.size() > 0) {
            Bitmap out = Bitmap.createBitmap(originalFrame.getWidth(), originalFrame.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

            canvas.drawBitmap(originalFrame, 0, 0, paint);
            String gifPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "gif123.gif";
            getImageSize(gifPath);
            for (GifStep step : gifSteps) {
                long startTime = step.getStartTime();
                long endTime = step.getEndTime();
                // The window includes both of its ends.
                if (currentTime < startTime || currentTime > endTime) {
                    // 不在录制范围内就不画了
                    continue;
                }

                PointF point = step.getPositionAt(currentTime);
                if (point != null) {
                    canvas.save();
                    // Order matters here. The canvas scale maps view-sized coordinates into the
                    // frame; inside it, the matrix first zooms the GIF frame, then moves it to the
                    // keyframe position made relative to the video rectangle's corner.
                    canvas.scale(scaleFactor, scaleFactor);
                    Matrix matrix = new Matrix();
                    float step2Scale = step.getZoomPercent() / 100f;
                    matrix.postScale(step2Scale,step2Scale);
                    matrix.postTranslate(point.x - bounds.left, point.y - bounds.top);
                    int frameIndex = step.getFrameCount();
                    // Advances one GIF frame per millisecond and wraps around. At 1250 ms in a
                    // step that starts at 1000 ms and has 24 frames, 250 % 24 = 10.
                    int i = (int) (currentTime - startTime) % frameIndex;
                    Bitmap bitmap1 = step.getFrame(i);
                    canvas.drawBitmap(bitmap1, matrix, paint);
                    canvas.restore();
                }
            }

            return out;
        } else {

            return originalFrame;
        }
    }

    /**
     * Releases the player and drops both lists; after this, getGifBeans returns null and the
     * recorded steps are gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        uiHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (keyframes != null) {
            keyframes = null;
        }
        if (gifSteps != null) {
            gifSteps.clear();
            gifSteps = null;
        }
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setOnVideoChangeListener(VideoChangeListener listener) {
        videoChangeListener = listener;
    }

    public void play() {
        if (mediaPlayer != null) {
            this.mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
    }

    /**
     * Only user-driven seeks move the player, and playback stays paused after the seek.
     */
    public void seekTo(int progress, boolean fromUser) {
        if (fromUser && mediaPlayer != null) {
            if (isPlaying()) {
                pause();
            }
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Returns 0 when no player exists.
     */
    public long getMediaCurrenPositon() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setOnStepChangeListener(StepChangeListener stepChangeListener) {
        this.stepChangeListener = stepChangeListener;
    }

    /**
     * Returns the live list, not a copy, so gestures and undoLastStep change what the caller sees.
     */
    public ArrayList<GifStep> getGifBeans() {
        return gifSteps;
    }

    /**
     * Needs at least one step, since on an empty list remove(-1) throws IndexOutOfBoundsException.
     * Afterwards lastStep points at the new last step, or is null.
     */
    public void undoLastStep() {
        gifSteps.remove(gifSteps.size() - 1);
        lastStep = gifSteps.isEmpty() ? null : gifSteps.get(gifSteps.size() - 1);
        if (stepChangeListener != null) {
            stepChangeListener.onStepCountChanged(gifSteps.size());
        }
    }

    public GifStep getLastStep() {
        return lastStep;
    }

    public void setZoomSize(int progress) {
        zoomPercent = progress;
    }


    /**
     * Shows the GIF centered at progress percent of its natural size; for example, 200x120 at 50
     * gives 100x60. The view is created once and resized on later calls, and hiding removes and
     * drops it.
     */
    public void showPreview(boolean show,int progress){
        if(!show) {
            if(previewImage != null){
                removeView(previewImage);
                previewImage = null;
            }
        }else {
            if (previewImage == null) {
                previewImage = new MagicGifImageView(getContext());
                previewImage.setImageURI(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "gif123.gif")));
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                addView(previewImage, layoutParams);
            }
            String gifPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "gif123.gif";
            int[] imageSize = getImageSize(gifPath);
            int w = imageSize[0] * progress / 100;
            int h = imageSize[1] * progress / 100;
            ViewGroup.LayoutParams params = previewImage.getLayoutParams();
            params.height = h;
            params.width = w;
            previewImage.setLayoutParams(params);
        }
    }
}
