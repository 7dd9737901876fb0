/*
 * Shows the rider's family members, lets the rider delete a member or resend a pending invite, and
 * starts an invite flow that needs the contacts permission and an added card. Work starts from
 * onResume, the invite button and the row dialog, each calling networkController. The @Subscribe
 * handlers, told apart by payload type, hide the loading bar and act on each result. The handlers
 * only receive events between register in onResume and unregister in onPause. The items list and
 * the selectedItem index are shared between the row dialog and the handlers that later read them.
 */
package com.pelvedor.swiftryde.activity

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.FamilyAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.FamilyMemberModel
import com.pelvedor.swiftryde.models.FamilyMemberResponse
import com.pelvedor.swiftryde.models.PhoneContactModel
import com.pelvedor.swiftryde.utils.Constants
import com.pelvedor.swiftryde.utils.Utils
import kotlinx.android.synthetic.main.activity_invite_family_intro.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

class InviteFamilyIntroActivity : BaseActivity() {

    private lateinit var adapter: FamilyAdapter
    /**
     * Backs the adapter. onGetData(FamilyMemberResponse) replaces it with a new list object, so
     * the adapter must be given it again through setData.
     */
    private var items: ArrayList<FamilyMemberModel> = arrayListOf()
    /**
     * Index of the row last tapped. The JSONObject and JSONArray handlers read it later to find
     * the member, so it refers to whatever sits at that position when the result arrives.
     */
    private var selectedItem = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_family_intro)

        // The bar stays visible until the member list requested in onResume arrives or an error is
        // posted.
        loading_bar.visibility = View.VISIBLE
        logo.visibility = View.VISIBLE
        family_rv.visibility = View.GONE

        init()
        setupRV()

    }

    private fun setupRV() {
        family_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // A tap and a long press do the same thing: they remember the row and open the options
        // dialog.
        adapter = FamilyAdapter(this, object : FamilyAdapter.ClickListener {
            override fun onRootClick(position: Int) {
                selectedItem = position
                deleteOrCancel(items[position])
            }

            override fun onRootLongClick(position: Int) {
                selectedItem = position

                deleteOrCancel(items[position])
            }

        })
        adapter.setData(items)
        family_rv.adapter = adapter
    }

    private fun init() {
        invite_btn.setOnClickListener {
            // When the permission is already granted, this goes straight to the card check.
            // Otherwise the permission result callback makes that check.
            checkSelfPermission()
        }
        back_iv.setOnClickListener {
            onBackPressed()
        }
    }

    private fun checkSelfPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            val permission = arrayListOf(Manifest.permission.READ_CONTACTS)
            // Request code 200 is the value matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permission.toTypedArray(),
                    200)
        } else {
            loading_bar.visibility = View.VISIBLE
            // The reply is handled by onGetData(Array<String>). It opens the contacts screen or
            // the payment screen.
            networkController.isCardAdded(sessionController.getRiderModel().id.toString(),
                    sessionController.getRiderModel().secret_key,
                    Utils.getAuthToken(this))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            200 -> {
                // Each permission in the result is checked on its own. Only READ_CONTACTS is
                // requested, so there is normally one pass: a denial shows a dialog, and a grant
                // starts the card check.
                for (i in permissions.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Utils.infoDialog(this, "", getString(R.string.contacts_required), false, false)
                    } else {
                        loading_bar.visibility = View.VISIBLE
                        networkController.isCardAdded(sessionController.getRiderModel().id.toString(),
                                sessionController.getRiderModel().secret_key,
                                Utils.getAuthToken(this))
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the phone_contacts table from the device contacts, then opens InviteFamilyActivity
     * if anything was stored.
     */
    private fun loadContacts() {
        val dbInstance = AppDatabase.getDatabase(this)
        val dpoInstance = dbInstance.phoneContactsDao()
        val size = dpoInstance.countContacts()

        if (size > 0) {
            // Old rows are wiped so the table holds only the contacts read in this pass.
            dpoInstance.deleteAll()
        }
        val uri = ContactsContract.Contacts.CONTENT_URI
        val uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        val cr = contentResolver
        val cursor = cr.query(uri, null, null, null, null)

        if (cursor!!.count > 0 && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                val name = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME))
                // HAS_PHONE_NUMBER comes back as a numeric string. Contacts whose value is "0" are
                // skipped entirely.
                if (Integer.parseInt(cursor.getString(
                                cursor.getColumnIndex(
                                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    val phoneContactModel = PhoneContactModel()
                    phoneContactModel.name = name

                    val cursorPhone = cr.query(uriPhone, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            arrayOf(id), null)

                    // Each phone row overwrites number, so only the last row is kept. A contact
                    // with a mobile and a work number is stored once, with whichever row the
                    // cursor returns last.
                    while (cursorPhone!!.moveToNext()) {
                        val number = cursorPhone.getString(cursorPhone.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.DATA1))
                        phoneContactModel.number = number
                    }

                    phoneContactModel.isSelected = false
                    dpoInstance.insert(phoneContactModel)
                    cursorPhone.close()
                }
                cursor.moveToNext()
            }
            cursor.close()

            // The count is taken after the inserts. Navigation happens only if at least one
            // contact with a number was stored.
            if (dpoInstance.countContacts() > 0) {
                val intent = Intent(this, InviteFamilyActivity::class.java)
                // The extra carries the current family member list, not the contacts just stored.
                intent.putParcelableArrayListExtra("DATA", items)
                startActivity(intent)
            } else {
                Utils.infoDialog(this, "", getString(R.string.contacts_not_found), false, false)
            }
        } else {
            // An empty contacts cursor ends here with the same "not found" dialog.
            cursor.close()
            Utils.infoDialog(this, "", getString(R.string.contacts_not_found), false, false)
        }
    }

    override fun onBackPressed() {
        finish()
    }

    @Subscribe
    fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE
        Utils.infoDialog(this, "", model.message, false, false)
    }

    @Subscribe
    fun onGetData(data: Array<String>) {
        loading_bar.visibility = View.GONE
        // data[0] must be JSON holding an integer "is_added". A value of 1 leads to the contacts.
        // Any other value opens PaymentOptionsActivity with the INVITE flow ordinal.
        val json = JSONObject(data[0])
        if (json.getInt("is_added") == 1) {
            loadContacts()
        } else {
            val intent = Intent(this, PaymentOptionsActivity::class.java)
            intent.putExtra("FLOW", Constants.CARD_FLOW.INVITE.ordinal)
            startActivity(intent)
        }
    }

    @Subscribe
    fun onGetData(data: JSONObject) {
        loading_bar.visibility = View.GONE

        // Only a reply holding "message" triggers the SMS. Its sms_text goes to the member at
        // selectedItem, wrapped in a one-item list.
        if (data.has("message")) {
            val selectedItems = arrayListOf<FamilyMemberModel>()
            selectedItems.add(items[selectedItem])
            sendSms(data.getString("sms_text"), selectedItems)
        }
    }

    @Subscribe
    fun onGetData(response: FamilyMemberResponse) {
        loading_bar.visibility = View.GONE
        // The response list becomes the shared list. A size of 0 shows the logo instead of the
        // list.
        items = response.members
        adapter.setData(items)
        if (items.size == 0) {
            logo.visibility = View.VISIBLE
            family_rv.visibility = View.GONE
        } else {
            logo.visibility = View.GONE
            family_rv.visibility = View.VISIBLE
        }
    }

    @Subscribe
    fun onGetData(response: JSONArray) {
        loading_bar.visibility = View.GONE
        // The first array element supplies the message shown to the rider.
        Utils.infoDialog(this, "",
                response.getJSONObject(0).getString("message"), false, false)
        // Drops the member at selectedItem. remove works by equality, so it removes the first
        // element equal to that one.
        items.remove(items[selectedItem])
        adapter.notifyDataSetChanged()
        if (items.size > 0) {
            family_rv.visibility = View.VISIBLE
            logo.visibility = View.GONE
        } else {
            family_rv.visibility = View.GONE
            logo.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        // The list is emptied before the fetch so that the response fully replaces it.
        items.clear()
        networkController.getFamilyMembers(sessionController.getRiderModel().id.toString(),
                sessionController.getRiderModel().secret_key, Utils.getAuthToken(this))
        // Registration is paired with unregister in onPause.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * options is the full label set, used only for comparison. selectOptions is the set shown.
     * Matching on text keeps positions straight: with invite_status 1 the menu is [Delete,
     * Cancel], so position 1 is Cancel, which never equals options[1].
     */
    private fun deleteOrCancel(familyMemberModel: FamilyMemberModel) {
        val options = arrayOf<CharSequence>(getString(R.string.delete),
                getString(R.string.resend_invite),
                getString(R.string.cancel))
        // Resending is only offered while the invite is still pending
        val selectOptions =
                if (familyMemberModel.invite_status == 0) {
                    arrayOf<CharSequence>(getString(R.string.delete),
                            getString(R.string.resend_invite),
                            getString(R.string.cancel))
                } else {
                    arrayOf<CharSequence>(getString(R.string.delete),
                            getString(R.string.cancel))
                }
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.choose))
        builder.setItems(selectOptions, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, position: Int) {
                // Delete is always offered. Resend acts only for a member whose invite_status is
                // 0. Every other choice just closes the dialog.
                if (selectOptions[position] == options[0]) {
                    deleteMember(familyMemberModel)
                } else if (selectOptions[position] == options[1] && familyMemberModel.invite_status != null && familyMemberModel.invite_status == 0) {
                    resendInvite(familyMemberModel)
                } else {
                    di.dismiss()
                }
            }
        })
        builder.show()
    }

    private fun deleteMember(familyMemberModel: FamilyMemberModel) {
        loading_bar.visibility = View.VISIBLE
        // The member is identified to removeFamilyMember by phone number. The JSONArray handler
        // then drops the row at selectedItem.
        networkController.removeFamilyMember(sessionController.getRiderModel().id.toString(),
                sessionController.getRiderModel().secret_key, familyMemberModel.member_phone_no,
                Utils.getAuthToken(this))
    }

    private fun resendInvite(familyMemberModel: FamilyMemberModel) {
        // Builds a one-element array with the member's name and phone number, the same shape
        // addFamilyMember takes for new invites.
        val membersArray = JSONArray()
        val memberJSON = JSONObject()
        memberJSON.put("member_name", familyMemberModel.member_name)
        memberJSON.put("member_phone_no", familyMemberModel.member_phone_no)
        membersArray.put(0, memberJSON)
        loading_bar.visibility = View.VISIBLE
        networkController.addFamilyMember(sessionController.getRiderModel().id.toString(),
                sessionController.getRiderModel().secret_key, membersArray,
                Utils.getAuthToken(this))
    }

    private fun sendSms(message: String, selectedItems: ArrayList<FamilyMemberModel>) {
        var number = ""
        // Joins the numbers with commas and no trailing comma. For example, "111" and "222" become
        // "111,222", giving "smsto:111,222". Here only one member is ever passed.
        for (j in 0 until selectedItems.size) {
            number += selectedItems[j].member_phone_no
            if (j != selectedItems.size - 1) {
                number += ","
            }
        }
        // ACTION_SENDTO opens a messaging app with the body filled in. The rider still has to send
        // the message.
        val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number"))
        smsIntent.putExtra("sms_body", message)
        startActivity(smsIntent)
    }
}
