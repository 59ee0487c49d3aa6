/*
 * Shows a dialog explaining the overlay permission as soon as the activity is created, then hands
 * off to OverlayPermissionHelper. Tapping OK dismisses the dialog; the dismiss listener waits 300
 * ms, requests the permission and finishes the activity, so the activity lives only as long as
 * that exchange.
 */
package com.dravelor.recorder.floatmenu

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.dravelor.recorder.R
import com.dravelor.recorder.utils.OverlayPermissionHelper
import com.dravelor.recorder.utils.ScreenUtils

class RequestDrawOverlayPermissionActivity : Activity(), DialogInterface.OnDismissListener,
    View.OnClickListener {

    private lateinit var permissionDialog: Dialog
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT < 26) { //android 8.0
            // The value 1 is the portrait orientation constant, set only below API 26.
            this.requestedOrientation = 1 //Disable to rotate screen
        }
        showPermissionDialog()
    }

    /**
     * Hiển thị dialog yêu cầu người dùng cấp quyền SYSTEM_ALERT_WINDOW
     */
    private fun showPermissionDialog() {
        val inflater: LayoutInflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.draw_overlay_permission_dialog, null)
        permissionDialog = Dialog(this, R.style.DrawOverlayPermission_dialog)
        permissionDialog.setContentView(view)
        // Any dismissal, including a back-press cancel, reaches onDismiss and so still triggers
        // the permission request.
        permissionDialog.setOnDismissListener(this)
        val ok = view.findViewById<View>(R.id.dialog_ok)
        ok!!.setOnClickListener(this)
        val window: Window = permissionDialog.getWindow()!!
        val layoutParams: WindowManager.LayoutParams = window.getAttributes()
        // For example, a 1080 px wide screen gives a 864 px dialog.
        layoutParams.width = (0.8f * ScreenUtils.getScreenWidth(this)).toInt()
        window.setAttributes(layoutParams)
        if (!isFinishing) {
            permissionDialog.show()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The request runs from the handler rather than directly inside the dismiss callback.
        handler.postDelayed(Runnable {
            OverlayPermissionHelper.requestOverlayPermission(this)
            if (!isFinishing) {
                finish()
            }
        }, 300)
    }

    override fun onClick(v: View) {
        if (!isFinishing) {
            permissionDialog.dismiss()
        }
    }
}
