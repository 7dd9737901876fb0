/*
 * Shows the rider's saved cards, a cash option and, when the launching intent asks for it, a
 * promotions list, and lets the rider pick, set as default or delete a payment method. Each action
 * shows the loading bar and calls networkController, and the replies come back as EventBus events
 * that are routed by parameter type. A CardResponse refills the card list and the cash tick, a
 * JSONObject triggers a fresh fetch, a JSONArray fills the promotions, and an ErrorModel reports
 * the failure. The activity is registered for events only between onResume and onPause, and it
 * fetches payment methods again on every resume.
 */
package com.pelvedor.swiftryde.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelvedor.swiftryde.AppController
import com.pelvedor.swiftryde.R
import com.pelvedor.swiftryde.adapter.PaymentOptionsAdapter
import com.pelvedor.swiftryde.adapter.PromotionsAdapter
import com.pelvedor.swiftryde.base.BaseActivity
import com.pelvedor.swiftryde.models.CardResponse
import com.pelvedor.swiftryde.models.ErrorModel
import com.pelvedor.swiftryde.models.PaymentMethodsModel
import com.pelvedor.swiftryde.models.PromotionModel
import com.pelvedor.swiftryde.utils.Constants
import com.pelvedor.swiftryde.utils.Utils
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

class PaymentActivity : BaseActivity() {
    private var showPromotion = false
    /**
     * The adapter is built on this same list object, so updates must go through clear and addAll
     * followed by a notify call, and the field must never be reassigned.
     */
    private var items = ArrayList<PaymentMethodsModel>()
    private var promotionItems = ArrayList<PromotionModel>()
    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter
    private lateinit var promotionsAdapter: PromotionsAdapter
    private lateinit var mLinearManager: LinearLayoutManager

    /**
     * This is a blank model until the first CardResponse arrives, so the cash click reads
     * payment_type from it before then.
     */
    private var cardModel = CardResponse()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payment)

        // This is read before the promotion rows are set up, because it decides whether they are
        // shown or hidden.
        showPromotion = intent.getBooleanExtra("showPromotion", false)
        if (showPromotion) {
            // showing promotions
            setupPromotions()
        } else {
            // hiding promotion item
            findViewById<TextView>(R.id.add_promo_tv).visibility = View.GONE
            findViewById<TextView>(R.id.promotion_count).visibility = View.GONE
            findViewById<TextView>(R.id.promotion_title_tv).visibility = View.GONE
        }
        setupPaymentsMethods()
        setupUI()
    }

    private fun setupUI() {
        findViewById<LinearLayout>(R.id.cash_ll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A payment_type of 0 means cash, which matches the tick shown in onGetData. Any
                // other value sends a switch to type "0" with an empty card id, and the reply
                // arrives as a JSONObject that triggers a refetch.
                if (cardModel.payment_type != 0) {
                    // send request to change payment type to cash
                    findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
                    networkController.setDefaultPaymentMethod(sessionController.riderModel.id.toString(), sessionController.riderModel.secret_key, "0", "", Utils.getAuthToken(this@PaymentActivity))
                } else {
                    Utils.infoDialog(this@PaymentActivity, "", "Cash is your payment method", false, false)
                }
            }
        })
        findViewById<TextView>(R.id.add_promo_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@PaymentActivity, AddPromoActivity::class.java)
                startActivity(intent)
            }
        })

        findViewById<ImageView>(R.id.back_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        if (intent.extras != null) {
            // Bundle.getInt returns 0 when FLOW is absent, so this test also matches a missing
            // extra if ARRIVING has ordinal 0. Unlike onClick, this path does not check hasExtra.
            if (intent.extras!!.getInt("FLOW") == Constants.CARD_FLOW.ARRIVING.ordinal) {
                findViewById<TextView>(R.id.add_promo_tv).visibility = View.GONE
            }
        }
    }

    private fun setupPaymentsMethods() {
        mLinearManager = LinearLayoutManager(this@PaymentActivity, LinearLayoutManager.VERTICAL, false)
        // A long press opens the set-default or delete menu for that card. A plain tap depends on
        // FLOW: in the ARRIVING flow it stores the card in the session and closes the screen, and
        // with FLOW set to another value it does nothing.
        paymentOptionsAdapter = PaymentOptionsAdapter(this@PaymentActivity, items, object : PaymentOptionsAdapter.onItemClick {
            override fun onClickLong(pos: Int) {
                deleteOrDefault(items[pos])
            }

            override fun onClick(pos: Int) {
                if (intent.extras != null) {
                    if (intent.hasExtra("FLOW")) {
                        if (intent.extras!!.getInt("FLOW") == Constants.CARD_FLOW.ARRIVING.ordinal) {
                            sessionController.paymentMethodsModel = items[pos]
                            finish()
                        }
                    } else {
                        // This runs when there are extras but no FLOW, and it falls back to
                        // showing the card number.
                        Utils.infoDialog(this@PaymentActivity, "", items[pos].card_no, false, false)
                    }
                } else {
                    Utils.infoDialog(this@PaymentActivity, "", items[pos].card_no, false, false)
                }
            }
        })
        findViewById<RecyclerView>(R.id.payment_rv).layoutManager = mLinearManager
        findViewById<RecyclerView>(R.id.payment_rv).adapter = paymentOptionsAdapter
    }

    /**
     * The promotions request is sent before promotionsAdapter is assigned. The JSONArray handler
     * needs that adapter, and the event can only be delivered after onResume registers, which
     * comes after onCreate.
     */
    private fun setupPromotions() {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
        networkController.getAvailedPromotions(sessionController.riderModel.id.toString(), sessionController.riderModel.secret_key, Utils.getAuthToken(this))
        findViewById<RecyclerView>(R.id.promotions_rv).setHasFixedSize(true)
        // Each RecyclerView gets its own LayoutManager instance. setupPaymentsMethods later
        // overwrites this field, so afterwards the field refers to the payments list's manager.
        mLinearManager = LinearLayoutManager(this@PaymentActivity, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.promotions_rv).layoutManager = mLinearManager
        findViewById<RecyclerView>(R.id.promotions_rv).addItemDecoration(DividerItemDecoration(this@PaymentActivity, DividerItemDecoration.VERTICAL))
        promotionsAdapter = PromotionsAdapter(this@PaymentActivity,promotionItems,object : PromotionsAdapter.onItemClick{
            override fun onClickLong(pos: Int) {

            }

            override fun onClick(pos: Int) {
            }
        })
        findViewById<RecyclerView>(R.id.promotions_rv).adapter = promotionsAdapter
    }

    @Subscribe
    fun onError(model: ErrorModel) {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
        // A code of 0 shows the server message. Any other code closes the screen only in the
        // ARRIVING flow, and otherwise only hides the loader.
        if (model.code == 0) {
            Utils.infoDialog(this@PaymentActivity, "", model.message, false, false)
        } else {
            if (intent.extras != null) {
                if (intent.extras!!.getInt("FLOW") == Constants.CARD_FLOW.ARRIVING.ordinal) {
                    finish()
                }
            }
        }
    }

    @Subscribe
    fun onGetData(model: CardResponse) {
        this.cardModel = model
        // checking default card
        for (i in 0..cardModel.cards.size - 1) {
            if (cardModel.cards[i].is_default != null && cardModel.cards[i].is_default!!.toInt() == 1) {
                sessionController.paymentMethodsModel = cardModel.cards[i]
                break
            }
        }
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
        items.clear()
        items.addAll(model.cards)
        paymentOptionsAdapter.notifyDataSetChanged()

        // payment_type must be non-null here. A value of 0 ticks cash, a value of 1 clears the
        // tick, and any other value leaves the tick as it was.
        if (model.payment_type!! == 0) {
            findViewById<ImageView>(R.id.checked_iv).visibility = View.VISIBLE
        } else if (model.payment_type!! == 1) {
            findViewById<ImageView>(R.id.checked_iv).visibility = View.GONE
        }
    }

    @Subscribe
    fun onGetData(jsonObject: JSONObject) {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
        getPaymentMethod()
    }

    @Subscribe
    fun onGetData(jsonArray: JSONArray) {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.GONE
        // With three elements, the text becomes the you_have string, then " 3 ", then the
        // promotion string.
        if (jsonArray.length()==0) {
            findViewById<TextView>(R.id.promotion_count).setText(getString(R.string.you_don_t_have_any_promotion_s_yet))
        } else {
            findViewById<TextView>(R.id.promotion_count).setText(getString(R.string.you_have) + " " + jsonArray.length() + " " + getString(R.string.promotion))
        }
        // The parsed promotions are appended without clearing, so every JSONArray event adds to
        // the existing rows.
        promotionItems.addAll(Gson().fromJson(jsonArray.toString(), Array<PromotionModel>::class.java))
        promotionsAdapter.notifyDataSetChanged()
    }

    /**
     * Set default and delete are both allowed only when is_default is 0. A default card can be
     * neither re-set nor deleted, and both attempts show an explanatory dialog instead.
     */
    private fun deleteOrDefault(paymentMethodsModel: PaymentMethodsModel) {
        val options = arrayOf<CharSequence>(
                getString(R.string.set_default),
                getString(R.string.delete),
                getString(R.string.cancel))

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.choose))
        // The tapped option is matched by its index into options, and cancel or any other index
        // just dismisses the dialog.
        builder.setItems(options) { dialog, item ->
            if (options[item] == options[0]) {
                if (paymentMethodsModel.is_default == 0) {
                    setDefaultCard(paymentMethodsModel)
                } else {
                    Utils.infoDialog(this@PaymentActivity, "", getString(R.string.this_card_is_already_your_default_card), false, false)
                }
            } else if (options[item] == options[1]) {
                if (paymentMethodsModel.is_default == 0) {
                    deleteCard(paymentMethodsModel)
                } else {
                    Utils.infoDialog(this@PaymentActivity, "", getString(R.string.you_can_not_delete_default_card), false, false)
                }
            } else {
                dialog.dismiss()
            }
        }
        builder.show()
    }

    private fun setDefaultCard(paymentMethodsModel: PaymentMethodsModel) {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
        // Payment type "1" together with a card id picks that card, whereas the cash path sends
        // "0" with an empty id.
        networkController.setDefaultPaymentMethod(sessionController.riderModel.id.toString(), sessionController.riderModel.secret_key, "1", paymentMethodsModel.card_id.toString(), Utils.getAuthToken(this))
    }

    private fun deleteCard(paymentMethodsModel: PaymentMethodsModel) {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
        // The argument order here differs from the other calls, with the card id placed before
        // secret_key.
        networkController.deleteRiderCreditCard(sessionController.riderModel.id.toString(), paymentMethodsModel.card_id.toString(), sessionController.riderModel.secret_key, Utils.getAuthToken(this))
    }

    override fun onResume() {
        super.onResume()
        AppController.mInstance.setCurrentActivity(this)
        // Registration is paired with the unregister in onPause. Registering the same subscriber
        // twice without unregistering makes EventBus throw.
        EventBus.getDefault().register(this)
        // Fetching on every resume refreshes the list after returning from AddPromoActivity or
        // from the background.
        getPaymentMethod()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    private fun getPaymentMethod() {
        findViewById<RelativeLayout>(R.id.loading_bar).visibility = View.VISIBLE
        networkController.getPaymentMethods(sessionController.riderModel.id.toString(), sessionController.riderModel.secret_key, Utils.getAuthToken(this@PaymentActivity))
    }
}
