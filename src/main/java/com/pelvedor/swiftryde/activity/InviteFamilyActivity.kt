/*
 * Lets the rider choose phone contacts from the local database, register them on the server as
 * family members, and then open an SMS composer addressed to them. init builds the contact list
 * and its adapter, and a tap toggles a contact unless its number matches an existing member from
 * the intent. The invite button checks the selection and expands a bottom sheet, whose accept
 * button posts the selection through networkController. Replies arrive over EventBus in onGetData
 * or onError, and only while the activity sits between onResume and onPause. selectedContacts is
 * shared by the tap handler, the invite button, the JSON builder and the SMS sender.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.ContactsAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.FamilyMemberModel
import com.pelvedor.swiftryde.models.PhoneContactModel
import com.pelvedor.swiftryde.utils.Utils

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

class InviteFamilyActivity : BaseActivity() {
    private var items: ArrayList<FamilyMemberModel> = arrayListOf()
    private lateinit var mBottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    private lateinit var selectedContacts: ArrayList<PhoneContactModel>
    lateinit var adapter: ContactsAdapter
    private lateinit var list: ArrayList<PhoneContactModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_family)


        // Existing family members passed in under "DATA"; if the extra is absent the empty list is
        // kept, so every contact can be toggled.
        items = intent.getParcelableArrayListExtra("DATA") ?: items

        init()
    }

    private fun setupBottomSheet() {
        val linearLayout = findViewById<LinearLayout>(R.id.bottom_terms_services)
        mBottomSheetBehavior = BottomSheetBehavior.from(linearLayout)
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        linearLayout.findViewById<Button>(R.id.decline).setOnClickListener {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }

        linearLayout.findViewById<Button>(R.id.accept).setOnClickListener {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            val riderModel = sessionController.riderModel
            findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
            // The request is built from selectedContacts as it stands at accept time, and the
            // loader stays visible until onGetData or onError hides it.
            networkController.addFamilyMember(riderModel.id.toString(), riderModel.secret_key, getSelectedArrayJSON(), Utils.getAuthToken(this))
        }
    }

    /**
     * Each selected contact becomes {"member_name", "member_phone_no"}, in selection order.
     */
    private fun getSelectedArrayJSON(): JSONArray {
        val jsonArray = JSONArray()
        for (i in 0 until selectedContacts.size) {
            val jsonObject = JSONObject()
            jsonObject.put("member_name", selectedContacts[i].name)
            jsonObject.put("member_phone_no", selectedContacts[i].number)
            jsonArray.put(jsonObject)
        }
        return jsonArray
    }

    private fun init() {
        setupBottomSheet()
        selectedContacts = ArrayList()
        findViewById<RecyclerView>(R.id.contacts_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.contacts_rv).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The same list instance is handed to the adapter, so isSelected flags set during taps can
        // be read back from list by the invite button.
        list = AppDatabase.getDatabase(this).phoneContactsDao().allContacts as ArrayList<PhoneContactModel>
        adapter = ContactsAdapter(this, list, object : ContactsAdapter.onItemClick {
            override fun onClick(position: Int, phoneContactModel: PhoneContactModel) {
                // Contacts that are already family members can't be toggled
                var isAdded = false
                for (item in items) {
                    // Both numbers have their spaces stripped, and a substring test is used. For
                    // example, contact "+1 555 0100" becomes "+15550100", which contains member
                    // "5550100", so the contact counts as already added.
                    if (adapter.list[position].number.replace(" ", "").trim().contains(item.member_phone_no.toString().replace(" ", "").trim())) {
                        isAdded = true
                        break
                    }
                }
                // With no existing members the loop never runs, so isAdded stays false and the tap
                // always toggles.
                if (!isAdded || items.size == 0) {
                    adapter.list[position].isSelected = !adapter.list[position].isSelected
                    if (list[position].isSelected)
                        selectedContacts.add(adapter.list[position])
                    else
                        selectedContacts.remove(adapter.list[position])

                    adapter.notifyDataSetChanged()
                }
            }
        })
        findViewById<RecyclerView>(R.id.contacts_rv).adapter = adapter

        findViewById<ImageView>(R.id.back_iv).setOnClickListener { onBackPressed() }

        findViewById<Button>(R.id.invite_friends_btn).setOnClickListener {

            // The selection is rebuilt from the isSelected flags in list, so those flags, not the
            // list gathered by taps, decide what gets invited.
            selectedContacts.clear()
            for (i in 0 until list.size) {
                if (list[i].isSelected)
                    selectedContacts.add(list[i])
            }
            // Between one and four contacts are accepted. Zero or five or more show a message
            // instead of the sheet.
            if (selectedContacts.size == 0)
                Utils.infoDialog(this, "", getString(R.string.select_contacts_msg), false, false)
            else if (selectedContacts.size > 4)
                Utils.infoDialog(this, "", getString(R.string.restrict_contacts_msg), false, false)
            else
                openBottomSheet()
        }

        findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Filtering runs on every keystroke. Returning false leaves the SearchView's
                // default handling in place.
                adapter.setFilter(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
    }

    private fun openBottomSheet() {
        // Acts as a toggle, so pressing invite while the sheet is expanded collapses it again.
        if (mBottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with registering in onResume, so a background activity receives
        // no network events.
        EventBus.getDefault().unregister(this)

    }

    override fun onResume() {
        super.onResume()
        // Records this screen as the app's current activity before events can arrive.
        AppController.mInstance.currentActivity = this
        EventBus.getDefault().register(this)

    }

    @Subscribe
    fun onError(model: ErrorModel) {
        // Hides the loader and shows the server's error message in a dialog.
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
        Utils.infoDialog(this, "", model.message, false, false)
    }

    @Subscribe
    fun onGetData(jsonObject: JSONObject) {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
        // A "message" key marks success, and the SMS body is taken from "sms_text".
        if (jsonObject.has("message")) {
            val smsText = jsonObject.getString("sms_text")
            sendSms(smsText, selectedContacts)
        }
    }

    private fun sendSms(message: String, selectedContacts: java.util.ArrayList<PhoneContactModel>) {
        var phoneNumbers = ""
        selectedContacts.forEach {
            phoneNumbers += it.number
            phoneNumbers += ","
        }
        // Drops the trailing comma, so "111,222," becomes "111,222".
        phoneNumbers = phoneNumbers.substring(0, phoneNumbers.length - 1)
        // An smsto: URI with comma-separated recipients, plus the sms_body extra, opens the
        // messaging app with recipients and text filled in.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phoneNumbers"))
        intent.putExtra("sms_body", message)
        startActivity(intent)
    }

}
