/*
 * Copies the device's contacts that have phone numbers into the contacts table and shows how many
 * are stored. If READ_CONTACTS is already granted, the sync button runs loadContacts directly.
 * Otherwise it requests the permission, and onRequestPermissionsResult runs loadContacts on a
 * grant or shows a dialog on a refusal. The count label is read from the table, so on each resume
 * it reflects the last sync.
 */
package com.pelvedor.swiftryde.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v4.app.ActivityCompat
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.PhoneContactModel
import com.pelvedor.swiftryde.utils.Utils
import kotlinx.android.synthetic.main.activity_sync_contacts.*

class SyncContactsActivity : BaseActivity() {

    // Request code checked in onRequestPermissionsResult; results with any other code are ignored.
    private val contactsPermission = 200

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync_contacts)
        setupToolbar()

        sync_btn.setOnClickListener {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), contactsPermission)
            } else {
                loadContacts()
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.sync_contacts_title)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == contactsPermission) {
            // An empty grantResults, as when the dialog is interrupted, counts as a refusal.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts()
            } else {
                Utils.infoDialog(this, "", getString(R.string.contacts_required), false, false)
            }
        }
    }

    // the phone's contacts into Room's phone_contacts, as InviteFamilyIntroActivity does
    private fun loadContacts() {
        val dao = AppDatabase.getDatabase(this).phoneContactsDao()
        // Clears the table first, so every sync fully replaces the old data and deleted contacts
        // do not linger.
        dao.deleteAll()
        val cr = contentResolver
        val cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                // HAS_PHONE_NUMBER is read as a string and parsed; contacts whose value is not
                // above 0 are skipped.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    val model = PhoneContactModel()
                    model.name = name
                    val cursorPhone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null)
                    // Each phone row overwrites model.number. A contact with three numbers is
                    // stored once, with whichever number the cursor returns last.
                    while (cursorPhone!!.moveToNext()) {
                        model.number = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1))
                    }
                    cursorPhone.close()
                    dao.insert(model)
                }
            }
            cursor.close()
        }
        // Checked after the loop, so it also covers a null cursor, which inserts nothing.
        if (dao.countContacts() == 0) {
            Utils.infoDialog(this, "", getString(R.string.contacts_not_found), false, false)
        }
        showCount()
    }

    // Reads the count from Room each time; both loadContacts and onResume call it.
    private fun showCount() {
        count_tv.text = getString(R.string.sync_contacts_count, AppDatabase.getDatabase(this).phoneContactsDao().countContacts())
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        showCount()
    }
}
