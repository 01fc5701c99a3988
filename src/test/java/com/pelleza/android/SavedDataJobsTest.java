/*
 * Drives the saved-address and saved-card screens through taps and typed text, then checks both
 * the rows on screen and what the server holds, read through a direct API call with the app's
 * token. Every test logs in as the demo user first, and most seed one record through the API
 * before opening a screen, so its list starts with a known row. Addresses and cards share one list
 * container, so row, rows, delete and startDelete serve both screens. The form tests compare the
 * server list with a snapshot to prove a refused save sent nothing, and check that a server
 * refusal leaves the form open.
 */
package com.pelleza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tenda.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** J13 saved addresses and J14 saved credit cards, from Profile, and the checks of their forms. */
public class SavedDataJobsTest extends JobTestBase {

    /**
     * Every test starts here; the assertion makes a broken demo login fail at once rather than on
     * a later screen that needs a session.
     */
    private void logIn() {
        logInFromProfileTab("demo", "demo123");
        assertTrue(loggedIn());
    }

    /** The saved addresses or cards of the user, as another client reads them. */
    private String serverList(String path) throws Exception {
        // Reads the list with the token the app itself holds, so the text reflects what the server
        // stored rather than what the screen shows; callers test it with contains, so every check
        // on it is a substring match.
        return api("GET", path, "", appToken()).toString();
    }

    /** The row of the saved addresses / cards list that shows the given text. */
    private View row(String text) {
        // The card list uses the same container id, which is why row("MasterCard") and
        // row("American Express") find card rows too.
        return childWith(R.id.addressesSavedAddressesContainer, text);
    }

    private int rows() {
        // Counts the container's direct children; the tests treat that as one child per saved
        // entry, so a count of 2 after an add means the new entry joined the seeded one.
        return ((ViewGroup) view(R.id.addressesSavedAddressesContainer)).getChildCount();
    }

    private void delete(String text) {
        // startDelete leaves the server's answer pending; settling afterwards lets it arrive
        // before the caller checks rows or the server list.
        startDelete(text);
        settle();
    }

    /** Edit, then both delete taps of a row, without waiting for the server's answer. */
    private void startDelete(String text) {
        tap(R.id.actionbar_right_btn);
        // Tapping the action bar's right button enters edit mode; checking that it now reads Done
        // makes the test fail here rather than at a missing delete button.
        assertEquals("Done", ((android.widget.Button) view(R.id.actionbar_right_btn)).getText().toString());
        // The row is looked up once and kept, so both taps below reach the same row view.
        View row = row(text);
        row.findViewById(R.id.addressesBtnDelete).performClick();
        // The first tap is settled before the second so whatever it changes on the row is in place
        // when addressBtnDeleteFull is clicked; nothing is settled after that click, so the
        // deletion may still be running when this returns.
        settle();
        row.findViewById(R.id.addressBtnDeleteFull).performClick();
    }

    private static int yearPosition(int yearsAhead) {
        // Position in the expiration-year spinner of the year yearsAhead from now, counting from
        // 2012 at position 0; yearsAhead 2 gives (current year − 2012) + 2. The test thus expects
        // that spinner to start at 2012 and list the years in order.
        return Calendar.getInstance().get(Calendar.YEAR) + yearsAhead - 2012;
    }

    @Test
    public void j13ManageAddresses() throws Exception {
        logIn();
        // Seeding through the API gives the screen one row before any typing; the request names
        // only the zip code, not a city or state.
        api("POST", "addresses", "alias=Home&first_name=Dana&last_name=Demo&address1=9+Oak+St&postal_code=94102&phone=415-555-0101", appToken());
        tap(R.id.profileBtnManageAddresses);
        assertTrue(shownText(), shownText().contains("Saved Addresses"));
        // City and state on the row come from zip 94102 alone, since the seeding request sent
        // neither.
        assertTrue(texts(row("9 Oak St")).toString().contains("San Francisco, CA 94102"));

        tap(R.id.addressBtnAdd);
        // The alias goes into the field with id registerUsername; the row check below expects
        // "Office" on the new address's row.
        type(R.id.registerUsername, "Office");
        type(R.id.registerFirstName, "Dana");
        type(R.id.registerLastName, "Demo");
        type(R.id.registerAddress, "100 Main St");
        type(R.id.registerZipCode, "94103");
        type(R.id.registerPhone, "415-555-0100");
        type(R.id.addAddressComments, "Ring twice");
        tap(R.id.actionbar_right_btn);
        assertEquals("Address has been created", lastToast());
        assertEquals(2, rows());
        assertTrue(texts(row("100 Main St")).toString().contains("Office"));
        // The comment is checked on the server list because the row checks above cover only the
        // street and the alias.
        assertTrue(serverList("addresses.json").contains("Ring twice"));

        // Opens the edit form from the row showing 100 Main St; the two checks after it prove the
        // form is filled from the saved entry, comment included.
        tapInChild(R.id.addressesSavedAddressesContainer, R.id.lstEditAddressItem, "100 Main St");
        assertEquals("94103", text(R.id.registerZipCode));
        assertEquals("Ring twice", text(R.id.addAddressComments));
        type(R.id.registerAddress, "200 Market St");
        tap(R.id.actionbar_right_btn);
        assertEquals("Address has been updated", lastToast());
        // Only the street was changed, so the comment has to survive the update instead of being
        // cleared.
        assertTrue(serverList("addresses.json").contains("Ring twice"));
        // An update replaces the entry in place, so the count stays at 2.
        assertEquals(2, rows());
        assertTrue(texts(row("200 Market St")).toString().contains("Office"));

        // Deletes the seeded address, then checks that the server, not just the list, no longer
        // holds it.
        delete("9 Oak St");
        assertEquals(1, rows());
        assertTrue(shownText().contains("200 Market St"));
        assertFalse(serverList("addresses.json").contains("9 Oak St"));
    }

    @Test
    public void j14ManageCreditCards() throws Exception {
        logIn();
        // Seeds a card expiring in month 5 of next year, so it is in the future whenever the test
        // runs; the card type is sent as plain text.
        api("POST", "credit_cards", "type=MasterCard&number=5555555555554444&expiration_month=5&expiration_year="
                + (Calendar.getInstance().get(Calendar.YEAR) + 1) + "&first_name=Dana&last_name=Demo&billing_address1=9+Oak+St"
                + "&billing_postal_code=94102", appToken());
        tap(R.id.profileBtnManageCreditCards);
        assertTrue(shownText(), shownText().contains("Credit Card List"));
        // Only the last four digits are shown; the rest of the number is masked on the row.
        assertTrue(texts(row("MasterCard")).toString().contains("Number: xxxx xxxx xxxx 4444"));

        tap(R.id.addressBtnAdd);
        type(R.id.cardName, "Work card");
        tap(R.id.cardType);
        // The card type is picked by its row text from a list with the view id cuisines_type.
        tapRow((ListView) view(R.id.cuisines_type), "American Express");
        type(R.id.cardNumber, "378282246310005");
        ((Spinner) view(R.id.cardExpirationMonthSpinner)).setSelection(3);
        ((Spinner) view(R.id.cardExpirationYearSpinner)).setSelection(yearPosition(2));
        type(R.id.cardFirstName, "Dana");
        type(R.id.cardLastName, "Demo");
        type(R.id.cardAddress, "100 Main St");
        type(R.id.cardZipCode, "94103");
        type(R.id.cardPhone, "415-555-0100");
        // The save uses the same action bar button as the address form.
        tap(R.id.actionbar_right_btn);
        assertEquals("Credit card has been added", lastToast());
        assertEquals(2, rows());
        String added = texts(row("American Express")).toString();
        // Month spinner position 3 was chosen and the row shows month 3, so position n stands for
        // month n; the year from yearPosition(2) must show as this year plus 2, which also checks
        // the 2012 base of yearPosition.
        assertTrue(added, added.contains("xxxx 0005") && added.contains("Expires on:3/" + (Calendar.getInstance().get(Calendar.YEAR) + 2))
                && added.contains("100 Main St"));

        tapInChild(R.id.addressesSavedAddressesContainer, R.id.lstEditAddressItem, "American Express");
        assertTrue(shownText().contains("Edit Credit Card"));
        // The edit form restores the month spinner to the saved position 3 rather than a default.
        assertEquals(3, ((Spinner) view(R.id.cardExpirationMonthSpinner)).getSelectedItemPosition());
        type(R.id.cardLastName, "Smith");
        tap(R.id.actionbar_right_btn);
        assertEquals(2, rows());
        // Only the last name was retyped; the row must show the kept first name with the new last
        // name.
        assertTrue(texts(row("American Express")).toString().contains("Dana Smith"));

        delete("MasterCard");
        assertEquals(1, rows());
        // The server list no longer contains the deleted card's last four digits.
        assertFalse(serverList("credit_cards.json").contains("4444"));
    }

    @Test
    public void j14ACardDeletionRunningWhenTheScreenIsRebuilt() throws Exception {
        logIn();
        api("POST", "credit_cards", "type=Visa&number=4111111111111111&expiration_month=5&expiration_year="
                + (Calendar.getInstance().get(Calendar.YEAR) + 1) + "&first_name=Dana&last_name=Demo", appToken());
        tap(R.id.profileBtnManageCreditCards);
        // The delete is started without settling, so its request may still be running when the
        // activity is rebuilt.
        startDelete("Visa");
        // recreate() rebuilds the activity as a configuration change would; the new instance goes
        // back into the activity field so later helpers act on it.
        activity = controller.recreate().get();
        settle();
        // The test passes when the rebuilt app settles and still holds the session; it checks
        // nothing about the card itself.
        assertTrue(loggedIn());
    }

    @Test
    public void addressFormChecks() throws Exception {
        logIn();
        api("POST", "addresses", "alias=Home&first_name=Dana&last_name=Demo&address1=9+Oak+St&postal_code=94102", appToken());
        // Snapshot of the server's list, compared after each refused save to prove no request
        // changed anything.
        String saved = serverList("addresses.json");
        tap(R.id.profileBtnManageAddresses);

        // a new address needs first and last name, address and zip; only the first empty one is flagged
        tap(R.id.addressBtnAdd);
        tap(R.id.actionbar_right_btn);
        assertEquals("Please enter your first name", error(R.id.registerFirstName));
        assertNull(error(R.id.registerLastName));
        type(R.id.registerFirstName, "Dana");
        type(R.id.registerLastName, "Demo");
        type(R.id.registerAddress, "100 Main St");
        tap(R.id.actionbar_right_btn);
        // First name, last name and street are filled now, so the zip is the first empty field and
        // the only one flagged.
        assertEquals("Please enter the zip code", error(R.id.registerZipCode));
        assertEquals(saved, serverList("addresses.json"));
        // the server's refusal is shown and the form stays
        type(R.id.registerZipCode, "99999");
        tap(R.id.actionbar_right_btn);
        assertTrue(lastToast(), lastToast().contains("Unknown postal code 99999"));
        assertTrue(shownText().contains("New Address"));
        assertEquals(saved, serverList("addresses.json"));
        // Back leaves the open form without saving and returns to the list for the edit case.
        back();

        // an edited address needs only address and zip
        tapInChild(R.id.addressesSavedAddressesContainer, R.id.lstEditAddressItem, "9 Oak St");
        type(R.id.registerFirstName, "");
        type(R.id.registerAddress, "");
        tap(R.id.actionbar_right_btn);
        assertEquals("Please enter your address", error(R.id.registerAddress));
        assertNull(error(R.id.registerFirstName));
        // The empty street stopped the save locally, so the server list still equals the snapshot.
        assertEquals(saved, serverList("addresses.json"));
        type(R.id.registerAddress, "10 Oak St");
        tap(R.id.actionbar_right_btn);
        assertEquals("Address has been updated", lastToast());
        // With the street filled the update succeeds although the first name is still empty.
        assertTrue(shownText().contains("10 Oak St"));
    }

    @Test
    public void creditCardFormChecks() throws Exception {
        logIn();
        tap(R.id.profileBtnManageCreditCards);
        tap(R.id.addressBtnAdd);
        tap(R.id.cardType);
        tapRow((ListView) view(R.id.cuisines_type), "Visa");
        ((Spinner) view(R.id.cardExpirationMonthSpinner)).setSelection(6);
        ((Spinner) view(R.id.cardExpirationYearSpinner)).setSelection(yearPosition(1));
        // Street and zip are filled while the number, first name and last name stay empty.
        type(R.id.cardAddress, "100 Main St");
        type(R.id.cardZipCode, "94103");

        // the number is checked on its own, the names, address and zip stop at the first empty one
        tap(R.id.actionbar_right_btn);
        // Both errors appear at once: the number's own error and the first-name error, which is
        // the first of the empty name fields.
        assertEquals("Please enter the credit card number", error(R.id.cardNumber));
        assertEquals("Please enter your first name", error(R.id.cardFirstName));
        assertNull(error(R.id.cardLastName));
        type(R.id.cardFirstName, "Dana");
        type(R.id.cardLastName, "Demo");
        ((EditText) view(R.id.cardNumber)).setError(null);
        // The number's error was cleared and the toast record reset just above, so seeing the
        // number error again and no toast below proves the number check alone blocked the save
        // before any request.
        ShadowToast.reset();
        tap(R.id.actionbar_right_btn);
        assertEquals("Please enter the credit card number", error(R.id.cardNumber));
        assertNull("nothing is sent", lastToast());
        assertTrue(shownText().contains("Add Credit Card"));

        // the server's refusal is shown and the form stays
        type(R.id.cardNumber, "4111111111111112");
        tap(R.id.actionbar_right_btn);
        // This number passes the form but the server refuses it; the toast shows the server's
        // message and the title shows the form stays.
        assertTrue(lastToast(), lastToast().contains("The credit card number is invalid"));
        assertTrue(shownText().contains("Add Credit Card"));
        type(R.id.cardNumber, "4111111111111111");
        tap(R.id.actionbar_right_btn);
        assertEquals("Credit card has been added", lastToast());
        // After the save the list shows the new card masked down to its last four digits.
        assertTrue(shownText().contains("xxxx xxxx xxxx 1111"));
    }
}
