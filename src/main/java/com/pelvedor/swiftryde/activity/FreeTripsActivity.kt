/*
 * Shows the rider's referral code and lets them share it, copy it, or open a help page. onCreate
 * sets up the screen, shows a loading bar and requests the invite code through networkController.
 * The reply arrives later over EventBus, either as a JSONObject to onGetData or as an ErrorModel
 * to onError, and both hide the loading bar. Events reach this screen only between onResume and
 * onPause, while it is registered.
 */
package com.pelvedor.swiftryde.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.utils.Utils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class FreeTripsActivity : BaseActivity() {

    /**
     * Stays empty until a reply carries "invitation_help_url", so tapping the how link before then
     * passes this empty value to WebActivity.
     */
    private var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_trips)

        //init views and listeners
        init()
        // Shown before the request is sent and stays visible until onGetData or onError hides it.
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE

        //send request to get referral code
        val rider = sessionController.riderModel
        networkController.getInviteCode(
            rider.id.toString(),
            rider.secret,
            Utils.getAuthToken(this)
        )
    }

    private fun init() {
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { onBackPressed() }

        findViewById<Button>(R.id.invite_friends_btn).setOnClickListener {
            var shareMsg = "Use the following code to get free rides from " + getString(R.string.app_name)
            // Reads code_tv when the button is tapped, so before the reply arrives the message
            // holds whatever text the layout gives code_tv.
            shareMsg += "\nCode: " + findViewById<TextView>(R.id.code_tv).text
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg)
            sendIntent.type = "text/plain"
            startActivity(
                Intent.createChooser(
                    sendIntent,
                    resources.getText(R.string.share_your_code)
                )
            )
        }

        findViewById<TextView>(R.id.copy_tv).setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the text code_tv shows right now, the same text the share button would send.
            val clip = ClipData.newPlainText("code", findViewById<TextView>(R.id.code_tv).text)
            clipboard.primaryClip = clip
            Toast.makeText(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show()
        }

        findViewById<TextView>(R.id.how_tv).setOnClickListener {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("URL", url)
            startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // Closes the activity, and the back_iv arrow routes here too.
        finish()
    }

    @Subscribe
    fun onError(errorModel: ErrorModel) {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
        Utils.infoDialog(this, "", errorModel.message, false, false)
    }

    @Subscribe
    fun onGetData(resultObject: JSONObject) {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE

        //get message
        if (resultObject.has("message")) {
            Utils.infoDialog(this, "", resultObject.getString("message"), false, false)
        }

        //get referral code and display it in the textview
        if (resultObject.has("referral_code")) {
            findViewById<TextView>(R.id.code_tv).text = resultObject.getString("referral_code")
        }

        //store invitation help url, opened in the web view from the "how" link
        if (resultObject.has("invitation_help_url")) {
            url = resultObject.getString("invitation_help_url")
        }

        //get promotion info details and display it in the textview
        if (resultObject.has("promotional_message")) {
            findViewById<TextView>(R.id.message_tv).text =
                resultObject.getString("promotional_message")
        }
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        // Registered here and unregistered in onPause, so a reply posted while this screen is
        // paused is not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
}
