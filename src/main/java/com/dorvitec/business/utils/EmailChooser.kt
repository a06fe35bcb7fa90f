/*
 * Lets the user send a feedback email to a fixed address through one of the installed apps that
 * resolve a particular intent. Construction queries the package manager once, keeps each match's
 * ApplicationInfo and builds a four-column bottom-sheet grid of them. show() then either toasts
 * that no app exists, sends straight away when exactly one matches, or opens the sheet. Both the
 * direct path and a tap in the grid end in sendEmail, which fills in version name and subject from
 * the host package, builds a body of device and app details, and starts the chosen app. Setter
 * values reach the message only if set before that send.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gold.miner.mania.StringFog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.safedk.android.utils.Logger
import com.dorvitec.business.R
import com.dorvitec.business.wwkk

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.Locale

class EmailChooser(private val mContext: Context, private val mEmail: String) {
    /**
     * Stays null unless set; sendEmail fills it from the host package's versionName when it is
     * still empty.
     */
    private var mVersionName: String? = null
    /**
     * sendEmail compares this to DEFAULT_SUBJECT by equality to decide whether to prefix the app
     * name, so a subject explicitly set to that same value is still prefixed.
     */
    private var mSubject: String = DEFAULT_SUBJECT
    private var mAdditionalInfo: String? = null
    /**
     * Assigned in init(), which the init block runs during construction, so show() and the adapter
     * always see it set.
     */
    private lateinit var mApplicationInfo: MutableList<ApplicationInfo>
    private var mBottomSheetDialog: BottomSheetDialog? = null

    init {
        init()
    }

    fun setVersionName(versionName: String) {
        this.mVersionName = versionName
    }

    fun setSubject(subject: String) {
        this.mSubject = subject
    }

    fun setAdditionalInfo(additionalInfo: String) {
        this.mAdditionalInfo = additionalInfo
    }

    private fun init() {
        val uri = Uri.parse(StringFog.decrypt(""))
        val intent = Intent(StringFog.decrypt(""), uri)
        val packageManager = mContext.packageManager
        // Each resolved activity adds its app's info, so an app with two matching activities
        // appears twice in the grid.
        val resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        mApplicationInfo = ArrayList()
        resolveInfoList.forEach {
            mApplicationInfo.add(it.activityInfo.applicationInfo)
        }

        // Inflated without a parent because the dialog attaches the view through setContentView.
        val root = LayoutInflater.from(mContext).inflate(R.layout.email_chooser_layout, null, false)
        val recyclerView = root.findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = GridLayoutManager(mContext, 4)
        recyclerView.adapter = AppAdapter(mContext, mApplicationInfo)
        mBottomSheetDialog = BottomSheetDialog(mContext).apply {
            setContentView(root)
        }
    }

    /**
     * The !! makes binding fail immediately if item_email_layout lacks either id.
     */
    class VH(internal var view: View) : RecyclerView.ViewHolder(view) {
        internal var mIcon: ImageView
        internal var mAppName: TextView

        init {
            mIcon = view.findViewById(R.id.icon)!!
            mAppName = view.findViewById(R.id.appName)!!
        }
    }

    private inner class AppAdapter(
        private val mContext: Context,
        private val mApplicationInfos: List<ApplicationInfo>
    ) : RecyclerView.Adapter<VH>() {

        private val mPackageManager: PackageManager = mContext.packageManager

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_email_layout, parent, false)
            return VH(itemView)
        }

        override fun getItemCount(): Int {
            return mApplicationInfos.size
        }

        override fun onBindViewHolder(vh: VH, position: Int) {
            vh.mIcon.setImageDrawable(mApplicationInfos[position].loadIcon(mPackageManager))
            vh.mAppName.text = mApplicationInfos[position].loadLabel(mPackageManager)
            // adapterPosition is read at click time rather than the bound position, so the package
            // matches the row the user actually tapped.
            vh.view.setOnClickListener {
                val packageName = mApplicationInfos[vh.adapterPosition].packageName
                sendEmail(mContext, packageName, mEmail)
                mBottomSheetDialog?.dismiss()
            }
        }

    }

    fun show() {
        // With no matching app, nothing is sent; the toast names the address so the user can write
        // manually.
        if (mApplicationInfo.size == 0) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.feedback_error) + " " + mEmail,
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // A single match skips the sheet, since there is nothing to choose.
        if (mApplicationInfo.size == 1) {
            val packageName = mApplicationInfo[0].packageName
            sendEmail(mContext, packageName, mEmail)
            return
        }
        // If the dialog cannot be shown, the first app is used so the email still goes out.
        try {
            mBottomSheetDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
            val packageName = mApplicationInfo[0].packageName
            sendEmail(mContext, packageName, mEmail)
        }
    }

    private fun sendEmail(context: Context, packageName: String, email: String) {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo?.let {
                // The host version name is used only when none was set and the package reports a
                // non-empty one.
                if (TextUtils.isEmpty(mVersionName) && TextUtils.isEmpty(
                        it.versionName
                    ).not()
                )
                    mVersionName = it.versionName
                // Once rewritten, the subject no longer equals the default, so later sends from
                // this instance keep the first prefixed value.
                if (DEFAULT_SUBJECT == mSubject) {
                    // A labelRes of 0 makes getString throw Resources.NotFoundException, caught
                    // below, leaving the subject unchanged.
                    val appName = context.getString(it.applicationInfo!!.labelRes)
                    if (appName.isNullOrEmpty().not()) {
                        mSubject =
                            String.format(StringFog.decrypt(""), appName, DEFAULT_SUBJECT)
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (notFoundException: Resources.NotFoundException) {
            notFoundException.printStackTrace()
        }

        // SUPPORTED_ABIS exists from API 21; older builds join the two legacy ABI fields.
        val supportedAbi =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) Arrays.toString(Build.SUPPORTED_ABIS)
            else Build.CPU_ABI + StringFog.decrypt("") + Build.CPU_ABI2

        // Each detail goes on its own line; a still-null mVersionName is appended as the text
        // "null".
        val deviceInfo =
            StringBuilder(StringFog.decrypt("")).append(wwkk.app().packageName)
                .append("\n").append(wwkk.token)
                .append("\n").append(StringFog.decrypt(""))
                .append(Build.MANUFACTURER).append("\n")
                .append(StringFog.decrypt("")).append(Build.MODEL)
                .append("\n").append(StringFog.decrypt("")).append(
                    Build.VERSION.RELEASE
                ).append("\n").append(StringFog.decrypt(""))
                .append(supportedAbi).append("\n")
                .append(StringFog.decrypt("")).append(
                    wwkk.channel().channel
                ).append("\n")
                .append(StringFog.decrypt("")).append(
                    mVersionName
                ).append(StringFog.decrypt("")).append(wwkk.ibc().targetAppBuildTime()).append(
                    "\n"
                )

        // Install and update times are added only when package info was found above.
        packageInfo?.let {
            val formatter = SimpleDateFormat(StringFog.decrypt(""), Locale.ENGLISH)
            deviceInfo.append(StringFog.decrypt("")).append(
                formatter.format(Date(it.firstInstallTime))
            ).append("\n")
                .append(StringFog.decrypt("")).append(
                    formatter.format(
                        Date(it.lastUpdateTime)
                    )
                ).append("\n")
        }

        // Caller-supplied text goes last, after all generated details.
        if (TextUtils.isEmpty(mAdditionalInfo).not()) {
            deviceInfo.append(mAdditionalInfo).append("\n")
        }

        val data = StringFog.decrypt("") + email
        val intent = Intent(StringFog.decrypt(""), Uri.parse(data))
        intent.type = StringFog.decrypt("")
        intent.putExtra(StringFog.decrypt(""), arrayOf(email))
        intent.putExtra(StringFog.decrypt(""), mSubject)
        intent.putExtra(StringFog.decrypt(""), deviceInfo.toString())
        // NEW_TASK lets startActivity work when the context is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Restricting the intent to this package sends it straight to the chosen app instead of
        // letting the system ask again.
        intent.`package` = packageName

        // A failure to start is only logged; the user sees no message.
        try {
            safedkStartActivity(context, intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private var DEFAULT_SUBJECT: String = StringFog.decrypt("")

        // Logs the call through SafeDK before starting the activity
        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent is a no-op, but the log line is written first regardless.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
