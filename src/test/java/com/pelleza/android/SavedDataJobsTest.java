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

import com.pelleza.android.utils.SessionStore;
import com.tenda.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/** J13 saved addresses and J14 saved credit cards, from Profile, and the checks of their forms. */
public class SavedDataJobsTest extends JobTestBase {

    private void logIn() {
        tapTab(R.id.tab_profile);
        type(R.id.editText1, "demo");
        type(R.id.editText2, "demo123");
        tap(R.id.loginSingInBtn);
        assertTrue(loggedIn());
    }

    /** Calls the stand-in server's API as another client of the same user would. */
    private String api(String method, String path, String json) throws Exception {
        String token = SessionStore.getPreferenceValue(activity, "accessToken");
        URL url = new URL(server.getBaseUrl() + "/api/v1/" + path + (path.contains("?") ? "&" : "?") + "oauth_token=" + token);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (json != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0; ) {
            b.write(n);
        }
        return b.toString("UTF-8");
    }

    /** The row of the saved addresses / cards list that shows the given text. */
    private View row(String text) {
        ViewGroup list = view(R.id.addressesSavedAddressesContainer);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).toString().contains(text))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    private int rows() {
        return ((ViewGroup) view(R.id.addressesSavedAddressesContainer)).getChildCount();
    }

    private void delete(String text) {
        tap(R.id.actionbar_right_btn);
        assertEquals("Done", ((android.widget.Button) view(R.id.actionbar_right_btn)).getText().toString());
        View row = row(text);
        row.findViewById(R.id.addressesBtnDelete).performClick();
        settle();
        row.findViewById(R.id.addressBtnDeleteFull).performClick();
        settle();
    }

    private static int yearPosition(int yearsAhead) {
        return Calendar.getInstance().get(Calendar.YEAR) + yearsAhead - 2012;
    }

    @Test
    public void j13ManageAddresses() throws Exception {
        logIn();
        api("POST", "addresses", "{\"alias\":\"Home\",\"first_name\":\"Dana\",\"last_name\":\"Demo\",\"address1\":\"9 Oak St\","
                + "\"postal_code\":\"94102\",\"phone\":\"415-555-0101\"}");
        tap(R.id.profileBtnManageAddresses);
        assertTrue(shownText(), shownText().contains("Saved Addresses"));
        assertTrue(texts(row("9 Oak St")).toString().contains("San Francisco, CA 94102"));

        tap(R.id.addressBtnAdd);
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
        assertTrue(api("GET", "addresses.json", null).contains("Ring twice"));

        row("100 Main St").findViewById(R.id.lstEditAddressItem).performClick();
        settle();
        assertEquals("94103", ((EditText) view(R.id.registerZipCode)).getText().toString());
        type(R.id.registerAddress, "200 Market St");
        tap(R.id.actionbar_right_btn);
        assertEquals("Address has been updated", lastToast());
        assertEquals(2, rows());
        assertTrue(texts(row("200 Market St")).toString().contains("Office"));

        delete("9 Oak St");
        assertEquals(1, rows());
        assertTrue(shownText().contains("200 Market St"));
        assertFalse(api("GET", "addresses.json", null).contains("9 Oak St"));
    }

    @Test
    public void j14ManageCreditCards() throws Exception {
        logIn();
        api("POST", "credit_cards", "{\"type\":\"MasterCard\",\"number\":\"5555555555554444\",\"expiration_month\":\"5\","
                + "\"expiration_year\":\"" + (Calendar.getInstance().get(Calendar.YEAR) + 1) + "\",\"first_name\":\"Dana\","
                + "\"last_name\":\"Demo\",\"billing_address1\":\"9 Oak St\",\"billing_postal_code\":\"94102\"}");
        tap(R.id.profileBtnManageCreditCards);
        assertTrue(shownText(), shownText().contains("Credit Card List"));
        assertTrue(texts(row("MasterCard")).toString().contains("Number: xxxx xxxx xxxx 4444"));

        tap(R.id.addressBtnAdd);
        type(R.id.cardName, "Work card");
        tap(R.id.cardType);
        tapRow((ListView) view(R.id.cuisines_type), "American Express");
        type(R.id.cardNumber, "378282246310005");
        ((Spinner) view(R.id.cardExpirationMonthSpinner)).setSelection(3);
        ((Spinner) view(R.id.cardExpirationYearSpinner)).setSelection(yearPosition(2));
        type(R.id.cardFirstName, "Dana");
        type(R.id.cardLastName, "Demo");
        type(R.id.cardAddress, "100 Main St");
        type(R.id.cardZipCode, "94103");
        type(R.id.cardPhone, "415-555-0100");
        tap(R.id.actionbar_right_btn);
        assertEquals("Credit card has been added", lastToast());
        assertEquals(2, rows());
        String added = texts(row("American Express")).toString();
        assertTrue(added, added.contains("xxxx 0005") && added.contains("Expires on:3/" + (Calendar.getInstance().get(Calendar.YEAR) + 2))
                && added.contains("100 Main St"));

        row("American Express").findViewById(R.id.lstEditAddressItem).performClick();
        settle();
        assertTrue(shownText().contains("Edit Credit Card"));
        assertEquals(3, ((Spinner) view(R.id.cardExpirationMonthSpinner)).getSelectedItemPosition());
        type(R.id.cardLastName, "Smith");
        tap(R.id.actionbar_right_btn);
        assertEquals(2, rows());
        assertTrue(texts(row("American Express")).toString().contains("Dana Smith"));

        delete("MasterCard");
        assertEquals(1, rows());
        assertFalse(api("GET", "credit_cards.json", null).contains("4444"));
    }

    private String error(int id) {
        CharSequence e = ((EditText) view(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void addressFormChecks() throws Exception {
        logIn();
        api("POST", "addresses", "{\"alias\":\"Home\",\"first_name\":\"Dana\",\"last_name\":\"Demo\",\"address1\":\"9 Oak St\","
                + "\"postal_code\":\"94102\"}");
        String saved = api("GET", "addresses.json", null);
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
        assertEquals("Please enter the zip code", error(R.id.registerZipCode));
        assertEquals(saved, api("GET", "addresses.json", null));
        // the server's refusal is shown and the form stays
        type(R.id.registerZipCode, "99999");
        tap(R.id.actionbar_right_btn);
        assertTrue(lastToast(), lastToast().contains("Unknown postal code 99999"));
        assertTrue(shownText().contains("New Address"));
        assertEquals(saved, api("GET", "addresses.json", null));
        back();

        // an edited address needs only address and zip
        row("9 Oak St").findViewById(R.id.lstEditAddressItem).performClick();
        settle();
        type(R.id.registerFirstName, "");
        type(R.id.registerAddress, "");
        tap(R.id.actionbar_right_btn);
        assertEquals("Please enter your address", error(R.id.registerAddress));
        assertNull(error(R.id.registerFirstName));
        assertEquals(saved, api("GET", "addresses.json", null));
        type(R.id.registerAddress, "10 Oak St");
        tap(R.id.actionbar_right_btn);
        assertEquals("Address has been updated", lastToast());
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
        type(R.id.cardAddress, "100 Main St");
        type(R.id.cardZipCode, "94103");

        // the number is checked on its own, the names, address and zip stop at the first empty one
        tap(R.id.actionbar_right_btn);
        assertEquals("Please enter the credit card number", error(R.id.cardNumber));
        assertEquals("Please enter your first name", error(R.id.cardFirstName));
        assertNull(error(R.id.cardLastName));
        type(R.id.cardFirstName, "Dana");
        type(R.id.cardLastName, "Demo");
        ((EditText) view(R.id.cardNumber)).setError(null);
        ShadowToast.reset();
        tap(R.id.actionbar_right_btn);
        assertEquals("Please enter the credit card number", error(R.id.cardNumber));
        assertNull("nothing is sent", lastToast());
        assertTrue(shownText().contains("Add Credit Card"));

        // the server's refusal is shown and the form stays
        type(R.id.cardNumber, "4111111111111112");
        tap(R.id.actionbar_right_btn);
        assertTrue(lastToast(), lastToast().contains("The credit card number is invalid"));
        assertTrue(shownText().contains("Add Credit Card"));
        type(R.id.cardNumber, "4111111111111111");
        tap(R.id.actionbar_right_btn);
        assertEquals("Credit card has been added", lastToast());
        assertTrue(shownText().contains("xxxx xxxx xxxx 1111"));
    }
}
