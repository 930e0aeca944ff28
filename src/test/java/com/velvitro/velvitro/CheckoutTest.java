/*
 * Drives a purchase end to end: a tile's heart is tapped twice in Discover to like and then open
 * the party, and the seat counter is raised. Buy then starts FragmentPaiement from the intent the
 * details screen fired. Payment answers are awaited as toasts, and results are checked in the
 * tickets list of drawer section 3 or in the server's ticket count for user u1. setUp resets the
 * static FragmentDetailsSoiree.backType, which would otherwise carry over between tests.
 */
package com.velvitro.velvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvitro.velvitro.fragments.FragmentPaiement;
import com.velvitro.velvitro.fragments.FragmentTickets;
import com.velvitro.velvitro.fragments.details.FragmentDetailsSoiree;
import com.velvitro.velvitro.fragments.tabs.FragmentDiscover;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Party details opened from Discover, checkout (FragmentPaiement) and the tickets (section 3). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Set by each test through Host.home before shown() or showTickets() can be used.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        FragmentDetailsSoiree.backType = 0; // as the liked parties leave it
        Host.logIn();
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** As a user does: scroll Discover to the artist's tile, whose heart likes it; a second tap opens the party. */
    private void openFromDiscover(String artist, String party) {
        home = Host.home(new Intent());
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view);
        // Scrolls 50 pixels per check until a view with the artist's name is bound, since tiles
        // far below the screen are not yet created.
        Host.waitFor(() -> {
            grid.scrollBy(0, 50);
            return Host.findText(grid, artist) != null;
        });
        View tile = Host.findText(grid, artist);
        // Climbs from the name's text view to the ancestor holding btnLike, which is the tile
        // itself.
        while (tile.findViewById(R.id.btnLike) == null) {
            tile = (View) tile.getParent();
        }
        tile.findViewById(R.id.btnLike).performClick();
        tile.findViewById(R.id.btnLike).performClick();
        // Buy is enabled only once the party has loaded, so this wait ends with the details ready
        // to purchase.
        Host.waitFor(() -> shown() instanceof FragmentDetailsSoiree && Host.findText(shown().getView(), party) != null
                && shown().getView().findViewById(R.id.buy).isEnabled());
    }

    private FragmentPaiement buy(int seats) {
        // The counter starts at 1, so seats - 1 taps on more reach the count; 2 seats take one
        // tap.
        for (int i = 1; i < seats; i++) {
            shown().getView().findViewById(R.id.more).performClick();
        }
        shown().getView().findViewById(R.id.buy).performClick();
        // Under Robolectric the buy click only records the intent, so the checkout activity is
        // built from it by hand.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(seats, intent.getIntExtra("places", 0));
        return Robolectric.buildActivity(FragmentPaiement.class, intent).setup().get();
    }

    private static void pay(FragmentPaiement checkout, String answer) {
        checkout.findViewById(R.id.pay).performClick();
        Host.waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Counts the tickets the server holds for user u1.
     */
    private static int serverTickets() throws Exception {
        return Host.get(HTTPUtil.getTickets("u1")).getJSONArray("tickets").length();
    }

    private ListView showTickets() {
        home.onNavigationDrawerItemSelected(3);
        // Runs the fragment replacement at once so shown() already returns the tickets fragment.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof FragmentTickets);
        return (ListView) shown().getView().findViewById(R.id.tickets);
    }

    @Test
    public void twoSeatsOfAFreePartyMakeTwoTickets() {
        openFromDiscover("DJ Nova", "Warm-up au Rex");
        FragmentPaiement checkout = buy(2);
        ViewGroup seats = (ViewGroup) checkout.findViewById(R.id.placesLayout);
        assertEquals(2, seats.getChildCount());
        String[][] names = {{"Durand", "Alice"}, {"Petit", "Jean"}};
        for (int i = 0; i < 2; i++) {
            ((EditText) seats.getChildAt(i).findViewById(R.id.name)).setText(names[i][0]);
            ((EditText) seats.getChildAt(i).findViewById(R.id.surname)).setText(names[i][1]);
        }
        pay(checkout, "Achat validé.");
        assertTrue(checkout.isFinishing());
        ListView tickets = showTickets();
        // Three rows: the ticket u1 already had, shown as Lucie Martin, plus the two seats just
        // bought.
        Host.waitFor(() -> tickets.getCount() == 3);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // getView with a null convertView builds each row from the adapter, whatever the list
            // has laid out on screen.
            rows.add(((TextView) tickets.getAdapter().getView(i, null, tickets).findViewById(R.id.nom)).getText().toString());
        }
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Lucie Martin", "Alice Durand", "Jean Petit")));
    }

    @Test
    public void paidPartyAnswersByCardAndBilling() throws Exception {
        openFromDiscover("Marcel Groove", "House Nation");
        FragmentPaiement checkout = buy(1);
        EditText card = (EditText) checkout.findViewById(R.id.cardNumber);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.setText("4242424242424242");
        ((EditText) checkout.findViewById(R.id.cvc)).setText("123");
        // With billing not yet accepting, a valid number fails the payment; the same number with a
        // different last digit is then refused as an invalid card, and neither try adds a ticket.
        pay(checkout, "Erreur au paiement. Vous n'avez pas été débité.");
        card.setText("4242424242424241");
        pay(checkout, "Carte invalide.");
        assertEquals(1, serverTickets());
        card.setText("4242424242424242");
        BackendServer.setBillingAccepts(true);
        pay(checkout, "Achat validé.");
        assertEquals(2, serverTickets());
    }

    @Test
    public void fullPartyThenBackToDetailsThenBackToDiscover() {
        openFromDiscover("Kenza K", "Trap Session");
        FragmentPaiement checkout = buy(2);
        pay(checkout, "Il n'y a plus de places disponibles pour cet événement.");
        checkout.findViewById(R.id.back).performClick();
        Intent back = shadowOf(checkout).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.hasExtra("fragment") && back.hasExtra("soiree"));
        home = Host.home(back);
        Host.waitFor(() -> shown() instanceof FragmentDetailsSoiree && Host.findText(shown().getView(), "Trap Session") != null);
        // The back check shows shouldRefresh false, so backType was no longer 0 by now and the
        // details took the Discover branch.
        shown().getView().findViewById(R.id.back).performClick();
        assertFalse(FragmentDiscover.shouldRefresh);
        Host.waitFor(() -> shown() instanceof FragmentDiscover);
    }

    @Test
    public void ticketsFromTheCacheThenTheServerAndTheirQrCode() {
        home = Host.home(new Intent());
        ListView tickets = showTickets();
        Host.waitFor(() -> tickets.getCount() == 1 && Host.findText(tickets, "Warm-up au Rex") != null);
        // Opening the list again is checked with no wait, so the row must already be there from
        // the cache, and only once.
        assertEquals(1, showTickets().getCount());
        ListView cached = (ListView) shown().getView().findViewById(R.id.tickets);
        Host.waitFor(() -> cached.getChildCount() == 1);
        // Tapping the row opens a dialog whose image must hold a generated bitmap.
        cached.performItemClick(cached.getChildAt(0), 0, 0);
        ImageView image = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void aNewUserHasNoTicket() throws Exception {
        String pwd = Util.getEncodedPassword("nouveau");
        // Registers, confirms through the printed link and logs in with direct requests, then
        // stores the new id so Home loads that user's tickets.
        Host.get(HTTPUtil.inscriptionFetard("nouveau@example.com", pwd, "01-01-1990", "Vide", "Zoe", 1));
        Host.get(BackendServer.lastPrintedLink());
        String id = Host.get(HTTPUtil.getLogin("nouveau@example.com", pwd)).getString("id");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("id", id).commit();
        home = Host.home(new Intent());
        ListView tickets = showTickets();
        // The adapter present right after opening is kept so the wait can tell when the server's
        // answer replaces it; only then is noTicket checked.
        Object cachedAdapter = tickets.getAdapter();
        Host.waitFor(() -> tickets.getAdapter() != cachedAdapter);
        TextView noTicket = (TextView) shown().getView().findViewById(R.id.noTicket);
        assertEquals(View.VISIBLE, noTicket.getVisibility());
        assertEquals("Vous ne participez à aucun événement.", noTicket.getText().toString());
    }
}
