/*
 * Drives the payment screens under Robolectric against a RiderBackend seeded for each test, and
 * checks both the views and the backend's rider record after each action. Each test signs in with
 * signedIn and builds every activity itself from the intent it takes off the previous activity's
 * started-activity queue. It uses StandIn.waitFor for views that fill in only after setup. The
 * tests cover making a card the default, deleting one and switching to cash, redeeming a promo
 * code and seeing it listed, and adding a card through the invite flow.
 */
package com.pelvedor.swiftryde;

import static com.pelvedor.swiftryde.TripsJobsTest.MOBILE;
import static com.pelvedor.swiftryde.TripsJobsTest.dialogText;
import static com.pelvedor.swiftryde.TripsJobsTest.fromDrawer;
import static com.pelvedor.swiftryde.TripsJobsTest.signedIn;
import static com.pelvedor.swiftryde.TripsJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvedor.swiftryde.activity.AddPromoActivity;
import com.pelvedor.swiftryde.activity.CardActivity;
import com.pelvedor.swiftryde.activity.InviteFamilyIntroActivity;
import com.pelvedor.swiftryde.activity.PaymentActivity;
import com.pelvedor.swiftryde.activity.PaymentOptionsActivity;
import com.pelvedor.swiftryde.models.RiderModel;
import com.pelvedor.swiftryde.utils.SessionController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.RiderBackend;

/** Jobs 20-22: payment methods (default, delete, promotions listed), a promo code, a card added. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    /**
     * SessionController is a singleton shared by every test in the run, so its rider and payment
     * methods are reset after each test. The rider gets a fresh RiderModel, not null, and the
     * payment methods are set to null.
     */
    @After
    public void signOut() {
        SessionController.getInstance().setRiderModel(new RiderModel());
        SessionController.getInstance().setPaymentMethodsModel(null);
    }

    /**
     * Order matters here: the delete at position 0 runs after the default has moved to the second
     * card. The card that remains is therefore the default, and the cash step then checks that its
     * tick clears.
     */
    @Test
    public void cardsAndCashDefaultAndDelete() {
        RiderBackend b = signedIn();
        b.seedCard(MOBILE, "4242424242424242", "Maya Patel");   // the first card is the default
        // Kept so that its id can be compared with the backend's defaultCardId once the default
        // changes.
        RiderBackend.Card master = b.seedCard(MOBILE, "5555555555554444", "Maya Patel");

        // fromDrawer(0) supplies the launching intent, and setup() takes the activity through
        // create, start and resume before the list is read.
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, fromDrawer(0)).setup().get();
        RecyclerView cards = payment.findViewById(R.id.payment_rv);
        // The wait covers both the item count and a bound holder at position 1.
        // findViewHolderForAdapterPosition returns null until a row is laid out, and the checks
        // that follow dereference that holder.
        assertTrue(StandIn.waitFor(() -> cards.getAdapter().getItemCount() == 2 && cards.findViewHolderForAdapterPosition(1) != null));
        // Only the last four digits are shown: 4242424242424242 appears as **** **** **** 4242.
        assertEquals("**** **** **** 4242", text(cards, 0, R.id.payment_tv));
        assertEquals("**** **** **** 4444", text(cards, 1, R.id.payment_tv));
        // A VISIBLE tick in a card row marks the default card; with two cards, only the first is
        // ticked.
        assertEquals(View.VISIBLE, tick(cards, 0));
        assertEquals(View.GONE, tick(cards, 1));
        assertEquals(View.GONE, payment.findViewById(R.id.checked_iv).getVisibility());   // cash not ticked

        // The long click opens an AlertDialog, and the next line picks an item from it by index.
        cards.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);               // Set default
        // The holder is looked up again inside the condition so the check reads the current row
        // rather than a holder from before the change.
        assertTrue(StandIn.waitFor(() -> cards.findViewHolderForAdapterPosition(1) != null && tick(cards, 1) == View.VISIBLE));
        assertEquals(View.GONE, tick(cards, 0));
        // The backend record shows that the change went past the view: defaultCardId now holds the
        // second card's id.
        assertEquals(master.id, b.rider(MOBILE).defaultCardId);

        cards.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);               // Delete
        // After position 0 is deleted, one row remains, and it is the second card moved up to
        // position 0.
        assertTrue(StandIn.waitFor(() -> cards.getAdapter().getItemCount() == 1 && cards.findViewHolderForAdapterPosition(0) != null));
        assertEquals("**** **** **** 4444", text(cards, 0, R.id.payment_tv));
        assertEquals(1, b.rider(MOBILE).cards.size());

        // Choosing cash must tick the cash row and clear the remaining card's tick, after which
        // the backend's paymentType reads 0.
        payment.findViewById(R.id.cash_ll).performClick();
        assertTrue(StandIn.waitFor(() -> payment.findViewById(R.id.checked_iv).getVisibility() == View.VISIBLE
                && cards.findViewHolderForAdapterPosition(0) != null && tick(cards, 0) == View.GONE));
        assertEquals(0, b.rider(MOBILE).paymentType);
    }

    /**
     * A rider with no promotions first sees the empty text. An invalid code is refused with a
     * dialog before a valid one is accepted, and a new PaymentActivity then lists exactly one
     * promotion.
     */
    @Test
    public void promoCodeAvailedAndListed() {
        RiderBackend b = signedIn();
        // The controller is kept so that this activity can be paused before AddPromoActivity is
        // built over it.
        ActivityController<PaymentActivity> first = Robolectric.buildActivity(PaymentActivity.class, fromDrawer(0)).setup();
        Activity payment = first.get();
        TextView count = payment.findViewById(R.id.promotion_count);
        assertTrue(StandIn.waitFor(() -> count.getText().toString().equals(payment.getString(R.string.you_don_t_have_any_promotion_s_yet))));
        payment.findViewById(R.id.add_promo_tv).performClick();
        // getNextStartedActivity removes the intent from the queue, and that intent is used to
        // build AddPromoActivity by hand, because Robolectric does not launch started activities
        // itself.
        Intent next = shadowOf(payment).getNextStartedActivity();
        assertEquals(AddPromoActivity.class.getName(), next.getComponent().getClassName());
        first.pause();
        Activity promo = Robolectric.buildActivity(AddPromoActivity.class, next).setup().get();

        ((EditText) promo.findViewById(R.id.code_et)).setText("FREERIDE");
        promo.findViewById(R.id.add_btn).performClick();
        assertTrue(StandIn.waitFor(() -> dialogText().equals("This promo code is not valid")));
        // The error dialog is dismissed through its ok_btn before the second code is typed, so the
        // next dialog is the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        ((EditText) promo.findViewById(R.id.code_et)).setText("WELCOME20");
        promo.findViewById(R.id.add_btn).performClick();
        // startsWith is used because the success message goes on past the quoted promotion name.
        assertTrue(StandIn.waitFor(() -> dialogText().startsWith("\"Welcome offer\" has been added to your account")));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Confirming the success dialog finishes AddPromoActivity.
        assertTrue(promo.isFinishing());

        // A new PaymentActivity is built rather than resuming the first one, so its promotions
        // list is loaded from scratch.
        Activity again = Robolectric.buildActivity(PaymentActivity.class, fromDrawer(0)).setup().get();
        RecyclerView promotions = again.findViewById(R.id.promotions_rv);
        assertTrue(StandIn.waitFor(() -> promotions.findViewHolderForAdapterPosition(0) != null));
        assertEquals("Welcome offer", text(promotions, 0, R.id.promotion_tv));
        assertEquals(1, promotions.getAdapter().getItemCount());
        // The count text is built from two string resources placed around the number, here 1.
        assertEquals(again.getString(R.string.you_have) + " 1 " + again.getString(R.string.promotion),
                ((TextView) again.findViewById(R.id.promotion_count)).getText().toString());
    }

    /**
     * The rider starts with no card and READ_CONTACTS granted, and the invite button leads to
     * PaymentOptionsActivity. Picking the card row there opens CardActivity, and the card saved
     * there is the only card and is ticked as the default.
     */
    @Test
    public void cardAddedFromPaymentOptions() {
        RiderBackend b = signedIn();
        // Granted before the invite button is clicked, so the flow runs with the contacts
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<InviteFamilyIntroActivity> intro = Robolectric.buildActivity(InviteFamilyIntroActivity.class).setup();
        Activity invite = intro.get();
        invite.findViewById(R.id.invite_btn).performClick();                          // no card yet: payment options first
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity that
        // follows still finds it.
        assertTrue(StandIn.waitFor(() -> shadowOf(invite).peekNextStartedActivity() != null));
        Intent next = shadowOf(invite).getNextStartedActivity();
        assertEquals(PaymentOptionsActivity.class.getName(), next.getComponent().getClassName());
        intro.pause();
        ActivityController<PaymentOptionsActivity> choose = Robolectric.buildActivity(PaymentOptionsActivity.class, next).setup();
        Activity options = choose.get();
        RecyclerView rows = options.findViewById(R.id.payment_rv);
        assertTrue(StandIn.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null));
        // Row 0 of the options list is the card option, which is the row clicked next.
        assertEquals("Credit/Debit Card", text(rows, 0, R.id.payment_tv));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        next = shadowOf(options).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), next.getComponent().getClassName());

        // PaymentOptionsActivity finishes once it has started CardActivity, so its controller is
        // taken through pause, stop and destroy.
        assertTrue(options.isFinishing());
        choose.pause().stop().destroy();
        Activity card = Robolectric.buildActivity(CardActivity.class, next).setup().get();
        ((EditText) card.findViewById(R.id.holder_name_et)).setText("Maya Patel");
        ((EditText) card.findViewById(R.id.number_et)).setText("4242 4242 4242 4242");
        ((EditText) card.findViewById(R.id.cvc_et)).setText("123");
        card.findViewById(R.id.expire_tv).performClick();
        // The expiry field opens a DatePickerDialog. The cast is needed because ShadowDialog
        // returns a plain Dialog.
        DatePickerDialog expiry = (DatePickerDialog) ShadowDialog.getLatestDialog();
        expiry.updateDate(2030, 10, 1);                                                   // November 2030
        expiry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();                          // the dialog's button answers through its handler
        // done_btn submits the holder name, the number, the CVC and the expiry chosen above.
        card.findViewById(R.id.done_btn).performClick();
        assertTrue(StandIn.waitFor(() -> dialogText().equals("Your card has been added")));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(card.isFinishing());
        // get(0) is the only card, because the rider started with none.
        RiderBackend.Card added = b.rider(MOBILE).cards.get(0);
        // DatePicker months are zero-based: updateDate(2030, 10, 1) picks November, and the card
        // is stored with month 11.
        assertEquals(11, added.month);
        assertEquals(2030, added.year);

        // A new PaymentActivity shows the added card masked to its last four digits and ticked as
        // the default.
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, fromDrawer(0)).setup().get();
        RecyclerView cards = payment.findViewById(R.id.payment_rv);
        assertTrue(StandIn.waitFor(() -> cards.findViewHolderForAdapterPosition(0) != null));
        assertEquals("**** **** **** 4242", text(cards, 0, R.id.payment_tv));
        assertEquals(View.VISIBLE, tick(cards, 0));
    }

    /**
     * Returns the visibility of checked_iv in the row at that position. The caller must make sure
     * the row is bound first, because a null holder makes this throw a NullPointerException.
     */
    static int tick(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checked_iv).getVisibility();
    }
}
