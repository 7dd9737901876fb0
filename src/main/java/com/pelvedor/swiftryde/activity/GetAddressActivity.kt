/*
 * Lets a rider pick a country, state and city from three linked spinners filled by server replies,
 * plus an optional referral code, then passes the chosen ids to GetNamesActivity. onCreate
 * requests the countries. Replies arrive over EventBus in onGetData, which rebuilds the matching
 * list with a prompt entry at index 0 and sets up that spinner again. Choosing a country requests
 * its states and resets the state and city spinners; choosing a state requests its cities. The
 * three lists are shared by the setup methods, the listeners and the Next handler, and events are
 * only received between onResume and onPause.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.db.AppDatabase
import com.pelvedor.swiftryde.models.CityModel
import com.pelvedor.swiftryde.models.CountryModel
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.StateModel
import com.pelvedor.swiftryde.utils.Utils

import kotlinx.android.synthetic.main.activity_get_address.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class GetAddressActivity : BaseActivity() {

    /**
     * Position i in each spinner maps straight to index i in its list, and index 0 is always the
     * prompt entry.
     */
    private var countries: ArrayList<CountryModel> = ArrayList()
    /**
     * Set by onGetData when a received country's name matches "Pakistan" ignoring case; otherwise
     * it keeps its default model.
     */
    var countryPakistan = CountryModel()
    private var states: ArrayList<StateModel> = ArrayList()
    private var cities: ArrayList<CityModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_address)
        // Click handlers are wired before the request, so Back works while the countries are
        // loading.
        init()
        loading_bar.visibility = View.VISIBLE
        // The reply comes back later through onGetData or onError, and both hide loading_bar.
        networkController.getCountries(sessionController.riderModel.secret_key, Utils.getAuthToken(this))
        // The spinners are built right away with prompt-only lists, so the screen shows before any
        // reply.
        setupCountySpinners()
        setupStateSpinners()
        setupCitySpinners()
    }

    private fun setupCountySpinners() {

        // On the first call the list is empty, so only the prompt is added; onGetData adds its own
        // prompt before calling this again.
        if (countries.isEmpty()) {
            val model = CountryModel()
            model.country_name = this.getString(R.string.country)
            countries.add(model)
        }
        val aa = object : ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                getCountries()) {
            // The prompt at position 0 can't be picked from the dropdown, though the spinner still
            // shows it as the starting selection.
            override fun isEnabled(position: Int): Boolean {
                if (position == 0) {
                    return false
                }
                return true
            }
        }
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        country_s.adapter = aa

        country_s.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the prompt and is ignored. For example, picking position 3 sends
                // countries[3].country_id to getStates.
                if (position > 0) {
                    loading_bar.visibility = View.VISIBLE
                    networkController.getStates(countries[country_s.selectedItemPosition].country_id.toString(), sessionController.riderModel.secret_key, Utils.getAuthToken(applicationContext))

                    // After clearing, the state and city spinners hold only their prompts until
                    // the states reply arrives, so no city from an earlier country stays
                    // selectable.
                    states.clear()
                    cities.clear()
                    setupStateSpinners()
                    setupCitySpinners()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        /** preselect and lock the country stored in the local database */
        val country = AppDatabase.getDatabase(this).countryDao().country
        // Names are compared ignoring case. A null stored country matches nothing, so no row is
        // selected and the spinner stays enabled. On a match, the selection change reaches the
        // listener above, which requests the states.
        for (i in countries.indices) {
            if (countries[i].country_name.equals(country?.name, true)) {
                country_s.setSelection(i)
                country_s.isEnabled = false
                break
            }
        }
    }

    private fun setupStateSpinners() {

        if (states.isEmpty()) {
            val model = StateModel()
            model.state_name = this.getString(R.string.state)
            states.add(model)
        }
        val aa = object : ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                getStates()) {
            override fun isEnabled(position: Int): Boolean {
                if (position == 0) {
                    return false
                }
                return true
            }
        }
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        state_s.adapter = aa

        if (state_s.selectedItemPosition > 0)
            networkController.getCities(states[state_s.selectedItemPosition].state_id.toString(), sessionController.riderModel.secret_key, Utils.getAuthToken(this))
        state_s.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position > 0) {
                    loading_bar.visibility = View.VISIBLE
                    networkController.getCities(states[state_s.selectedItemPosition].state_id.toString(), sessionController.riderModel.secret_key, Utils.getAuthToken(applicationContext))

                    setupCitySpinners()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

    }

    private fun setupCitySpinners() {

        if (cities.isEmpty()) {
            val model = CityModel()
            model.city_name = this.getString(R.string.city)
            cities.add(model)
        }
        // Built the same way as the country and state adapters, with the prompt row disabled.
        val aa = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getCities()) {
            override fun isEnabled(position: Int): Boolean {
                if (position == 0) {
                    return false
                }
                return true
            }
        }
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        city_s.adapter = aa

        // Choosing a city starts no request; the city is only read when Next is pressed.
        city_s.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    private fun init() {

        Utils.backButtonAnimationLtR(back_iv, this)

        next_iv.setOnClickListener {

            // Each id is read from the list at the spinner's selected position, so a spinner left
            // on its prompt yields the prompt model's id.
            val countryId = countries[country_s.selectedItemPosition].country_id.toString()
            val cityId = cities[city_s.selectedItemPosition].city_id.toString()
            val stateId = states[state_s.selectedItemPosition].state_id.toString()

            // An id of "0" from any of the three spinners shows the same required-fields dialog.
            // The order of the checks only decides which one is tested first.
            if (countryId.contentEquals("0")) {
                Utils.infoDialog(this, "", this.getString(R.string.all_fields_required), false, false)
            } else if (cityId.contentEquals("0")) {
                Utils.infoDialog(this, "", this.getString(R.string.all_fields_required), false, false)
            } else if (stateId.contentEquals("0")) {
                Utils.infoDialog(this, "", this.getString(R.string.all_fields_required), false, false)
            } else {
                // The values travel in a nested Bundle under "DATA". The referral code is passed
                // exactly as typed, even when empty.
                val i = Intent(this, GetNamesActivity::class.java)
                val bundle = Bundle()
                bundle.putString("country_id", countries[country_s.selectedItemPosition].country_id.toString())
                bundle.putString("country_name", countries[country_s.selectedItemPosition].country_name)
                bundle.putString("state_id", states[state_s.selectedItemPosition].state_id.toString())
                bundle.putString("city_id", cities[city_s.selectedItemPosition].city_id.toString())
                bundle.putString("parent_referral_code", code_et.text.toString())
                i.putExtra("DATA", bundle)
                startActivity(i)
            }

        }

        back_iv.setOnClickListener { onBackPressed() }

    }

    /**
     * Plays the reverse back-arrow animation and closes the screen without returning a result.
     */
    override fun onBackPressed() {
        back_iv.clearAnimation()
        Utils.backButtonAnimationRtL(back_iv, this)
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means replies posted while the screen is
        // paused are not delivered to it.
        AppController.mInstance.setCurrentActivity(this)
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onError(model: ErrorModel) {
        loading_bar.visibility = View.GONE
        Utils.infoDialog(this, "", model.message, false, false)
    }

    @Subscribe
    fun onGetData(jsonObject: JSONObject) {
        loading_bar.visibility = View.GONE

        if (jsonObject.has("countries")) {
            // Each branch clears its list and puts a fresh prompt first, so index 0 stays the
            // prompt after every reply.
            countries.clear()
            val model = CountryModel()
            model.country_name = getString(R.string.country)
            countries.add(model)
            val jsonArray = jsonObject.getJSONArray("countries")
            for (i in 0 until jsonArray.length()) {
                val item = CountryModel()
                item.country_id = jsonArray.getJSONObject(i).getInt("country_id")
                item.country_name = jsonArray.getJSONObject(i).getString("country_name")
                if (item.country_name.equals("Pakistan", true)) {
                    countryPakistan = item
                }
                countries.add(item)
            }

            // Rebuilding the country spinner also repeats the stored-country preselect and lock.
            setupCountySpinners()
        } else if (jsonObject.has("cities")) {
            cities.clear()
            val model = CityModel()
            model.city_name = getString(R.string.city)
            cities.add(model)
            val jsonArray = jsonObject.getJSONArray("cities")
            for (i in 0 until jsonArray.length()) {
                val item = CityModel()
                item.city_id = jsonArray.getJSONObject(i).getInt("city_id")
                item.city_name = jsonArray.getJSONObject(i).getString("city_name")
                cities.add(item)
            }

            // Replaces the city spinner's adapter with the new names; the state selection is left
            // as it is.
            setupCitySpinners()
        } else if (jsonObject.has("states")) {
            states.clear()
            val model = StateModel()
            model.state_name = getString(R.string.state)
            states.add(model)
            val jsonArray = jsonObject.getJSONArray("states")
            for (i in 0 until jsonArray.length()) {
                val item = StateModel()
                item.state_id = jsonArray.getJSONObject(i).getInt("state_id")
                item.state_name = jsonArray.getJSONObject(i).getString("state_name")
                states.add(item)
            }
            // Rebuilding the state spinner gives it a fresh adapter and attaches its listener
            // again, so the next state choice requests cities.
            setupStateSpinners()
        }

    }

    /**
     * Names keep list order, so adapter position i shows countries[i].
     */
    private fun getCountries(): ArrayList<String> {
        val array = ArrayList<String>()
        for (i in countries.indices) {
            array.add(countries[i].country_name)
        }
        return array
    }

    /**
     * Same mapping for cities: adapter position i shows cities[i].
     */
    private fun getCities(): ArrayList<String> {
        val array = ArrayList<String>()
        for (i in cities.indices) {
            array.add(cities[i].city_name)
        }
        return array
    }

    /**
     * Same mapping for states: adapter position i shows states[i].
     */
    private fun getStates(): ArrayList<String> {
        val array = ArrayList<String>()
        for (i in states.indices) {
            array.add(states[i].state_name)
        }
        return array
    }
}
