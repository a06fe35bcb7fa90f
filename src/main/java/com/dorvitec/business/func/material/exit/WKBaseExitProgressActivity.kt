/*
 * Shows a short transition screen while the exit interstitial is triggered. onCreate reads the
 * countdown length from ExitMaterial and adds the provider's fragment. onResume starts a 100 ms
 * tick timer and asks ExitMaterial to show its material once, and the timer's completion closes
 * the activity. onPause disposes the timer, and onDestroy clears the material's callbacks and
 * destroys the shown material when exit is enabled.
 */
package com.dorvitec.business.func.material.exit

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import com.gardavio.android.armada.impl.PostPgObserver
import com.dorvitec.business.R
import com.dorvitec.business.base.WKBaseActivity
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.wwkk
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 退出插屏引起的过渡页
 *
 */
class WKBaseExitProgressActivity : WKBaseActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, WKBaseExitProgressActivity::class.java)
            // Required because the given context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private var mDisposed: Disposable? = null
    private var mCurrentDownTimes = 0L
    private var mDownTimes = 0L
    private var mAdShown: Boolean = false

    private lateinit var mBlocker: PostPgObserver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locked to portrait on every SDK level except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.wkbase_activity_exit_progress)
        mDownTimes = wwkk.material().exit().countDownMillis
        // Holds the time left, which limits how long the next timer run lasts.
        mCurrentDownTimes = mDownTimes
        wwkk.material().exit().getExitFragment()?.also {
            supportFragmentManager.beginTransaction().add(R.id.fl_container, it).commit()
        }
        mBlocker = PostPgObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (wwkk.material().exit().isEnable){
            wwkk.material().exit().setCloseListener(null)
            wwkk.material().exit().showCallback = null
            wwkk.material().exit().destroyShownMaterial()
        }
    }

    override fun onResume() {
        super.onResume()
        downTimes()
        // Asks for the material only on the first resume, so returning to this screen does not
        // show it again.
        if (!mAdShown) {
            wwkk.material().exit().checkAndShowMaterial()
            mAdShown = true
        }
    }

    private fun downTimes() {
        mDisposed = Observable.interval(100, TimeUnit.MILLISECONDS)
            .take(mCurrentDownTimes, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Recomputed from the full length and the tick index; for example, with 1500 ms
                // and tick 4, it becomes 1500 - 400 = 1100.
                mCurrentDownTimes = mDownTimes - it * 100
            }, {
                it.printStackTrace()
            }, {
                // Completion means the time limit has run out, so the activity closes itself.
                finish()
            })
    }

    override fun onPause() {
        super.onPause()
        // Stopping the timer on pause keeps finish from firing while in the background; onResume
        // starts a new one.
        mDisposed?.dispose()
        mDisposed = null

    }

    override fun onBackPressed() {
        // Back presses are ignored while the blocker reports not backable.
        if (mBlocker.isBackable()) {
            super.onBackPressed()
        }
    }

}
