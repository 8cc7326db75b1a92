/*
 * Exercises the contact screens against ContactsStub, which is registered before every test. save
 * fills in Contact_add and presses save. rows first drains the main looper so the Favorites list
 * shows the latest provider data. starred reads a contact's flag straight from the provider.
 * Contact ids follow save order starting at 1, which the tests rely on when they pick rows and
 * check flags.
 */
package com.fenvedex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvedex.app.Phone;
import com.fenvedex.app.R;
import com.fenvedex.app.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    @Before
    public void contacts() {
        Phone.registerContacts();
    }

    /**
     * Returns the add screen so callers can check whether a save finished it.
     */
    private Contact_add save(String name, String number) {
        Contact_add add = Robolectric.buildActivity(Contact_add.class).setup().get();
        add.nameField.setText(name);
        add.numberField.setText(number);
        add.findViewById(R.id.btn_contact_save).performClick();
        return add;
    }

    private List<String> rows(Favorites favorites) {
        // Idling first lets the reload posted after a provider change run before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < favorites.list.getCount(); i++) {
            names.add(favorites.list.getItemAtPosition(i).toString());
        }
        return names;
    }

    private View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private String starred(String id) {
        // Reads the starred column for one contact id; the row is expected to exist.
        Cursor c = Phone.app().getContentResolver().query(Contacts.CONTENT_URI, new String[] { "starred" }, "_id=?", new String[] { id }, null);
        c.moveToFirst();
        String starred = c.getString(0);
        c.close();
        return starred;
    }

    private void longPress(Favorites favorites, int i, String item) {
        // Calls the long-click listener directly, then checks that the first menu item has the
        // expected label and clicks it.
        favorites.list.getOnItemLongClickListener().onItemLongClick(favorites.list, row(favorites.list, i), i, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(item, shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
    }

    private int star(ContactDetails details) {
        // Reports which drawable resource the star background was created from, to compare with
        // star_big_on or star_big_off.
        return shadowOf(details.favouriteIcon.getBackground()).getCreatedFromResId();
    }

    @Test
    public void favoritesListsContactsByNameAndOpensThemOrAddsOne() {
        save("bob", "101");
        save("Carl", "102");
        save("alice", "103");
        Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
        // Saved as bob, Carl, alice but listed alphabetically without regard to case.
        assertEquals(Arrays.asList("alice", "bob", "Carl"), rows(favorites));

        favorites.list.performItemClick(row(favorites.list, 1), 1, 0);
        Intent next = Phone.nextStarted();
        assertEquals(ContactDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("bob", next.getStringExtra("contact_name"));
        // bob was saved first, so its id is "1".
        assertEquals("1", next.getStringExtra("contact_id"));

        favorites.findViewById(R.id.btn_add_contact).performClick();
        assertEquals(Contact_add.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }

    @Test
    public void longPressAddsAndRemovesAFavourite() {
        save("Alice", "102");
        save("bob", "101");
        Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
        rows(favorites);
        // Alice is id 1 and bob id 2, so position 1 is bob and only contact 2 becomes starred.
        longPress(favorites, 1, "Add to Favorites");
        assertEquals("1", starred("2"));
        assertEquals("0", starred("1"));

        ((ToggleButton) favorites.findViewById(R.id.tgl_favorites)).setChecked(true);
        assertEquals(Arrays.asList("bob"), rows(favorites));
        longPress(favorites, 0, "Remove from Favorites");
        assertEquals("0", starred("2"));
        assertTrue(rows(favorites).isEmpty());
    }

    @Test
    public void contactAddNeedsNameAndNumberThenSavesOrCancels() {
        Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
        // A number of only spaces counts as missing, so the screen stays open with a toast.
        Contact_add add = save("Dora", "  ");
        assertEquals("Please enter Name & Number", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The Favorites screen was built before the attempt, so an empty list shows nothing was
        // saved.
        assertTrue(rows(favorites).isEmpty());

        assertTrue(save("Dora", "555").isFinishing());
        assertEquals(Arrays.asList("Dora"), rows(favorites));

        add = Robolectric.buildActivity(Contact_add.class).setup().get();
        add.findViewById(R.id.btn_contact_cancel).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void detailsShowNumbersToggleTheStarAndHandANumberToTheDialer() {
        // Both are static and carry over between tests; resetting sipService makes the wait below
        // see this test's binding.
        HomeSIP.sipService = null;
        ContactDetails.needsRefresh = false;
        Phone.startService();
        HomeSIP home = Robolectric.buildActivity(HomeSIP.class).setup().get();
        Phone.await(() -> HomeSIP.sipService != null);
        // Starts away from tab 1 so the later switch to the dialer tab can be seen.
        home.getTabHost().setCurrentTab(2);
        save("Ann", "555");
        // Adds a second number of type 1 to raw contact 1; the saved one shows as "Mobile", this
        // one as "Home".
        ContentValues homeNumber = new ContentValues();
        homeNumber.put(Data.RAW_CONTACT_ID, 1);
        homeNumber.put(Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
        homeNumber.put("data1", "666");
        homeNumber.put("data2", 1);
        Phone.app().getContentResolver().insert(Data.CONTENT_URI, homeNumber);

        Intent open = new Intent(Phone.app(), ContactDetails.class).putExtra("contact_name", "Ann").putExtra("contact_id", "1");
        ContactDetails details = Robolectric.buildActivity(ContactDetails.class, open).setup().get();
        assertEquals("Ann", details.nameText.getText().toString());
        assertEquals(2, details.detailsList.getCount());
        // A recreated details screen must still list both numbers.
        assertEquals(2, Robolectric.buildActivity(ContactDetails.class, open).setup().recreate().get().detailsList.getCount());
        for (int i = 0; i < 2; i++) {
            View number = row(details.detailsList, i);
            assertEquals(i == 0 ? "Mobile 555" : "Home 666", ((TextView) number.findViewById(R.id.contact_detail_type)).getText() + " "
                    + ((TextView) number.findViewById(R.id.contact_detail_number)).getText());
        }
        assertEquals(android.R.drawable.star_big_off, star(details));

        details.favouriteIcon.performClick();
        assertEquals("1", starred("1"));
        assertEquals(android.R.drawable.star_big_on, star(details));
        // A fresh screen reads the star from the provider, not from the first screen's state.
        ContactDetails again = Robolectric.buildActivity(ContactDetails.class, open).setup().get();
        assertEquals(android.R.drawable.star_big_on, star(again));
        again.favouriteIcon.performClick();
        assertEquals("0", starred("1"));
        assertEquals(android.R.drawable.star_big_off, star(again));

        // Tapping a number stores it under "number", switches home to tab 1 and closes the details
        // screen.
        details.detailsList.performItemClick(row(details.detailsList, 1), 1, 0);
        assertEquals("666", new AppPreferences(details).getString("number", ""));
        assertEquals(1, home.getTabHost().getCurrentTab());
        assertTrue(details.isFinishing());
    }
}
