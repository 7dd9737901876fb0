/*
 * Collects the email, password, gender and spoken languages for registration and passes them on to
 * TermsActivity. onCreate shows a loading bar and requests the gender and language lists. The
 * result reaches the @Subscribe handlers, which run only while the activity is registered on the
 * default EventBus between onResume and onPause. onGetData fills the spinner and the language
 * list, pre-selecting entries already held in sessionController.registerModel, and each later
 * change is written back to that model. The next button checks the inputs and adds them to the
 * "DATA" bundle received from the previous screen.
 */
package com.pelvedor.swiftryde.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.LanguageListAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.Gender
import com.pelvedor.swiftryde.models.GenderLanguageResponse
import com.pelvedor.swiftryde.models.LanguageModel
import com.pelvedor.swiftryde.utils.Utils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class EmailPreferencesActivity : BaseActivity() {

    /**
     * Empty until onGetData fills it. The spinner's items are built from this list in the same
     * order, so spinner position i refers to genders[i].
     */
    private var genders = ArrayList<Gender>()
    private var languages = ArrayList<LanguageModel>()
    private lateinit var adapter: LanguageListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_preferences)
        init()
        val loadingBar = findViewById<RelativeLayout>(R.id.loading_bar)
        loadingBar.visibility = View.VISIBLE
        // The loading bar stays visible until onError or onGetData hides it.
        networkController.getGendersLanguages(Utils.getAuthToken(this))
    }

    private fun init() {
        Utils.backButtonAnimationLtR(findViewById(R.id.back_iv), this)

        // Pre-fills the email when this screen is reopened; handleInput saves it to the register
        // model when the user goes back.
        if (sessionController.registerModel.email != null && sessionController.registerModel.email.isNotEmpty()) {
            findViewById<TextInputEditText>(R.id.email_et).setText(sessionController.registerModel.email)
        }
        findViewById<ImageView>(R.id.next_iv).setOnClickListener {
            val email = findViewById<TextInputEditText>(R.id.email_et).text.toString().trim()
            val password = findViewById<TextInputEditText>(R.id.password_et).text.toString().trim()
            val confirmPassword = findViewById<TextInputEditText>(R.id.confirm_et).text.toString().trim()
            // The checks run in a fixed order: every field must be filled, then the email must be
            // valid, then the passwords must match. Only the first failing check is reported.
            // Passwords are compared after trimming, so surrounding spaces are ignored.
            if (email.isNotEmpty() && password.isNotEmpty() && confirmPassword.isNotEmpty()) {
                if (!Utils.isValidEmail(email)) {
                    Utils.infoDialog(this, "", getString(R.string.enter_valid_email), false, false)
                } else if (password != confirmPassword) {
                    Utils.infoDialog(this, "", getString(R.string.pass_not_match), false, false)
                } else {
                    val intent = Intent(this, TermsActivity::class.java)
                    // Adds to the bundle passed in from the previous screen, so earlier
                    // registration fields travel on to TermsActivity together with these ones.
                    val bundle = getIntent().getBundleExtra("DATA")
                    bundle.putString("email", email)
                    bundle.putString("password", password)
                    bundle.putString("language", "en")
                    // Sends the id of the chosen gender as a string, not its display name.
                    bundle.putString("gender", genders[findViewById<Spinner>(R.id.gender_s).selectedItemPosition].id.toString())
                    // Sends the ids of the selected languages, joined with commas. For example,
                    // selected ids 3 and 7 give "3,7".
                    bundle.putString("languages", this.join(this.selectedLangs, ","))
                    intent.putExtra("DATA", bundle)
                    this.startActivity(intent)
                }
            } else {
                Utils.infoDialog(this, "", getString(R.string.all_fields_required), false, false)
            }
        }
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Stores the typed email before finishing, so it reappears the next time this screen opens.
     */
    override fun onBackPressed() {
        handleInput()
        findViewById<ImageView>(R.id.back_iv).clearAnimation()
        Utils.backButtonAnimationRtL(findViewById(R.id.back_iv), this)
        finish()
    }

    /**
     * Unregistering here means events posted while the activity is in the background are not
     * delivered to it.
     */
    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        AppController.mInstance.setCurrentActivity(this)
        EventBus.getDefault().register(this)
        super.onResume()
    }

    @Subscribe
    fun onError(model: ErrorModel) {
        val loadingBar = findViewById<RelativeLayout>(R.id.loading_bar)
        loadingBar.visibility = View.GONE
        Utils.infoDialog(this, "", model.message, false, true)
    }

    @Subscribe
    fun onGetData(model: GenderLanguageResponse) {
        val loadingBar = findViewById<RelativeLayout>(R.id.loading_bar)
        loadingBar.visibility = View.GONE
        // Both lists are replaced, and the spinner and the list are then rebuilt from them.
        this.genders = model.genders
        this.languages = model.languages

        setupGenderSpinner()
        setupLanguageList()

        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
    }

    private fun setupLanguageList() {
        this.adapter = LanguageListAdapter(this, object : LanguageListAdapter.onItemClick {
            override fun itemClick(position: Int) {
                // registerModel.languages holds ids, so a tap removes the id if it is present and
                // adds it otherwise. isSelected is flipped on the same tap, which keeps the flag
                // and the model in step.
                val index = sessionController.registerModel.languages.indexOf(languages[position].id)
                if (index >= 0)
                    sessionController.registerModel.languages.removeAt(index)
                else
                    sessionController.registerModel.languages.add(languages[position].id)
                languages[position].isSelected = !languages[position].isSelected
                adapter.setData(languages)
            }

        })
        findViewById<RecyclerView>(R.id.language_rv).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.language_rv).adapter = this.adapter
        // Mark languages already stored in the register model as selected
        for (i in languages.indices) {
            for (j in sessionController.registerModel.languages.indices) {
                if (sessionController.registerModel.languages[j] == languages[i].id) {
                    languages[i].isSelected = true
                    break
                }
            }
        }
        // Flags set in the loop above show as selected in the list.
        this.adapter.setData(this.languages)
    }

    private fun setupGenderSpinner() {
        var adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getGenders())
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.gender_s).adapter = adapter
        findViewById<Spinner>(R.id.gender_s).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Writes each spinner selection to registerModel.genderId, so the choice is kept
                // when the user leaves and returns.
                sessionController.registerModel.genderId = this@EmailPreferencesActivity.genders[findViewById<Spinner>(R.id.gender_s).selectedItemPosition].id
            }

        }
        // Restores the gender saved earlier. If no id matches, setSelection is never called and
        // the spinner keeps its current position.
        for (i in this.genders.indices) {
            if (this.genders[i].id == sessionController.registerModel.genderId) {
                findViewById<Spinner>(R.id.gender_s).setSelection(i)
                break
            }
        }
    }

    private fun getGenders(): ArrayList<String> {
        var names = ArrayList<String>()
        for (i in this.genders.indices)
            names.add(this.genders[i].name)
        return names
    }

    /**
     * loopDelim is empty for the first item, so the delimiter appears only between ids. An empty
     * list returns "".
     */
    public fun join(list: ArrayList<LanguageModel>, delim: String): String {
        val sb = StringBuilder()
        var loopDelim = ""
        for (language in list) {
            sb.append(loopDelim)
            sb.append(language.id)
            loopDelim = delim
        }
        return sb.toString()
    }

    /**
     * Built again on each access from the isSelected flags, in the order of languages.
     */
    val selectedLangs: ArrayList<LanguageModel>
        get() {
            val selected = ArrayList<LanguageModel>()
            for (i in this.languages.indices) {
                if (languages[i].isSelected)
                    selected.add(languages[i])
            }
            return selected
        }

    private fun handleInput() {
        val model = sessionController.registerModel
        model.email = findViewById<TextInputEditText>(R.id.email_et).text.toString().trim()
    }
}
