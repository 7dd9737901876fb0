/*
 * Shows the rider's settings screen: a profile header, a list of saved Home and Work places, and
 * links to profile, privacy, saved places and sign-out. The header is first filled from the
 * session's rider model and later refreshed by EventBus events, which the activity receives only
 * between onResume and onPause. The saved-place list lives in one shared list that the adapter
 * reads, and the activity clears and refills it from the local database. Each resume rebuilds the
 * adapter and reloads the places. Results from the add-place screen and from image pickers come
 * back through onActivityResult, which writes places back to the database or updates the profile
 * image.
 */
package com.pelvedor.swiftryde.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.SettingsSavedPlacesAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.LogoutModel
import com.pelvedor.swiftryde.models.ProfileResponse
import com.pelvedor.swiftryde.models.SavedPlacesModel
import com.pelvedor.swiftryde.utils.Utils
import com.bumptech.glide.Glide
import java.io.File
import java.io.IOException
import kotlinx.android.synthetic.main.activity_settings.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SettingsActivity : BaseActivity() {
    /**
     * Type keys for the saved-place queries and rows: 0 selects Home entries and 1 selects Work
     * entries.
     */
    var TYPE_HOME = 0
        private set
    val TYPE_WORK = 1

    companion object {
        var REQUEST_CODE = 1
            private set
    }

    private lateinit var favoriteSavedPlacesAdapter: SettingsSavedPlacesAdapter
    private lateinit var mLinearManager: LinearLayoutManager
    /**
     * Request codes matched in onActivityResult to tell a camera result from a gallery result.
     */
    private val cameraImage = 1
    private val galleryImage = 2
    private val writePermission = 3
    /**
     * Holds a "file:"-prefixed path set by createImageFile; the camera branch strips the prefix
     * again to reach the file on disk.
     */
    private var mCurrentPhotoPath = ""
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced, and a notify call then shows the change.
     */
    private val itemsFavorites = ArrayList<SavedPlacesModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initViews()
        setupToolbar()
        // The header starts from the locally stored rider model; onGetData or onError overwrites
        // it later.
        Glide.with(this).load(sessionController.getRiderModel().image)
            .asBitmap().placeholder(R.drawable.profile_place_holder).into(profile_iv)
        name_tv.text =
            "${sessionController.getRiderModel().firstname} ${sessionController.getRiderModel().lastname}"
        email_tv.text = sessionController.getRiderModel().email
        number_tv.text = sessionController.getRiderModel().mobile
    }

    /**
     * Runs on every onResume, so each return to the screen builds a new adapter and reloads the
     * places from the database.
     */
    private fun setupFavRV() {
        favorites_saved_places_rv.setHasFixedSize(true)
        mLinearManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        favorites_saved_places_rv.layoutManager = mLinearManager
        favoriteSavedPlacesAdapter = SettingsSavedPlacesAdapter(
            this,
            itemsFavorites,
            object : SettingsSavedPlacesAdapter.ClickListener {

                override fun onDeleteClick(position: Int) {
                    // Mutates the list entry itself, so after the insert the adapter shows the
                    // emptied address without reloading. The name and type stay, so a Home row
                    // remains Home with a blank address.
                    val place = itemsFavorites[position]
                    place.address = ""
                    place.lat = 0.0
                    place.lng = 0.0
                    place.riderId = sessionController.getRiderModel().id!!
                    AppDatabase.getDatabase(this@SettingsActivity).savedPlacesDao().insert(place)
                    favoriteSavedPlacesAdapter.notifyDataSetChanged()

                }

                override fun onRootClick(position: Int) {
                    val intent = Intent(this@SettingsActivity, AddPlaceActivity::class.java)
                    intent.putExtra("DATA", itemsFavorites[position])
                    // The chosen place travels to AddPlaceActivity as the "DATA" extra.
                    startActivityForResult(intent, SavedPlacesActivity.REQUEST_CODE)
                }
            })
        favorites_saved_places_rv.adapter = favoriteSavedPlacesAdapter
        setFav()
    }

    private fun setFav() {
        itemsFavorites.clear()
        // Home rows are followed by Work rows, and that order is the display order. Both queries
        // are scoped to the current rider id.
        val favItems = AppDatabase.getDatabase(this).savedPlacesDao()
            .getSavedPlaces(TYPE_HOME, sessionController.getRiderModel().id!!) +
                AppDatabase.getDatabase(this).savedPlacesDao()
                    .getSavedPlaces(TYPE_WORK, sessionController.getRiderModel().id!!)
        // If neither query returns rows, the rider has no entries yet. Two blank placeholders are
        // seeded and read back, so a new rider sees a "home" and a "work" row with empty
        // addresses.
        if (favItems.isEmpty()) {
            saveRawFavItems()
            itemsFavorites.addAll(
                AppDatabase.getDatabase(this).savedPlacesDao()
                .getSavedPlaces(TYPE_HOME, sessionController.getRiderModel().id!!)
                    +
                    AppDatabase.getDatabase(this).savedPlacesDao()
                        .getSavedPlaces(TYPE_WORK, sessionController.getRiderModel().id!!)
            )
        } else {
            itemsFavorites.addAll(favItems)
        }
        favoriteSavedPlacesAdapter.notifyDataSetChanged()

    }

    /**
     * Inserts one Home and one Work row with empty addresses for the current rider. setFav calls
     * it only when both queries come back empty.
     */
    private fun saveRawFavItems() {
        var fav = SavedPlacesModel()
        fav.name = getString(R.string.home)
        fav.address = ""
        fav.type = TYPE_HOME
        fav.riderId = sessionController.getRiderModel().id!!
        AppDatabase.getDatabase(this).savedPlacesDao().insert(fav)
        fav = SavedPlacesModel()
        fav.name = getString(R.string.work)
        fav.address = ""
        fav.type = TYPE_WORK
        fav.riderId = sessionController.getRiderModel().id!!
        AppDatabase.getDatabase(this).savedPlacesDao().insert(fav)
    }


    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun initViews() {

        // The edit icon and the profile image both open ProfileActivity.
        edit_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@SettingsActivity, ProfileActivity::class.java)
                startActivity(intent)
            }
        })
        // Sign-out asks for confirmation first; the logout request is sent only from the dialog's
        // positive button.
        signout_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                askDialog()
            }
        })
        add_business_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

            }
        })
        privacy_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                startActivity(
                    Intent(
                        this@SettingsActivity,
                        PrivacySettingsActivity::class.java
                    )
                )
            }
        })
        more_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@SettingsActivity, SavedPlacesActivity::class.java)
                startActivity(intent)
            }
        })
        profile_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@SettingsActivity, ProfileActivity::class.java)
                startActivity(intent)
            }
        })


    }


    /**
     * Returns true for every item. Only the toolbar home/up item does anything, and it finishes
     * the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The name is the current time in milliseconds followed by "JPEG_Profile.jpg", placed
        // directly under the external storage root. Two calls in different milliseconds therefore
        // give different files.
        val storageDir = Environment.getExternalStorageDirectory()
        val image =
            File(storageDir.absolutePath + File.separator + System.currentTimeMillis() + "JPEG_Profile.jpg")
        mCurrentPhotoPath = "file:" + image.absolutePath
        return image
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and gallery results are handled only when the result is RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == cameraImage) {
                // Shows the captured photo from the saved path, then deletes the file from storage
                // if it is still there.
                val fileUri = Uri.parse(mCurrentPhotoPath)
                profile_iv.setImageURI(fileUri)
                val file = File(mCurrentPhotoPath.removePrefix("file:"))
                if (file.exists())
                    file.delete()

            } else if (requestCode == galleryImage) {
                // Looks up the picked image's file path through the MediaStore DATA column and
                // reads the first row of the cursor.
                val uri = data!!.data
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = this.contentResolver.query(uri, projection, null, null, null)
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex(projection[0])
                val picturePath = cursor.getString(columnIndex)
                cursor.close()
                val thumbNail = (BitmapFactory.decodeFile(picturePath))
                // Scales to the view's current pixel size without keeping the aspect ratio. A
                // 4000x3000 photo shown in a 200x200 view becomes 200x200, and filtering is off.
                val mutableBitmap =
                    Bitmap.createScaledBitmap(thumbNail, profile_iv.width, profile_iv.height, false)
                profile_iv.setImageBitmap(mutableBitmap)
            }

        }
        // Checked whatever the result code is, as long as an intent came back. The returned place
        // is tied to the current rider and stored, and the list is then reloaded.
        if (requestCode == AddPlaceNameActivity.REQUEST_CODE && data != null) {
            val place = data.getParcelableExtra<SavedPlacesModel>("DATA")
            place.riderId = sessionController.getRiderModel().id!!
            AppDatabase.getDatabase(applicationContext).savedPlacesDao().insert(place!!)
            setFav()
        }
    }

    /**
     * Registering with EventBus here and unregistering in onPause means profile events reach this
     * activity only while it is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        setupFavRV()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    public fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE
        Glide.with(this).load(sessionController.getRiderModel().image)
            .asBitmap().placeholder(R.drawable.profile_place_holder).into(profile_iv)
        name_tv.text =
            "${sessionController.getRiderModel().firstname} ${sessionController.getRiderModel().lastname}"
        email_tv.text = sessionController.getRiderModel().email
        number_tv.text = sessionController.getRiderModel().mobile
    }

    @Subscribe
    public fun onGetData(profileResponse: ProfileResponse) {
        loading_bar.visibility = View.GONE
        Glide.with(this).load(profileResponse.profileModel.image)
            .asBitmap().placeholder(R.drawable.profile_place_holder).into(profile_iv)
        name_tv.text =
            "${profileResponse.profileModel.firstname} ${profileResponse.profileModel.lastname}"
        email_tv.text = profileResponse.profileModel.email
        number_tv.text = profileResponse.profileModel.mobile
    }

    fun askDialog() {
        // The same listener serves both buttons, but only BUTTON_POSITIVE acts, so "No" simply
        // closes the dialog.
        val dialogClickListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    loading_bar.visibility = View.VISIBLE
                    val query = HashMap<String, String>()
                    // The logout request sends the rider id and this device's id as its two
                    // parameters. loading_bar is passed along to the network call after it is made
                    // visible.
                    query["user_id"] = sessionController.getRiderModel().id.toString()
                    query["device_id"] = Utils.getDeviceID(this@SettingsActivity)
                    networkController.initRequest(
                        applicationContext,
                        "logout",
                        1,
                        query,
                        LogoutModel::class.java,
                        true,
                        loading_bar,
                        true, false, true
                    )

                }
            }
        }
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Are you sure you want to sign out?")
            .setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show()
    }

}
