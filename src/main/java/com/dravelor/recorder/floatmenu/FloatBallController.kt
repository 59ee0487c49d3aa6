/*
 * Shows a draggable floating ball in its own window, with a FloatScreen menu, a delete target and
 * an elapsed-time label used while recording. show() inflates the ball layout and the menu, then
 * adds both and a 1×1 overlay window. From then on, touch events drive the ball: drags move it
 * through the FloatWindow, and a release either snaps it to the nearest screen edge or, over the
 * delete zone, tears everything down in closeBall(). A main-looper handler runs the delayed
 * fade-out, the blinking label and the per-second timer, while a ThreadPool task keeps
 * invalidating the overlay during recording. The recording calls switch icons, timer and blink
 * state, and the single instance lives in the companion object until closeBall() clears it.
 */
package com.dravelor.recorder.floatmenu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.RectF
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Vibrator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ox.component.AppContextHolder
import com.ox.component.utils.thread.ThreadPool
import com.dravelor.recorder.R
import com.dravelor.recorder.RecordApplication
import com.dravelor.recorder.analytics.StatReporter
import com.dravelor.recorder.camera.CameraController
import com.dravelor.recorder.floatmenu.view.FloatScreen
import com.dravelor.recorder.notification.RecordingNotifier
import com.dravelor.recorder.record.RecordManager
import com.ox.component.utils.DisplayUtils
import com.dravelor.recorder.utils.OverlayUtils
import com.dravelor.recorder.utils.ScreenUtils
import com.dravelor.recorder.utils.prefs.Preferences
import java.util.Calendar
import kotlin.math.abs

/**
 * Used as a process-wide singleton through getInstance(). It listens to layout changes of the ball
 * layout to catch screen rotations, and to the menu screen's hide callback to schedule the
 * fade-out.
 */
class FloatBallController(): View.OnLayoutChangeListener, FloatScreen.HideListener {
    //屏幕
    private var floatScreen: FloatScreen? = null
    /**
     * One-pixel window view created by addDeleteOverlay(). redrawTask invalidates it and
     * closeBall() removes it, so show() must have run before either.
     */
    private lateinit var overlayView: View

    /**
     * Window wrapper that places drawLayout. Every move passes the ball's top-left corner in
     * screen pixels, and expandMenu() adds ballRadius to reach the center.
     */
    private var ballPosition: FloatWindow? = null
    private var ballLayout: RelativeLayout? = null
    /**
     * Root of the ball window. Its alpha doubles as state: 1.0 means active and idleAlpha means
     * faded, and toggleMenu() and fadeBall() branch on it.
     */
    private var drawLayout: RelativeLayout? = null
    private var ballIcon: ImageView? = null
    private var timeView: TextView? = null
    private var elapsedText: String? = null
    /**
     * Only one fade runs at a time. fadeBall() ignores new requests while this set is running, and
     * closeBall() cancels it.
     */
    private var animatorSet: AnimatorSet? = null
    //图片动画
    private var animImage: ImageView? = null
    //菜单布局
    private var menuItem1: ImageView? = null
    private var menuItem2: ImageView? = null
    private var menuItem3: ImageView? = null
    /** 计时器开始  */
    private var timing = false
    /**
     * Reused to read the current wall-clock millisecond, so that each tick lands on the next whole
     * second.
     */
    private var calendar: Calendar? = null
    private var millisOfSecond: Long = 0
    /**
     * Seconds counted by timerTick. The value is kept across pause and resume, and only
     * startTimer() and resetTimer() set it back to 0.
     */
    private var elapsedSeconds = 0
    /**
     * Last seen Configuration orientation; onLayoutChange() compares against it to spot rotations.
     */
    private var orientation = -1
    /**
     * Distance in pixels a finger must exceed on either axis before a touch counts as a drag.
     */
    private val touchSlop: Float
    private var downX = 0f
    private var downY = 0f
    /**
     * Set the first time the delete target is revealed in a gesture, by drag or long press, so the
     * reveal happens once; ACTION_DOWN clears it.
     */
    private var moved = false
    private var idleAlpha = 0.5f
    private val ballRadius: Int
    private val ballDiameter: Int
    /**
     * Share of the diameter that stays on screen when the ball is tucked against an edge, leaving
     * about 35% off-screen. With a 100 px diameter, a right-edge ball sits at x = screenWidth - 65
     * and a left-edge one at x = -35.
     */
    private val rightEdgeOffset: Int
    private val leftEdgeOffset: Int
    private val bottomEdgeOffset: Int
    /**
     * Shift from the finger to the ball's top-left corner. It equals ballRadius, so a dragged ball
     * stays centered under the finger.
     */
    private var touchOffsetX: Int
    private var touchOffsetY: Int
    /**
     * Edge the ball is docked to, as a Gravity value. The starting 5 equals Gravity.RIGHT, which
     * matches the right-edge placement in show().
     */
    private var ballEdge = 5
    /**
     * Top-left corner of the ball at the last drag position. enterDeleteArea() and
     * snapToNearestEdge() animate from here.
     */
    private var ballX = 0
    private var ballY = 0
    /**
     * Always 0 in this class, but still subtracted wherever the bottom edge is computed.
     */
    private var bottomOffset = 0
    private var snapMarginPx = 0f
    private var statusBarHeight = 0
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * True once a gesture passes touchSlop; fadeBall() refuses to animate while it is set.
     */
    private var dragging = false
    /**
     * Application context from RecordApplication, set in init and used for resources, inflation
     * and system services.
     */
    private lateinit var context: Context

    //删除区域
    private var inDeleteArea = false
    //delete_img宽度一半
    private var deleteImageHalfWidth = 0f
    //删除区域中心Y坐标
    private var deleteY = 0
    //删除区域矩形
    private var deleteRect: RectF = RectF()
    //Rect X Y各方向扩展像素
    private var deleteRectPadding = 0
    //延时
    private var timerIntervalMs = 500L
    /**
     * Scale of the faded, idle ball. fadeBall() animates between this value and 1.0 together with
     * idleAlpha.
     */
    private val idleScale = 0.8f
    /**
     * True from startRecording() until stopRecording(). While it is set, a drag never enters the
     * delete area and redrawTask keeps rescheduling itself.
     */
    private var recording = false
    /**
     * Main-looper handler. HIDE_FLOATSCREEN fades the ball, and UPDATE_TIME blinks the time label
     * and re-posts itself until its messages are removed. timerTick is also posted here.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                HIDE_FLOATSCREEN -> {
                    fadeBall(false)
                }

                UPDATE_TIME -> {
                    // Flipping between GONE and VISIBLE every timerIntervalMs makes the label
                    // blink. resumeRecording() starts this loop, and pauseRecording(),
                    // stopRecording() and closeBall() remove it.
                    if (timeView!!.visibility == View.GONE) {
                        timeView!!.visibility = View.VISIBLE
                    } else {
                        timeView!!.visibility = View.GONE
                    }
                    sendEmptyMessageDelayed(UPDATE_TIME, timerIntervalMs)
                }
            }
        }
    }
    /**
     * Invalidates the overlay about every 50 ms through ThreadPool. It only re-posts itself while
     * the overlay is attached and recording is true; stopRecording() and closeBall() also remove
     * it.
     */
    private val redrawTask= object : Runnable {
        override fun run() {
            overlayView.invalidate()
            if (OverlayUtils.isAttached(overlayView) && recording) {
                scheduleRedraw()
            }
        }
    }
    private val hideTask = object : Runnable {
        override fun run() {
            fadeBall(false)
        }
    }
    /**
     * Counts one second per run and re-posts itself for the next wall-clock second. At a time
     * ending in .300 seconds, the delay is 1000 - 300 = 700 ms. Once timing is false it returns
     * without re-posting, which freezes the count.
     */
    private val timerTick= object : Runnable {
        override fun run() {
            if (timing) {
                elapsedSeconds++
                elapsedText = formatDuration(elapsedSeconds)
                timeView!!.text = elapsedText
                calendar!!.setTimeInMillis(System.currentTimeMillis())
                millisOfSecond = calendar!!.get(Calendar.MILLISECOND).toLong()
                handler.postDelayed(this, (1000 - millisOfSecond))
            }
        }
    }

    companion object {
        /**
         * Message codes for handler. Both are non-zero, so removeMessages(0) in the timer helpers
         * leaves them alone.
         */
        private const val HIDE_FLOATSCREEN = 45
        private const val UPDATE_TIME = 46
        @JvmField
        var instance: FloatBallController? = null
        /**
         * Set by show() and cleared by closeBall(). It lives in the companion, so isShown()
         * answers without an instance.
         */
        private var shown = false

        /**
         * Creates the controller lazily. After closeBall() sets instance to null, the next call
         * builds a new one with fresh screen metrics.
         */
        @JvmStatic
        fun getInstance(): FloatBallController {
            if (null == instance) {
                instance = FloatBallController()
            }
            return instance!!
        }

        @JvmStatic
        fun isShown(): Boolean {
            return shown
        }
    }

    /**
     * Reads the touch slop and derives every ball size from the float_ball_width dimension. With a
     * 120 px width, ballRadius is 60 and ballDiameter 120; rightEdgeOffset and bottomEdgeOffset
     * are 78 and leftEdgeOffset is 42. Screen metrics are loaded last because they need the
     * context.
     */
    init {
        if (!this::context.isInitialized) {
            context = RecordApplication.getAppContext()
        }
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop.toFloat()

        ballRadius = (context.getResources().getDimension(R.dimen.float_ball_width)/2f).toInt()
        ballDiameter = ballRadius *2
        rightEdgeOffset = (ballDiameter * 0.65).toInt()
        leftEdgeOffset = (ballDiameter * 0.35).toInt()
        bottomEdgeOffset = (ballDiameter * 0.65).toInt()
        touchOffsetX = ballRadius
        touchOffsetY = ballRadius
        snapMarginPx = DisplayUtils.dpToPx(context, 5.0f).toFloat()
        orientation = context.getResources().getConfiguration().orientation
        loadScreenMetrics()
    }
    /**
     * Reads the companion instance rather than this object. It is true once closeBall() has
     * cleared the instance, or when the menu screen is not attached to the window.
     */
    val isFloatScreenGone: Boolean
        get() = instance == null || !OverlayUtils.isAttached(instance!!.floatScreen)

    /**
     * Recomputes screen size, status bar height and the delete zone; init calls it, and so does
     * each rotation. The zone is a square centered horizontally at deleteY, grown on every side by
     * half the delete image width plus 30 dp. Example: 1080 × 1920 screen, half width 50, padding
     * 90, offset 0. Then deleteY is 1970 and the zone spans x 400 to 680 and y 1830 to 2110.
     */
    fun loadScreenMetrics() {
        if (!this::context.isInitialized) {
            context = RecordApplication.getAppContext()
        }
        screenWidth = ScreenUtils.getScreenWidth(context)
        screenHeight = ScreenUtils.getScreenHeight(context)
        statusBarHeight = ScreenUtils.getStatusBarHeight(context)
        bottomOffset = 0
        deleteImageHalfWidth = (context.getResources().getDimension(R.dimen.float_delete_img_width) / 2)
        deleteY = ((screenHeight + context.getResources().getDimension(R.dimen.float_delete_img_anim_offset) + deleteImageHalfWidth)).toInt() + bottomOffset
        deleteRectPadding = DisplayUtils.dpToPx(context, 30f)
        deleteRect = RectF(
            screenWidth / 2 - deleteImageHalfWidth - deleteRectPadding,
            deleteY - deleteImageHalfWidth - deleteRectPadding,
            screenWidth / 2 + deleteImageHalfWidth + deleteRectPadding,
            deleteY + deleteImageHalfWidth + deleteRectPadding
        )
    }

    /**
     * Builds the views only when floatScreen is null, so a second call on the same instance does
     * nothing.
     */
    fun show() {
        if (floatScreen == null) {
            floatScreen = LayoutInflater.from(context).inflate( R.layout.float_screen, null) as FloatScreen
            drawLayout = LayoutInflater.from(context).inflate(R.layout.draw_view_layout, null) as RelativeLayout
            drawLayout!!.addOnLayoutChangeListener(this)

            ballLayout = drawLayout!!.findViewById<View>(R.id.float_ball_layout) as RelativeLayout
            ballIcon = drawLayout!!.findViewById<View>(R.id.float_ball) as ImageView
            timeView = drawLayout!!.findViewById<View>(R.id.record_time) as TextView
            menuItem1 = floatScreen!!.findViewById<View>(R.id.menu_item1) as ImageView
            menuItem2 = floatScreen!!.findViewById<View>(R.id.menu_item2) as ImageView
            menuItem3 = floatScreen!!.findViewById<View>(R.id.menu_item3) as ImageView
            animImage = floatScreen!!.findViewById<View>(R.id.img_anim) as ImageView
            // The img_anim drawable must be an AnimationDrawable, or this cast throws.
            val animation = animImage!!.drawable as AnimationDrawable
            animation.start()
            drawLayout!!.setOnTouchListener(BallTouchListener())
            drawLayout!!.setOnLongClickListener(BallLongClickListener())
            // The ball starts faded and scaled down so that fadeBall(true) below has a change to
            // animate. When that fade ends, it opens the menu.
            applyIdleStyle()
            // The FloatWindow is created with the fully visible right-edge position, while the
            // view itself is added tucked at screenWidth - rightEdgeOffset.
            ballPosition = FloatWindow(screenWidth - ballDiameter, (screenHeight / 2) - ballRadius, false)
            floatScreen!!.setHideListener(this)
            // The menu screen joins the window here; closeBall removes it.
            floatScreen!!.addToWindow()
            addDeleteOverlay()
            ballPosition!!.addView(drawLayout, screenWidth - rightEdgeOffset, (screenHeight / 2) - ballRadius)
            fadeBall(true)
            shown = true
        }
    }

    /**
     * Schedules the idle fade three seconds later. ACTION_DOWN, a rotation and closeBall() cancel
     * it, and every drag release and the start of recording arm it again.
     */
    override fun onHide() {
        handler.sendEmptyMessageDelayed(HIDE_FLOATSCREEN, 3000L)
    }

    /**
     * Used only to notice rotations, since drawLayout lays out again when the screen turns. On a
     * change it reloads metrics and parks the ball tucked at the middle of the right edge in idle
     * style. It also cancels a pending fade and calls CameraController.onOrientationChanged() when
     * getState() returns 1.
     */
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val newOrientation = context.getResources().getConfiguration().orientation
        if (newOrientation != orientation) {
            orientation = newOrientation
            loadScreenMetrics()
            ballPosition!!.updateView(drawLayout, screenWidth - rightEdgeOffset, screenHeight / 2 - ballRadius)
            ballEdge = Gravity.RIGHT
            applyIdleStyle()
            alignBallForMenu(false)
            handler.removeMessages(HIDE_FLOATSCREEN)
            if (CameraController.getState() == 1) {
                CameraController.getInstance().onOrientationChanged()
            }
        }
    }

    /**
     * Undoes everything show() and the recording calls set up. It also clears instance, so the
     * next getInstance() starts over.
     */
    private fun closeBall() {
        CameraController.getInstance().hide()
        RecordingNotifier.getInstance().clearRegion()
        ballPosition!!.removeView(drawLayout)
        floatScreen!!.removeFromWindow()
        OverlayUtils.removeView(overlayView)
        // Listeners are removed before cancel(), because cancel() calls onAnimationEnd. That would
        // otherwise run expandMenu() or alignBallForMenu() on views that were just removed.
        if (null != animatorSet) {
            animatorSet!!.removeAllListeners()
            animatorSet!!.cancel()
            animatorSet = null
        }
        shown = false
        // Drops any pending fade, blink and timer posts in one call.
        handler.removeCallbacksAndMessages(null)
        instance = null
        RecordManager.sendAction(context, "com.dravelor.recording.videoeditor.ACTION_CLOSE_NOTIFICATION")
        RecordingNotifier.getInstance().cancel()
        RecordApplication.onFloatBallClosed()
        ThreadPool.removeCallbacks(redrawTask)
    }

    /**
     * Runs on a tap while the menu is hidden. It first slides the ball along its edge so a menu
     * centered on the ball fits on screen, then toggles the menu. Example on a side edge with
     * menuHalfHeight 200, ballRadius 30 and the ball at y 100: 100 - 200 + 30 < 0, so the ball
     * slides over 300 ms to y 170. That puts its center at 200 and the menu top at 0. The top and
     * bottom edges do the same along x.
     */
    private fun keepBallOnScreen() {
        val menuHalfHeight = floatScreen!!.getMenuHalfHeight().toFloat()
        val currentX = ballPosition!!.getX().toFloat()
        val currentY = ballPosition!!.getY().toFloat()
        when (ballEdge) {

            Gravity.LEFT, Gravity.RIGHT -> {
                val animator: ValueAnimator
                val keepTop = currentY - menuHalfHeight + ballRadius < 0
                val keepBottom = currentY+ menuHalfHeight + ballRadius > screenHeight

                if (!keepTop && !keepBottom) {
                    toggleMenu()
                    return
                } else {
                    animator = ValueAnimator.ofFloat(currentY, if(keepTop) (menuHalfHeight - ballRadius) else (screenHeight - menuHalfHeight - ballRadius))
                }
                animator.setDuration(300)
                animator.addUpdateListener { animation ->
                    val animatedValue = animation.getAnimatedValue() as Float
                    ballPosition!!.updateView(drawLayout, ballPosition!!.getX(), animatedValue.toInt())

                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        toggleMenu()
                    }
                })
                animator.start()
            }

            Gravity.TOP, Gravity.BOTTOM -> {
                val keepLeft = currentX - menuHalfHeight+ ballRadius < 0
                val keepRight = currentX + menuHalfHeight + ballRadius > screenWidth
                val animatorX: ValueAnimator
                if (!keepLeft && !keepRight) {
                    toggleMenu()
                    return
                } else {
                    animatorX = ValueAnimator.ofFloat(currentX, if(keepLeft) (menuHalfHeight - ballRadius) else (screenWidth - menuHalfHeight - ballRadius))
                }
                animatorX.setDuration(300)
                animatorX.addUpdateListener { animation ->
                    val animatedValue = animation.getAnimatedValue() as Float
                    ballPosition!!.updateView(drawLayout, animatedValue.toInt(), ballPosition!!.getY())
                }
                animatorX.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        toggleMenu()
                    }
                })
                animatorX.start()

            }
        }
    }

    /**
     * Full alpha means the ball is already active, so the menu opens at once. Otherwise
     * fadeBall(true) brightens the ball first and opens the menu when it finishes.
     */
    private fun toggleMenu() {
        if (drawLayout!!.alpha == 1.0f) {
            expandMenu()
        } else {
            fadeBall(true)
        }
    }

    /**
     * Pulls the ball onto the delete image when the finger enters deleteRect. It vibrates for 50
     * ms, then animates for 100 ms from the last drag position so that the ball's center lands on
     * the image center. While the finger stays in the zone the touch listener does not move the
     * ball, so it stays there.
     */
    private fun enterDeleteArea() {
        inDeleteArea = true
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(50)
        deleteY = ((ScreenUtils.getScreenHeight(context) + context.getResources().getDimension(R.dimen.float_delete_img_anim_offset) + deleteImageHalfWidth)).toInt()
        var deleteImgX = 0
        // In portrait the image is centered horizontally. In landscape its x comes from the menu
        // screen, which must refresh deleteImgScreenX first.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            deleteImgX = screenWidth / 2 - touchOffsetX
        }else {
            floatScreen!!.updateDeleteImgScreenX()
            deleteImgX = (floatScreen!!.deleteImgScreenX + deleteImageHalfWidth - touchOffsetX).toInt()
        }
        val deleteImgY = deleteY - touchOffsetY
        // fraction runs from 0 to 1, moving the ball from (ballX, ballY) to the target. With ballX
        // 500 and a target of 470, distanceX is 30 and the halfway frame sits at 485.
        val distanceX = ballX - deleteImgX
        val distanceY = ballY - deleteImgY
        val valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
        valueAnimator.addUpdateListener { valueAnimator ->
            val fraction = valueAnimator.animatedValue as Float
            val x = (ballX - (distanceX * fraction)).toInt()
            val y = (ballY - (fraction * distanceY)).toInt()
            ballPosition!!.updateView(drawLayout, x, y)
        }
        valueAnimator.setDuration(100)
        valueAnimator.setInterpolator(AccelerateDecelerateInterpolator())
        valueAnimator.start()
    }

    /**
     * Picks the edge nearest the release point. It compares the distance to the closer side edge
     * with the distance to the closer top or bottom edge, and a tie goes to top or bottom. On 1080
     * × 1920, a release at (100, 900) gives 100 against 900, so the ball docks LEFT. Only one axis
     * is animated, over 350 ms with overshoot, to a fully visible position; the later fade tucks
     * it in.
     */
    private fun snapToNearestEdge(motionEvent: MotionEvent) {
        val x = motionEvent.rawX.toInt()
        val y = motionEvent.rawY.toInt()
        val distToLeft = if(x > screenWidth /2) (screenWidth-x) else x
        val distToTop = if(y > screenHeight/2) (screenHeight-y) else y
        if(distToLeft < distToTop) {
            ballEdge = if (x < screenWidth / 2) Gravity.LEFT else Gravity.RIGHT
        }else {
            ballEdge = if (y < screenHeight / 2) Gravity.TOP else Gravity.BOTTOM
        }
        var animator: ValueAnimator? = null
        when(ballEdge) {
            Gravity.LEFT ->  animator = ValueAnimator.ofInt(ballX, 0)
            Gravity.RIGHT -> animator = ValueAnimator.ofInt(ballX, screenWidth -ballDiameter)
            Gravity.TOP ->  animator  = ValueAnimator.ofInt(ballY, 0)
            Gravity.BOTTOM -> animator  = ValueAnimator.ofInt(ballY, screenHeight - bottomOffset -  ballDiameter)
        }
        animator!!.setDuration(350)
        animator.setInterpolator(OvershootInterpolator())
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            if(ballEdge == Gravity.LEFT || ballEdge == Gravity.RIGHT) {
                ballPosition!!.updateView(drawLayout, value, ballY)
            }else {
                ballPosition!!.updateView(drawLayout, ballX, value)
            }
        }
        animator.start()
    }



    /**
     * Posts one run of redrawTask 50 ms later. The task then keeps re-posting itself while
     * recording.
     */
    private fun scheduleRedraw() {
        ThreadPool.postDelayed(redrawTask, 50L)
    }

    /**
     * Adds a transparent 1×1 pixel window at the top-left corner. It takes no focus, and its touch
     * listener returns false. API levels KITKAT to N use TYPE_TOAST, O and later
     * TYPE_APPLICATION_OVERLAY; all others use TYPE_PHONE.
     */
    private fun addDeleteOverlay() {
        overlayView= View(AppContextHolder.getContext())
        val layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        overlayView!!.layoutParams = layoutParams
        overlayView!!.setBackgroundColor(AppContextHolder.getContext().resources.getColor(R.color.transparent))
        overlayView!!.isFocusable = false
        overlayView!!.isClickable = false

        overlayView!!.setOnTouchListener(object : View.OnTouchListener {
            override  fun onTouch(v: View, event: MotionEvent): Boolean {
                return false
            }
        })
        val layoutParams2 =  WindowManager.LayoutParams()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams2.type =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                layoutParams2.type =  WindowManager.LayoutParams.TYPE_PHONE
            } else {
                layoutParams2.type =  WindowManager.LayoutParams.TYPE_TOAST
            }
        } else {
            layoutParams2.type =  WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParams2.format = PixelFormat.RGBA_8888
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let input outside this window reach the
        // windows behind it.
        layoutParams2.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

        layoutParams2.gravity = Gravity.START or Gravity.TOP
        layoutParams2.x = 0
        layoutParams2.y = 0
        layoutParams2.width = 1
        layoutParams2.height = 1
        OverlayUtils.addView(overlayView, layoutParams2)
    }

    /**
     * Hides only the ball layout; its window stays attached, so showBall() or stopRecording() can
     * bring it back.
     */
    fun hideBall() {
        if(drawLayout != null) {
            drawLayout!!.visibility =View.GONE
        }
    }
    fun showBall() {
        if(drawLayout != null) {
            drawLayout!!.visibility =View.VISIBLE
        }
    }

    fun isBallVisible(): Boolean {
        return drawLayout != null && drawLayout!!.visibility ==View.VISIBLE
    }

    /**
     * The views change only after show() has set timeView; the recording flag is set either way.
     * It shows the full-size ball with the time label in place of the icon, switches the menu
     * icons, and starts the timer and the redraw loop.
     */
    fun startRecording() {
        recording = true
        if (timeView != null) {
            applyActiveStyle()
            alignBallForMenu(true)
            timeView!!.setVisibility(View.VISIBLE)
            ballIcon!!.setVisibility(View.GONE)
            animImage!!.setVisibility(View.GONE)
            menuItem2!!.setVisibility(View.VISIBLE)
            startTimer()
            menuItem1!!.setImageResource(R.drawable.cut_over)
            menuItem2!!.setImageResource(R.drawable.cut_stop)
            scheduleRedraw()
        }
    }

    /**
     * Freezes the count and makes the time label blink through UPDATE_TIME, and stops the redraw
     * loop. elapsedSeconds is kept, so pauseRecording() continues counting from it.
     */
    fun resumeRecording() {
        recording = true
        if (timeView != null) {
            menuItem2!!.setImageResource(R.drawable.cut_resume)
            stopTimer()
            handler.sendEmptyMessageDelayed(UPDATE_TIME, timerIntervalMs)
            ThreadPool.removeCallbacks(redrawTask)
        }
    }

    /**
     * Stops the blink, leaves the label visible and continues counting from the kept
     * elapsedSeconds, aligned to the next whole second. The redraw loop starts again.
     */
    fun pauseRecording() {
        recording = true
        if (timeView != null) {
            menuItem2!!.setImageResource(R.drawable.cut_stop)
            handler.removeMessages(UPDATE_TIME)
            timeView!!.visibility = View.VISIBLE
            resumeTimer()
            scheduleRedraw()
        }
    }

    /**
     * Returns the ball to its non-recording look: icon and animation are back, the time label and
     * the second menu item are hidden, and the counters are reset. The ball is made visible again
     * if the hide-floating-window preference had hidden it.
     */
    fun stopRecording() {
        recording = false
        if (timeView != null) {
            ThreadPool.removeCallbacks(redrawTask)
            handler.removeMessages(UPDATE_TIME)
            timeView!!.visibility = View.GONE
            ballIcon!!.visibility = View.VISIBLE
            animImage!!.visibility = View.VISIBLE
            menuItem2!!.visibility = View.GONE
            menuItem1!!.setImageResource(R.drawable.cut_start)
            menuItem2!!.setImageResource(R.drawable.cut_list)
            resetTimer()
            if (!isBallVisible())
            showBall()
        }
    }

    fun showCameraOpen() {
        if(menuItem3 != null) {
            menuItem3!!.setImageResource(R.drawable.float_menu_camera_open)
        }
    }

    fun showCameraClosed() {
        if(menuItem3 != null) {
            menuItem3!!.setImageResource(R.drawable.float_menu_camera_close)
        }
    }

    /**
     * Treats duration as microseconds, so 90_000_000 gives 90 seconds and "01:30". A later
     * timerTick run overwrites this text with its own count.
     */
    @SuppressLint("DefaultLocale")
    fun updateElapsedTime(duration: Long) {
        val seconds = duration / 1_000_000L
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60
        timeView!!.text = String.format("%02d:%02d", minutes, remainingSeconds)
    }
    /**
     * Animates the ball between idle (alpha 0.5, scale 0.8) and active (1.0) over 100 ms. It does
     * nothing if drawLayout already has the target alpha, while dragging, or while an earlier fade
     * is running. On the top edge only alpha changes. When the animation ends, brightening opens
     * the menu and fading tucks the ball partly off-screen.
     */
    fun fadeBall(show: Boolean) {
        if (drawLayout != null
            && ((show && drawLayout!!.alpha != 1f) || (!show && drawLayout!!.alpha != idleAlpha))
            && !dragging) {
            if (animatorSet == null || !animatorSet!!.isRunning) {
                animatorSet = AnimatorSet()
                val fadeAnim: ObjectAnimator = ObjectAnimator.ofFloat(
                    drawLayout,
                    "alpha",
                    if (show) idleAlpha else 1.0f,
                    if (show) 1.0f else idleAlpha
                )
                if (ballEdge == Gravity.TOP) {
                    animatorSet!!.playTogether(fadeAnim)
                } else {
                    val scaleAnimX: ObjectAnimator = ObjectAnimator.ofFloat(
                        drawLayout,
                        "scaleX",
                        if (show) idleScale else 1.0f,
                        if (show) 1.0f else idleScale
                    )
                    val scaleAnimY: ObjectAnimator = ObjectAnimator.ofFloat(
                        drawLayout,
                        "scaleY",
                        if (show) idleScale else 1.0f,
                        if (show) 1.0f else idleScale
                    )
                    animatorSet!!.playTogether(fadeAnim, scaleAnimX, scaleAnimY)
                }
                animatorSet!!.setDuration(100)
                animatorSet!!.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (show) {
                            expandMenu()
                        } else {
                            alignBallForMenu(false)
                        }
                    }
                })
                animatorSet!!.start()
            }
        }
    }

    /**
     * Moves the ball fully onto the screen first, then anchors the menu at the ball center: the
     * FloatWindow position plus ballRadius on both axes.
     */
    fun expandMenu() {
        alignBallForMenu(true)
        val point = ballPosition!!.getPosition()
        point.x += ballRadius
        point.y += ballRadius
        floatScreen!!.showAt(point, ballEdge)
        floatScreen!!.switchContent(true)
    }

    /**
     * Places the ball against ballEdge, either fully visible (expandMenu true) or tucked with
     * about 35% off-screen; the other coordinate is kept. On the top edge y is 0 in both cases, so
     * nothing is tucked there.
     */
    private fun alignBallForMenu(expandMenu: Boolean) {
        when (ballEdge) {
            Gravity.LEFT -> ballPosition!!.updateView(drawLayout, if(expandMenu) 0 else  -leftEdgeOffset , ballPosition!!.getY())
            Gravity.RIGHT ->{
                ballPosition!!.updateView(drawLayout, screenWidth -if(expandMenu) ballDiameter else rightEdgeOffset, ballPosition!!.getY())
            }
            Gravity.TOP -> ballPosition!!.updateView(drawLayout, ballPosition!!.getX(), 0)
            Gravity.BOTTOM ->  ballPosition!!.updateView(drawLayout,  ballPosition!!.getX(), if(expandMenu) (screenHeight - bottomOffset - ballDiameter) else (screenHeight -  bottomOffset- bottomEdgeOffset))
        }

    }

    /**
     * Sets the idle look directly, without animation. fadeBall() and toggleMenu() later read the
     * resulting alpha to decide what to do.
     */
    fun applyIdleStyle() {
        drawLayout!!.alpha = idleAlpha
        drawLayout!!.scaleX = idleScale
        drawLayout!!.scaleY = idleScale
    }

    fun applyActiveStyle() {
        drawLayout!!.alpha = 1.0f
        drawLayout!!.scaleX = 1.0f
        drawLayout!!.scaleY = 1.0f
    }

    /**
     * Pads minutes and seconds to two digits. 75 gives "01:15" and 5 gives "00:05"; 6000 gives
     * "100:00" because minutes are not capped.
     */
    private fun formatDuration(totalSeconds: Int): String {
        var timeText = ""
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        var minuteStr = if (minutes in 0..9) "0$minutes" else minutes.toString()
        val secondStr = if (seconds in 0..9) "0$seconds" else seconds.toString()
        if (minutes != 0) {
            timeText = "$minuteStr:$secondStr"
        } else if (minutes == 0) {
            timeText = "00:$secondStr"
        } else if (minutes == 0 && seconds == 0) {
            timeText = "00:00"
        }
        return timeText
    }

    /**
     * Restarts the count at 0 and posts the first tick for the next wall-clock second. With the
     * hide preference on, the ball is hidden and an analytics event is reported. Otherwise the
     * ball is shown and the idle fade is scheduled.
     */
    private fun startTimer() {
        timing = true
        calendar = Calendar.getInstance()
        calendar!!.setTimeInMillis(System.currentTimeMillis())
        elapsedSeconds = 0
        elapsedText = formatDuration(elapsedSeconds)
        timeView!!.text = elapsedText
        millisOfSecond = calendar!!.get(Calendar.MILLISECOND).toLong()
        handler.postDelayed(timerTick, (1000 - millisOfSecond))
        if (Preferences.isHideFloatingWindow()) {
            hideBall()
            StatReporter.report("settings", "record", "record_hide_fw")
        } else {
            showBall()
            onHide()
        }
    }

    /**
     * Clearing timing makes the pending timerTick return without re-posting, so the count stops at
     * elapsedSeconds.
     */
    private fun stopTimer() {
        timing = false
        handler.removeMessages(0)
    }

    /**
     * Needs calendar from an earlier startTimer(). Without it, only timing is set and no tick is
     * posted.
     */
    private fun resumeTimer() {
        timing = true
        if (calendar != null) {
            calendar!!.setTimeInMillis(System.currentTimeMillis())
            elapsedText = formatDuration(elapsedSeconds)
            timeView!!.text = elapsedText
            millisOfSecond = calendar!!.get(Calendar.MILLISECOND).toLong()
            handler.postDelayed(timerTick, (1000 - millisOfSecond))
        }
    }

    /**
     * Stops the count like stopTimer() and also zeroes it. The label text is left as it was, but
     * stopRecording() hides the label.
     */
    private fun resetTimer() {
        timing = false
        handler.removeMessages(0)
        elapsedSeconds = 0
        elapsedText = ""
    }

    fun isRecording(): Boolean {
        return recording
    }

    /**
     * Handles drag, delete and tap using raw screen coordinates. It always returns false, so the
     * view's own touch handling still runs and the long-click listener can fire.
     */
    private inner class BallTouchListener: View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val positionX = event.rawX
            val positionY = event.rawY
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragging = false
                    moved = false
                    inDeleteArea = false
                    // A new touch cancels a pending fade, so the ball stays bright while it is
                    // held.
                    handler.removeMessages(HIDE_FLOATSCREEN)
                    downX = positionX
                    downY = positionY
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX =  (positionX - downX)
                    val deltaY = (positionY - downY)
                    // Moves within touchSlop are ignored, so small jitters still count as a tap on
                    // release.
                    if (abs(deltaX) > touchSlop || abs(deltaY) > touchSlop) {
                        dragging = true

                        if (floatScreen!!.getMenuIsVisible()) {
                            floatScreen!!.animateMenu(false)
                        }

                        // The delete area is never entered during recording. Outside it, the ball
                        // follows the finger, centered under it.
                        if (deleteRect.contains(positionX, positionY) && !recording) {
                            if (!inDeleteArea) {
                                enterDeleteArea()
                            }
                        } else {
                            inDeleteArea = false
                            ballX = positionX.toInt() - touchOffsetX
                            ballY = positionY.toInt() - touchOffsetY
                            ballPosition!!.updateView(drawLayout, ballX, ballY)
                        }
                        // The first real move reveals the delete target, and moved keeps this to
                        // once per gesture.
                        if (!moved && !recording) {
                            moved = true
                            applyActiveStyle()
                            floatScreen!!.switchContent(false)
                            floatScreen!!.animateDeleteImg(true)
                        }
                    } else {
                        return false
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // A drag release either closes everything over the delete area, or schedules
                    // the fade, snaps to an edge and hides the delete image. A tap closes an open
                    // menu, or opens one after keepBallOnScreen() makes room.
                    if (dragging) {
                        if(inDeleteArea) {
                            closeBall()
                        }else {
                            onHide()
                            snapToNearestEdge(event)
                            floatScreen!!.animateDeleteImg(false)
                        }
                    } else {
                        if (floatScreen!!.getMenuIsVisible()) {
                            floatScreen!!.animateMenu(false)
                        } else {
                            keepBallOnScreen()
                        }
                    }
                    dragging = false
                }
            }
            return false
        }
    }

    /**
     * A long press without dragging reveals the delete target just as the first drag move does;
     * moved stops the two from doing it twice. Returning false leaves the long click unconsumed.
     */
    private inner class  BallLongClickListener : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            if (!moved && !recording) {
                moved = true
                applyActiveStyle()
                floatScreen!!.switchContent(false)
                floatScreen!!.animateDeleteImg(true)
            }
            return false
        }
    }
}
