/*
 * Hosts the resume material fragment for a fixed countdown and then closes itself. ResumeMaterial
 * launches it through start. onCreate reads the countdown length from the resume material and adds
 * the fragment from the resume fragment provider, if there is one. The timer runs only while the
 * Activity is resumed: onResume starts it, onPause disposes it, and its completion calls finish.
 */
package com.dorvitec.business.func.material.resume

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dorvitec.business.R
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.func.material.MaterialManagerImpl
import com.dorvitec.business.wwkk

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * [业务能力]无逻辑启动的 Activity , 在 Resume 场景中使用，倒计时结束后自动关闭
 *
 */
class WKBaseResumePreActivity : WKBaseActivity() {
    companion object {

        fun start(context: Context) {
            val intent = Intent(context, WKBaseResumePreActivity::class.java)
            // NEW_TASK is needed because start is called with the application context, which has
            // no Activity task to launch into.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private var mDisposed: Disposable? = null
    private var mDownTimes = 0L
    private var mCurrentDownTimes = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wkbase_activity_resume_prepage)
        mDownTimes = wwkk.material().resume().countDownMillis
        mCurrentDownTimes = mDownTimes
        val fragment = (wwkk.material() as MaterialManagerImpl).resumeFragmentProvider.getFragment()
        if (fragment != null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_container, fragment).commit()
        }

    }

    override fun onResume() {
        super.onResume()
        downTimes()
    }

    // 每 100ms 计时一次，每秒回调一次监听，计时结束后关闭页面
    private fun downTimes() {
        // Ticks every 100 ms until the take window of mCurrentDownTimes ms ends; with the default
        // 3000 ms, ticks 0, 10 and 20 reach the listener as 0, 1000 and 2000 ms. Completion
        // finishes the Activity, and errors are ignored.
        mDisposed = Observable.interval(100, TimeUnit.MILLISECONDS)
            .take(mCurrentDownTimes, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mCurrentDownTimes = mDownTimes - 100 * it
                if (wwkk.material().resume().countDownListener != null && it % 10 == 0L) {
                    val listener = wwkk.material().resume().countDownListener
                    listener!!.onCountDown(it * 100)
                }
            }, {
            }, {
                finish()
            })
    }

    override fun onPause() {
        super.onPause()
        // Disposing here keeps the page from finishing while it is paused; the next onResume
        // starts a new timer using mCurrentDownTimes as its window.
        mDisposed?.dispose()
        mDisposed = null
    }


}
