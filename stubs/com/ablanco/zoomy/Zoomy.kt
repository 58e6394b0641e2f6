/*
 * Stand-in for Zoomy (com.ablanco.zoomy), which is not served: a pinch zooms the target while
 * the fingers are down, and a double tap calls the listener.
 */
package com.ablanco.zoomy

import android.annotation.SuppressLint
import android.app.Activity
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Scales the target view itself between 1x and 5x while fingers are down and snaps it back on
 * release or cancel, whereas Zoomy draws a zoomed copy above the activity's content.
 */
object Zoomy {
    private const val MAX_SCALE = 5f

    class Builder(private val activity: Activity) {
        private var onDoubleTap: (View) -> Unit = {}
        private var target: View? = null

        fun doubleTapListener(listener: (View) -> Unit) = apply { onDoubleTap = listener }
        fun target(view: View) = apply { target = view }

        @SuppressLint("ClickableViewAccessibility")
        fun register() {
            val view = target ?: return
            val pinch = ScaleGestureDetector(activity, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val scale = (view.scaleX * detector.scaleFactor).coerceIn(1f, MAX_SCALE)
                    view.scaleX = scale
                    view.scaleY = scale
                    return true
                }
            })
            val taps = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    onDoubleTap(view)
                    return true
                }
            })
            view.setOnTouchListener { _, event ->
                pinch.onTouchEvent(event)
                taps.onTouchEvent(event)
                if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                    reset(view)
                }
                true
            }
        }
    }

    fun unregister(view: View) {
        view.setOnTouchListener(null)
        reset(view)
    }

    private fun reset(view: View) {
        view.scaleX = 1f
        view.scaleY = 1f
    }
}
