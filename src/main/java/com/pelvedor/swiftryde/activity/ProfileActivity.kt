/*
 * Shows and edits the signed-in rider's profile: on creation it requests the profile from the
 * server, and EventBus handlers fill the form, the language label and the local language table
 * from the reply. Saving sends the profile fields directly or, when a new picture was chosen,
 * first uploads the photo and sends the fields only after a JSONObject event arrives while
 * callUpdateService is set. The picture comes from the camera or the gallery after runtime
 * permissions are granted, and the language list comes from LanguageActivity; both return through
 * onActivityResult. The handlers receive events only between onResume and onPause, while the
 * activity is registered.
 */
package com.pelvedor.swiftryde.activity

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.text.Html
import android.view.View
import android.widget.Toast

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.LanguageModel
import com.pelvedor.swiftryde.models.ProfileResponse
import com.pelvedor.swiftryde.models.SignInResponse
import com.pelvedor.swiftryde.utils.Utils
import com.bumptech.glide.Glide

import java.io.File

import kotlinx.android.synthetic.main.activity_profile.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class ProfileActivity : BaseActivity() {

    /**
     * Request codes for startActivityForResult and requestPermissions; onActivityResult tells the
     * results apart by comparing against these values, so they must stay distinct.
     */
    private val cameraImage = 1
    private val galleryImage = 2
    private val writePermission = 3
    private var url = ""
    /**
     * Local file path of the picked or captured picture; a non-empty value makes the save button
     * upload the photo before updating the profile.
     */
    private var avatarPath = ""
    /**
     * Languages returned by LanguageActivity; while empty, getLangs falls back to the languages
     * stored in the local database.
     */
    private var langs = ArrayList<LanguageModel>()
    private val languageCode = 100
    /**
     * Set only when a photo upload is started, so the JSONObject handler sends the profile update
     * only after such an upload.
     */
    private var callUpdateService = false
    /**
     * Holds the capture target with a "file:" prefix so Uri.parse gives a file URI; it is written
     * when the camera intent is built and read when the result returns.
     */
    private var mCurrentPhotoPath: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        val params = HashMap<String, String>()
        params["rider_id"] = sessionController.riderModel.id.toString()
        // Loads the profile as soon as the screen opens, keyed by the rider id from the session;
        // the reply arrives as a ProfileResponse event.
        networkController.initRequest(this, "profile", 1, params, ProfileResponse::class.java, true, loading_bar, true, false, true)
        init()
    }

    private fun init() {
        Utils.backButtonAnimationLtR(back_iv, this)
        phone_ll.setOnClickListener(ProfilePhoneRowClickListener);
        // Fields left blank are omitted from the request rather than sent as empty strings, so the
        // server receives only the values the rider typed.
        save_btn.setOnClickListener {
            if (avatarPath.isNotEmpty()) {
                callUpdateService = true
                val jsonObject = JSONObject()
                jsonObject.put("avatar", avatarPath)
                loading_bar.visibility = View.VISIBLE
                val riderModel = sessionController.riderModel
                // The profile fields are not sent here; they go out from onGetData(JSONObject)
                // once that event arrives.
                networkController.uploadPhoto("updatePhoto", riderModel.id.toString(), riderModel.secret_key, jsonObject, false, Utils.getAuthToken(this))
            } else {
                callUpdateService = false
                val params = HashMap<String, String>()
                params["rider_id"] = sessionController.riderModel.id.toString()
                if (first_name_et.text.toString().isNotEmpty())
                    params["firstname"] = first_name_et.text.toString()
                if (last_name_et.text.toString().isNotEmpty())
                    params["lastname"] = last_name_et.text.toString()
                if (email_et.text.toString().isNotEmpty())
                    params["email"] = email_et.text.toString()
                if (url.isNotEmpty())
                    params["image"] = url

                // Languages are always sent, as a comma-separated id list built by getLangs.
                params["languages"] = getLangs()
                if (password_et.text.toString().isNotEmpty())
                    params["password"] = password_et.text.toString()

                networkController.initRequest(this, "updateRiderProfile", 1, params, SignInResponse::class.java, true, loading_bar, true, false, true)
            }
        }

        profile_rl.setOnClickListener {
            checkSelfPermission()
        }

        pass_ll.setOnClickListener(ProfilePasswordRowClickListener);

        change_lang_iv.setOnClickListener {
            startActivityForResult(Intent(this, LanguageActivity::class.java), languageCode)
        }

        // Pull-to-refresh repeats the profile request from onCreate; every response and error
        // handler clears isRefreshing.
        swipe_layout.setOnRefreshListener {
            val params = HashMap<String, String>()
            params["rider_id"] = sessionController.riderModel.id.toString()
            networkController.initRequest(this, "profile", 1, params, ProfileResponse::class.java, true, loading_bar, true, false, true)
        }

        back_iv.setOnClickListener {
            onBackPressed()
        }

        // Shows the image cached in the session until the profile response supplies a fresh one.
        if (sessionController.riderModel.image != "")
            Glide.with(this).load(sessionController.riderModel.image).asBitmap().placeholder(R.drawable.profile_place_holder).into(profile_iv)
    }


    /**
     * Both storage and camera permissions are needed before the dialog opens; if either is
     * missing, both are requested and onRequestPermissionsResult opens the dialog once all of them
     * are granted.
     */
    private fun checkSelfPermission() {
        if (ContextCompat.checkSelfPermission(this@ProfileActivity,
                        WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this@ProfileActivity,
                        CAMERA) != PackageManager.PERMISSION_GRANTED) {
            val permissionString = arrayOf(WRITE_EXTERNAL_STORAGE, CAMERA)
            ActivityCompat.requestPermissions(this@ProfileActivity, permissionString, writePermission)
        } else
            showImageDialog()

    }

    private fun showImageDialog() {

        val items: Array<CharSequence> = arrayOf(this.getString(R.string.take_photo), this.getString(R.string.choose_from_gallery), this.getString(R.string.cancel))

        val builder = AlertDialog.Builder(this)
        builder.setTitle(this.getString(R.string.add_photo))
        // The tapped entry is matched by comparing its text with the first two items; any other
        // choice, such as cancel, just closes the dialog.
        builder.setItems(items) { dialog, item ->
            when {
                items[item] == items[0] -> {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    if (Build.VERSION.SDK_INT < 24)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()))
                    else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(this,
                                        "com.pelvedor.swiftryde.provider",
                                        createImageFile()))
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    startActivityForResult(intent, cameraImage)
                }

                items[item] == items[1] -> {
                    val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(pickIntent, galleryImage)
                }
                else -> {
                    dialog.dismiss()
                }
            }
        }
        builder.show()
    }

    /**
     * Names the file from the current time in milliseconds, for example "<millis>JPEG_Profile.jpg"
     * in the external storage root, so each capture gets a new file.
     */
    private fun createImageFile(): File {
        val directory = Environment.getExternalStorageDirectory()
        val file = File(directory.absolutePath + File.separator + System.currentTimeMillis() + "JPEG_Profile.jpg")
        mCurrentPhotoPath = "file:" + file.absolutePath
        return file
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            // The camera returns no data for EXTRA_OUTPUT captures, so the picture is read back
            // from the path saved by createImageFile, with the prefix removed for upload.
            if (requestCode == cameraImage) {
                val uri = Uri.parse(mCurrentPhotoPath)
                profile_iv.setImageURI(uri)
                avatarPath = mCurrentPhotoPath.removePrefix("file:")
            } else if (requestCode == galleryImage) {
                try {
                    // Get the Uri of the selected file
                    val uri = data!!.data
                    // Resolves the content URI to a file path through the media DATA column; a
                    // failed lookup or a missing path ends in the toast below.
                    val filePathColumn = arrayOf(MediaStore.Images.ImageColumns.DATA)
                    val cursor = contentResolver.query(uri, filePathColumn, null, null, null)
                    cursor.moveToFirst()
                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    avatarPath = cursor.getString(columnIndex)
                    cursor.close()
                    Glide.with(this).load(uri).asBitmap().into(profile_iv)
                } catch (e: Exception) {
                    Toast.makeText(this, "Picture path is not valid.\nPlease try again!", Toast.LENGTH_SHORT).show()
                }
            } else if (requestCode == languageCode) {
            // A non-empty result replaces the language label; an empty list leaves the current
            // label as it is.
            langs = data!!.getParcelableArrayListExtra("DATA")
            if (langs.isNotEmpty())
                setLang(langs)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        var permissionAllowed = true
        // Any denied permission keeps the dialog closed, and the rider must tap the picture again
        // to retry.
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                permissionAllowed = false
            }
        }

        if (permissionAllowed) {
            showImageDialog()
        }

    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        // Registration is paired with the unregister in onPause, so events posted while the screen
        // is paused are not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        // Drops pending requests made under the "profile" tag when leaving the screen.
        AppController.getInstance().cancelPendingRequests("profile")
    }


    /**
     * Builds HTML with each name in bold: for [A, B, C] index 0 gets ", ", index 1 (i + 1 == size
     * - 1) gets " and ", and the last gets nothing, giving "knows A, B and C". With two names the
     * first gets " and ". An empty list leaves only the "knows" prefix, and a null list is
     * skipped.
     */
    private fun setLang(langList: ArrayList<LanguageModel>?) {
        var text = this.getString(R.string.knows) + " "
        langList?.let {
            if (it.size == 1) {
                text += "<b>" + it[0].name + "</b>"
            } else {
                for ((i, item) in it.withIndex()) {
                    text += "<b>" + item.name + "</b>"
                    // "and" follows the second to last name, the last name gets no separator
                    if (i + 1 == it.size - 1) {
                        text += " ${this.getString(R.string.and)} "
                    } else if (i + 1 == it.size) {
                        text += ""
                    } else {
                        text += "<b>" + "," + "</b>" + " "
                    }
                }
            }
        }
        // The flag-taking fromHtml overload exists only from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            knows_tv.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        else
            knows_tv.text = Html.fromHtml(text)
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Any request error stops both progress indicators and shows the server message in a dialog.
     */
    @Subscribe
    fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE
        swipe_layout.isRefreshing = false
        Utils.infoDialog(this, "", model.message, false, true)
    }

    @Subscribe
    fun onGetData(profileResponse: ProfileResponse) {
        loading_bar.visibility = View.GONE
        swipe_layout.isRefreshing = false
        first_name_et.setText(profileResponse.profileModel.firstname)
        last_name_et.setText(profileResponse.profileModel.lastname)
        email_et.setText(profileResponse.profileModel.email)
        if (profileResponse.profileModel.image!!.isNotEmpty()) {
            Glide.with(this).load(profileResponse.profileModel.image).asBitmap().placeholder(R.drawable.profile_place_holder).into(profile_iv)
        }

        // Splits the stored mobile number into the country's dial code and the rest; for example a
        // number starting with "+1" whose country dial code is "+1" shows the flag, "+1" in
        // code_tv, and the remaining digits in mobile_tv.
        val country = Utils.findCountry(profileResponse.profileModel.mobile, this)
        Glide.with(this).load(country.flag).into(flag_iv)
        code_tv.text = country.dial_code
        val number = profileResponse.profileModel.mobile!!.removePrefix(country.dial_code)
        mobile_tv.text = number

        // Only the value 1 counts as verified; null or any other value shows the red "not
        // verified" text.
        if (profileResponse.profileModel.phone_verified != null && profileResponse.profileModel.phone_verified == 1) {
            verify_mobile_tv.text = this.getString(R.string.verified)
            verify_mobile_tv.setTextColor(resources.getColor(R.color.green_color))
        } else {
            verify_mobile_tv.text = this.getString(R.string.not_verified)
            verify_mobile_tv.setTextColor(resources.getColor(R.color.red_dark))
        }

        // Replaces the whole local language table with the server's list, marked as selected, so
        // later getLangs fallbacks send what the server last returned.
        val appDB = AppDatabase.getDatabase(this)
        val langDao = appDB.languageDao()
        langDao.deleteAll()
        for (i in profileResponse.languages.indices) {
            profileResponse.languages[i].selected = true
            langDao.insert(profileResponse.languages[i])
        }

        setLang(profileResponse.languages)
    }


    @Subscribe
    fun onGetData(signInResponse: SignInResponse) {
        loading_bar.visibility = View.GONE
        swipe_layout.isRefreshing = false
        val appDB = AppDatabase.getDatabase(this)
        appDB.riderDao().insertOrReplaceUser(signInResponse.riderModel)
        val langDao = appDB.languageDao()
        langDao.deleteAll()
        for (i in signInResponse.languages.indices) {
            signInResponse.languages[i].selected = true
            langDao.insert(signInResponse.languages[i])
        }

        setLang(signInResponse.languages)
        sessionController.riderModel = signInResponse.riderModel
        Utils.infoDialog(this, "", "Profile updated successfully", false, true)
    }

    @Subscribe
    fun onGetData(jsonObject: JSONObject) {
        if (callUpdateService) {
            val params = HashMap<String, String>()
            params["rider_id"] = sessionController.riderModel.id.toString()
            if (first_name_et.text.toString().isNotEmpty())
                params["firstname"] = first_name_et.text.toString()
            if (last_name_et.text.toString().isNotEmpty())
                params["lastname"] = last_name_et.text.toString()
            if (email_et.text.toString().isNotEmpty())
                params["email"] = email_et.text.toString()

            params["languages"] = getLangs()
            if (password_et.text.toString().isNotEmpty())
                params["password"] = password_et.text.toString()

            networkController.initRequest(this, "updateRiderProfile", 1, params, SignInResponse::class.java, true, loading_bar, true, false, true)

        }
    }

    /**
     * Joins language ids with commas and no trailing separator, for example ids 3 and 7 become
     * "3,7"; with no languages in either source it returns an empty string.
     */
    private fun getLangs(): String {
        var langIds = ""
        if (langs.isEmpty()) {
            val appDB = AppDatabase.getDatabase(this)
            val langDao = appDB.languageDao()
            val allLanguages = langDao.allLanguages
            for (i in allLanguages.indices) {
                langIds += "${allLanguages[i].id}"
                if (i < allLanguages.size - 1) {
                    langIds += ","
                }
            }
        } else {
            for (i in langs.indices) {
                langIds += "${langs[i].id}"
                if (i < langs.size - 1) {
                    langIds += ","
                }
            }
        }
        return langIds
    }

}
