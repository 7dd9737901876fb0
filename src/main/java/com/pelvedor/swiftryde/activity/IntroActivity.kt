/*
 * Intro screen that signs a rider in with Facebook, Google or Twitter, then routes them by the
 * server's answer. Each provider callback stores the provider's user id and a type code in shared
 * fields, then calls networkController.riderLogin. The reply comes back as an EventBus event
 * (ErrorModel or SignInResponse). Those events reach this screen only between onResume and
 * onPause, because that is when it is registered. onActivityResult hands each provider's result
 * back to the matching SDK, and an existing saved login skips straight to WhereToActivity.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.TaskStackBuilder
import android.util.Log
import android.view.View
import android.widget.Toast

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.SignInResponse
import com.pelvedor.swiftryde.preferences.MyPreference
import com.pelvedor.swiftryde.utils.Utils
import com.bumptech.glide.Glide
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

import kotlinx.android.synthetic.main.activity_intro.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException


/**
 * Holds the login state that the provider callbacks, the event handlers and the MobileActivity
 * intents all share.
 */
class IntroActivity : BaseActivity() {
    lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Request code that googleClick starts the Google sign-in with; onActivityResult matches it to
     * tell Google's result apart from the other providers'.
     */
    val googleSignInRequestCode = 1
    private var callbackManager: CallbackManager? = null
    /**
     * Filled by a provider callback before riderLogin is called, and later sent as an extra to
     * MobileActivity; it stays empty if no provider login has succeeded, as on the temp_iv path.
     */
    private var social_network_id = ""
    /**
     * Type codes set by the callbacks here: "1" Facebook, "2" Google, "3" Twitter.
     */
    private var social_network_type = ""
    /**
     * Null until the Twitter icon is tapped; once set, onActivityResult sends every non-Google
     * result here instead of to callbackManager.
     */
    private var mTwitterAuthClient: TwitterAuthClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Starts WhereToActivity on a new task stack but does not return, so this screen is still
        // set up below.
        if (MyPreference(this).isLogin(this)) {
            TaskStackBuilder.create(this).addNextIntent(
                Intent(
                    this,
                    WhereToActivity::class.java
                )
            ).startActivities()
        }
        AppController.mInstance.setCurrentActivity(this)
        setContentView(R.layout.activity_intro)
        init()
    }

    private fun init() {
        // Resets logoutCount to zero each time the screen is created.
        logoutCount = 0
        setUpFacebookLogin()
        setGooglePlusLogin()


        facebook_iv.setOnClickListener {
            // The visible icon clicks the Facebook login button, so the callback registered in
            // setUpFacebookLogin handles the outcome.
            fb_login_btn.performClick()
        }


        twitter_iv.setOnClickListener {
            // Each tap builds a fresh TwitterAuthClient, replacing any earlier one.
            setupTwitter()

        }

        temp_iv.setOnClickListener {
            startActivityFromContent()
        }
    }

    private fun setupTwitter() {
        mTwitterAuthClient = TwitterAuthClient()

        mTwitterAuthClient!!.authorize(
            this, object : Callback<TwitterSession>() {
                override fun success(result: Result<TwitterSession>?) {
                    val userID = result?.data?.userId
                    val username = result?.data?.userName
                    val authToken = result?.data?.authToken

                    // userID is nullable through the safe calls, so a missing result or data turns
                    // into the string "null" here.
                    social_network_id = userID.toString()
                    social_network_type = "3"
                    loading_bar.visibility = View.VISIBLE
                    // The reply arrives asynchronously as an EventBus event, and onError or
                    // onGetData hides loading_bar again.
                    networkController.riderLogin(
                        "",
                        "",
                        social_network_id,
                        social_network_type, ""
                    )


                }

                override fun failure(exception: TwitterException?) {
                    loading_bar.visibility = View.GONE
                }
            })
    }

    private fun setUpFacebookLogin() {
        // Permissions must be set on the button before any login starts.
        fb_login_btn.setReadPermissions("email", "public_profile")
        // Created before registerCallback because the button needs it, and onActivityResult later
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create()
        fb_login_btn.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {

                    val token = loginResult.accessToken.token
                    val expire = loginResult.accessToken.expires.toString()
                    val userID = loginResult.accessToken.userId




                    // Only the Facebook user id is sent; the other riderLogin arguments are empty
                    // strings, as in the Google and Twitter paths.
                    social_network_id = userID
                    social_network_type = "1"
                    networkController.riderLogin(
                        "",
                        "",
                        social_network_id,
                        social_network_type, ""
                    )
                }

                override fun onCancel() {
                    Toast.makeText(
                        this@IntroActivity, getString(R.string.fb_login_cancel),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onError(exception: FacebookException) {
                    Log.e("Facebook Ex", exception.message)
                    Toast.makeText(
                        this@IntroActivity, getString(R.string.fb_login_ex),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }


    /**
     * Asks the Graph API for the current user's profile asynchronously, with the requested fields
     * chosen by the Bundle below.
     */
    private fun getFacebookData(loginResult: LoginResult) {
        val request = GraphRequest.newMeRequest(
            loginResult.accessToken
        ) { jsonObject, response ->
            if (response == null) {
                Toast.makeText(
                    this@IntroActivity, getString(R.string.fb_login_ex),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                try {
                    val firstName: String
                    val lastName: String
                    val email: String
                    val id: String
                    val imageUrl: String

                    // Each key is read only when present, so missing fields are skipped rather
                    // than thrown; any other JSON error is caught and logged below.
                    if (response.jsonObject.has("first_name"))
                        firstName = response.jsonObject.getString("first_name")
                    if (response.jsonObject.has("last_name"))
                        lastName = response.jsonObject.getString("last_name")
                    if (response.jsonObject.has("email"))
                        email = response.jsonObject.getString("email")
                    if (response.jsonObject.has("id")) {
                        id = response.jsonObject.getString("id")
                    }
                    if (response.jsonObject.has("picture")) {
                        val picture = response.jsonObject.getJSONObject("picture")
                        imageUrl = picture
                            .getJSONObject("data")
                            .getString("url")


                    }

                } catch (ex: JSONException) {
                    Log.e("Graph Ex", ex.message)
                }
            }
        }

        // The "fields" parameter decides which profile fields the me request returns.
        val param = Bundle()
        param.putString(
            "fields",
            "id,first_name,last_name,email,gender,birthday,link,cover,picture.vehicle_type_name(large)"
        )
        request.parameters = param
        request.executeAsync()
    }

    private fun setGooglePlusLogin() {
        // Default sign-in plus email; the client is built once in init and reused by googleClick.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    private fun googleClick() {
        val signInIntent = mGoogleSignInClient.getSignInIntent()
        startActivityForResult(signInIntent, googleSignInRequestCode)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Dispatch order matters: the Google code wins first, then Twitter if its client exists,
        // otherwise Facebook's callbackManager.
        if (requestCode == googleSignInRequestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            googleLoginResult(task)
        } else if (mTwitterAuthClient != null) {
            mTwitterAuthClient!!.onActivityResult(requestCode, resultCode, data)
        } else {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }

    }

    private fun googleLoginResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed; the catch below logs the status
            // code, and no login request is sent.
            val account = completedTask.getResult(ApiException::class.java)
            social_network_id = account?.id.toString()
            social_network_type = "2"
            networkController.riderLogin(
                "",
                "",
                social_network_id,
                social_network_type, ""
            )
            Log.e("account", account?.email)


        } catch (e: ApiException) {
            Log.e(
                "Google Ex", "signInResult:failed code=" + e.statusCode
            )
        }

    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so login events are delivered only while
        // the screen is in the foreground; the two calls must stay paired.
        EventBus.getDefault().register(this)

        val list = Utils.getCountryList(this)
        val db = AppDatabase.getDatabase(this)
        db.countryDao().country

        // Uses the second entry of the country list, so the list needs at least two items or this
        // throws. The entry is stored, and its dial code and flag are shown, with the placeholder
        // used while loading or on error.
        val country = list[1]
        db.countryDao().insert(country)
        code_tv.text = country.dial_code
        Glide.with(this).load(country.flag).asBitmap().placeholder(R.drawable.flag_placeholder)
            .error(R.drawable.flag_placeholder).into(flag_iv)

    }

    /**
     * Opens MobileActivity with the current social id and type, which are empty if no provider
     * login happened, and an empty number. A shared-element transition runs from trans_ll under
     * the transition_name string.
     */
    private fun startActivityFromContent() {
        val intent = Intent(this, MobileActivity::class.java);
        intent.putExtra("social_network_id", social_network_id);
        intent.putExtra("social_network_type", social_network_type);
        intent.putExtra("number", "");
        val sharedName = getString(R.string.transition_name)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this,
            findViewById(R.id.trans_ll),
            sharedName
        )
        ActivityCompat.startActivity(this, intent, options.toBundle())
    }

    @Subscribe
    fun onError(model: ErrorModel) {
        // Stops the spinner and shows the server's message in a dialog.
        loading_bar.visibility = View.GONE
        Utils.infoDialog(this, "", model.message, false, false)

    }

    @Subscribe
    fun onGetData(model: SignInResponse) {
        loading_bar.visibility = View.GONE


        // The token is saved before routing, whichever branch follows.
        MyPreference(this).saveString(getString(R.string.token), model.token)

        // is_registered 0 sends the rider to MobileActivity to register; 1 with a non-empty
        // verification code also goes there. Every other case, including a null is_registered,
        // stores the rider and continues to WhereToActivity.
        if (model.is_registered != null && model.is_registered == 0) {
            val intent = Intent(this, MobileActivity::class.java);
            intent.putExtra("social_network_id", social_network_id);
            intent.putExtra("social_network_type", social_network_type);
            startActivity(intent)

        } else if (model.is_registered != null && model.is_registered == 1 && !model.riderModel.mobile_verification_code.toString()
                .isEmpty()
        ) {

            val intent = Intent(this, MobileActivity::class.java);
            intent.putExtra("social_network_id", social_network_id);
            intent.putExtra("social_network_type", social_network_type);
            startActivity(intent)

        } else {
            // Insert-or-replace, so logging in again overwrites the stored rider record.
            AppDatabase.getDatabase(this).riderDao().insertOrReplaceUser(model.riderModel)
            sessionController.riderModel = model.riderModel
            MyPreference(this).saveIntegerLongPrefrence(
                getString(R.string.userId),
                model.riderModel.id!!
            )

            val languageDao = AppDatabase.getDatabase(this).languageDao()
            // Every language in the response is marked selected before it is stored.
            for (i in 0 until model.languages.size) {
                model.languages[i].selected = true
                languageDao.insert(model.languages[i])
            }

            startActivity(Intent(this, WhereToActivity::class.java))
        }


    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
}
