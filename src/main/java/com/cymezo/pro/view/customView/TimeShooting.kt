/*
 * Countdown that writes the remaining whole seconds onto a text view every second and notifies a
 * listener when it ends. It runs once CountDownTimer.start is called.
 */
package com.cymezo.pro.view.customView

import android.os.CountDownTimer
import android.widget.TextView

/**
 * 倒计时拍摄：按钮上显示剩余秒数，结束时回调 TimeFinishListener
 */
class TimeShooting(millisInFuture: Long, private val button: TextView) : CountDownTimer(millisInFuture, 1000) {

    interface TimeFinishListener {
        fun timeFinish()
    }

    private var timeFinishListener: TimeFinishListener? = null

    fun setTimeFinishListener(listener: TimeFinishListener) {
        timeFinishListener = listener
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 2999 ms left shows 2.
        button.text = (millisUntilFinished / 1000).toString()
    }

    override fun onFinish() {
        timeFinishListener?.timeFinish()
    }
}
