/*
 * Home screen that asks for permissions, loads session data and sends button taps to other
 * screens. onCreate inflates the view binding, gets the buoy controller and queues any missing
 * permission requests, which are sent to Android one at a time. It then reads settings, fetches
 * session names and observes the current session. The sonar, mapping and split buttons show
 * ResumeSessionDialog while the application's firstSonarStart flag is set. The dialog answers in
 * onResumeSessionDialogClose, which uses focusedView, the button tapped last, to start the chosen
 * screen.
 */
package com.torsarel.fsep.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.torsarel.fsep.R
import com.torsarel.fsep.databinding.ActivityMainBinding
import com.torsarel.fsep.dialogs.ResumeSessionDialog
import com.torsarel.fsep.map.live.MappingLiveActivity
import com.torsarel.fsep.persistence.SonarDataViewModel
import com.torsarel.fsep.persistence.session.Session
import com.torsarel.fsep.sessions.SessionListActivity
import com.torsarel.fsep.settings.Settings
import com.torsarel.fsep.settings.UserSettingsActivity
import com.torsarel.fsep.sonar.sonar_live.SonarAndCameraActivity
import com.torsarel.fsep.sonar.sonar_live.SonarLiveActivity
import com.torsarel.fsep.udp.buoy_control.BuoyControl
import com.torsarel.fsep.video.live_view.CameraLiveActivity

class MainActivity : FragmentActivity(), ResumeSessionDialog.ResumeSessionDialogListener  {

    /**
     * Set in onCreate and dereferenced with !!, so handlers that use it must not run before
     * onCreate.
     */
    var mSonarDataViewModel: SonarDataViewModel? = null
    /**
     * Titles handed to ResumeSessionDialog; both stay empty until the getSessionNames callback
     * fills them in.
     */
    var mResumeSessionTitle: String = ""
    var mCreateSessionTitle: String = ""

    /**
     * Used only for the WiFi checks that gate the camera and live display screens.
     */
    var buoy: BuoyControl? = null

    private var _binding: ActivityMainBinding? = null

    /**
     * Throws if read before onCreate assigns _binding.
     */
    private val binding get() = _binding!!

    /**
     * Every button handler stores its view here before showing the dialog, because
     * onResumeSessionDialogClose reads it with !!.
     */
    private var focusedView: View? = null
    /**
     * Only replaced when a non-null session arrives, so it keeps the last session after the label
     * is cleared.
     */
    private var mCurrentSession: Session? = null
    /**
     * True only while write-storage permission is known to be granted; checkPermissions and the
     * permission result both set it.
     */
    private var mHistoryButtonEnabled = false
    /**
     * Set when history is tapped without permission, so a later grant opens the history screen
     * without a second tap.
     */
    private var mHistoryStartWaiting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        buoy = BuoyControl.getInstance(applicationContext)
        checkPermissions()
        Settings.getInstance().readFile(this)
        mSonarDataViewModel = ViewModelProviders.of(this).get(SonarDataViewModel::class.java)
        // The callback also enables the sonar and mapping buttons, so they can only be pressed
        // once the dialog titles are known.
        mSonarDataViewModel!!.getSessionNames { sessionNames ->
            mResumeSessionTitle = sessionNames.resumeName
            mCreateSessionTitle = sessionNames.createName
            findViewById<View>(R.id.startSonarButton).isEnabled = true
            findViewById<View>(R.id.startMappingButton).isEnabled = true
        }
        // Bound to this activity's lifecycle, so the label updates only while the activity is
        // active.
        mSonarDataViewModel!!.currentSessionLive.observe(this) { session ->
            if (session != null) {
                mCurrentSession = session
                binding.txtSessionName.text = mCurrentSession!!.title
            } else {
                binding.txtSessionName.text = ""
            }
        }
    }

    fun OnlineHelpButtonPress(view: View) {
        val openURL = Intent(Intent.ACTION_VIEW)
        openURL.data = Uri.parse("https://www.product-help.example/echo")
        startActivity(openURL)
    }

    /**
     * Checks fine location, then coarse location, then storage, and queues each one that is
     * missing. For example, if all three are missing, the first is sent now and the other two wait
     * in mPermissionRequests.
     */
    private fun checkPermissions() {
        // Handle missing GPS permissions
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                MY_PERMISSIONS_REQUEST_FINE_LOCATION
            )
        }
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                MY_PERMISSIONS_REQUEST_COARSE_LOCATION
            )
        }

        // Check permissions to record sonar data
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Also clears the history flag from the current grant state, because this runs again
            // from startHistoryActivity.
            mHistoryButtonEnabled = false
            requestPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
            )
        } else {
            mHistoryButtonEnabled = true
        }
    }

    // Android refuses a permission request made while another is open, with an empty result:
    // each waits here until the one before it is answered.
    private val mPermissionRequests = ArrayDeque<Pair<String, Int>>()

    /**
     * The request is sent only when the queue held nothing before this add, so size is 1.
     * Otherwise onRequestPermissionsResult sends it after the earlier ones are answered.
     */
    private fun requestPermission(permission: String, requestCode: Int) {
        mPermissionRequests.addLast(Pair(permission, requestCode))
        if (mPermissionRequests.size == 1) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // The answered request is dropped first, so that firstOrNull then reads the next pending
        // one.
        mPermissionRequests.removeFirstOrNull()
        mPermissionRequests.firstOrNull()?.let { (permission, code) ->
            ActivityCompat.requestPermissions(this, arrayOf(permission), code)
        }
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_FINE_LOCATION, MY_PERMISSIONS_REQUEST_COARSE_LOCATION -> {
                // An empty result is treated the same as a denial.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(
                        this,
                        "Location permissions are necessary for mapping functionality",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            // Grant handling for storage: the flag is set, and a history tap that was waiting is
            // replayed with the real history button.
            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mHistoryButtonEnabled = true
                if (mHistoryStartWaiting) {
                    mHistoryStartWaiting = false
                    val buttonView = findViewById<View>(R.id.startHistoryButton)
                    startHistoryActivity(buttonView)
                }
            } else {
                mHistoryButtonEnabled = false
                Toast.makeText(
                    this,
                    "External Storage Permissions are necessary to save Sonar data",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Fades the button from full to 40% opacity over 800 ms and starts the activity at 400 ms,
     * halfway through the fade.
     */
    private fun fadeAndStartActivity(button: View, activity: Class<*>?) {
        val animation: Animation = AlphaAnimation(1.0f, 0.4f)
        animation.duration = 800

        // start animation
        button.startAnimation(animation)

        // start new activity partway through the animation
        val handler = Handler()
        handler.postDelayed({
            val launchActivity = Intent(this@MainActivity, activity)
            startActivity(launchActivity)
        }, 400)
    }

    /**
     * The camera screen skips the session dialog and needs only the WiFi check.
     */
    fun startCameraActivity(view: View) {
        focusedView = view
        if (buoy!!.checkWifiConnection(applicationContext)) {
            fadeAndStartActivity(view, CameraLiveActivity::class.java)
        } else {
            Toast.makeText(
                this,
                "WiFi is not connected to an Echo Pro device",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun onMappingButtonPress(view: View) {
        focusedView = view
        val app = application as FishSpyApp
        // On the first start the choice comes back later through onResumeSessionDialogClose.
        // Otherwise the screen opens directly, still behind the WiFi check.
        if (app.firstSonarStart) {
            ResumeSessionDialog.display(
                this,
                this,
                MappingLiveActivity::class.java,
                mResumeSessionTitle,
                mCreateSessionTitle
            )
        } else {
            startLiveDisplayActivity(view, MappingLiveActivity::class.java, false)
        }
    }

    fun sonarButtonPress(view: View) {
        focusedView = view
        val app = application as FishSpyApp
        if (app.firstSonarStart) {
            ResumeSessionDialog.display(
                this,
                this,
                SonarLiveActivity::class.java,
                mResumeSessionTitle,
                mCreateSessionTitle
            )
        } else {
            startLiveDisplayActivity(view, SonarLiveActivity::class.java, false)
        }
    }

    /**
     * Both paths need WiFi. justStarted is true only when the dialog has just closed, so the
     * screen launches at once without the fade.
     */
    private fun startLiveDisplayActivity(
        buttonView: View,
        activityClass: Class<*>?,
        justStarted: Boolean
    ) {
        if (buoy!!.checkWifiConnection(applicationContext)) {
            if (justStarted) {
                val launchActivity = Intent(this, activityClass)
                startActivity(launchActivity)
            } else {
                fadeAndStartActivity(buttonView, activityClass)
            }
        } else {
            Toast.makeText(
                this,
                "WiFi is not connected to an Echo Pro device",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun startHistoryActivity(view: View) {
        focusedView = view
        // Without permission, the tap is remembered and the permission request is raised again.
        if (mHistoryButtonEnabled) {
            fadeAndStartActivity(view, SessionListActivity::class.java)
        } else {
            mHistoryStartWaiting = true
            Toast.makeText(
                this,
                "External Storage Permissions are necessary to save Sonar data",
                Toast.LENGTH_SHORT
            ).show()
            checkPermissions()
        }
    }

    fun startSplitSonarAndCamera(view: View) {
        focusedView = view
        // WiFi is checked before the dialog opens, and again inside startLiveDisplayActivity.
        if (buoy!!.checkWifiConnection(applicationContext)) {
            val app = application as FishSpyApp
            if (app.firstSonarStart) {
                ResumeSessionDialog.display(
                    this,
                    this,
                    SonarAndCameraActivity::class.java,
                    mResumeSessionTitle,
                    mCreateSessionTitle
                )
            } else {
                startLiveDisplayActivity(view, SonarAndCameraActivity::class.java, false)
            }
        } else {
            Toast.makeText(
                this,
                "WiFi is not connected to an Echo Pro device",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Launches the Settings Activity for viewing/changing of Application Settings
     */
    fun startSettingsActivity(view: View) {
        focusedView = view
        fadeAndStartActivity(view, UserSettingsActivity::class.java)
    }

    /**
     * A null or false createNewSession keeps the current session. True inserts a new Session,
     * which needs a non-null title.
     */
    override fun onResumeSessionDialogClose(
        activityClass: Class<*>?,
        createNewSession: Boolean?,
        createSessionTitle: String?
    ) {
        if (createNewSession == true) {
            mSonarDataViewModel!!.insertSessionAsCurrent(Session(createSessionTitle!!))
        }
        val app = application as FishSpyApp
        // Cleared so that later taps on the live display buttons skip the dialog for as long as
        // this application object lives.
        app.firstSonarStart = false
        // Reads the button stored by the handler that opened the dialog.
        startLiveDisplayActivity(focusedView!!, activityClass, true)
    }

    /**
     * The codes must differ so that onRequestPermissionsResult can route each result; fine and
     * coarse location share one branch.
     */
    companion object {
        // For Permissions Callbacks
        private const val MY_PERMISSIONS_REQUEST_FINE_LOCATION = 6583
        private const val MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 35310
        private const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 23542
    }
}
