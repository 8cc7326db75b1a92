/*
 * Lists the phone's contacts in a ListView, sorted by name with a case-insensitive comparator,
 * each row also showing its contact id in a second text view. A toggle switches between all
 * contacts and only starred ones, flips the canAdd and canRemove flags the long-click listener
 * reads, and reloads. loadContacts is the single path that fills the shared names and ids lists;
 * it runs on resume, on the toggle and whenever the contacts provider reports a change. The
 * adapter reads both lists by position, so they must keep the same length and order.
 */
package com.fenvedex.app.ui;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvedex.app.R;
import com.fenvedex.app.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Favorites tab: the phone's contacts by name, all of them (long press adds a favourite) or the
 * starred ones (long press removes one); a tap opens the contact, the add button a new one.
 */
public class Favorites extends Activity {
    ListView list;
    /**
     * canAdd and canRemove are always opposites; they start in the all-contacts mode and only the
     * toggle changes them.
     */
    boolean canAdd = true;
    boolean canRemove = false;
    InputMethodManager inputManager;
    View rootView;
    /**
     * names and ids are parallel: ids.get(i) is the id of names.get(i). The adapter holds names
     * itself, so the list is cleared and refilled in place rather than replaced.
     */
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<String> ids = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    /**
     * The handler on the main looper makes onChange run on the UI thread, so loadContacts can
     * touch the adapter directly.
     */
    private final ContentObserver contactsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadContacts();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.favorites);
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        rootView = findViewById(R.id.favorites_root);
        list = (ListView) findViewById(R.id.list);
        // The items are the names, so getItemAtPosition(i).toString() is the row's name.
        adapter = new ArrayAdapter<String>(this, R.layout.favorites_item, R.id.txt_contactname, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter fills txt_contactname from names; this adds the id at the same
                // position, which is why ids must be complete before notifyDataSetChanged.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.txt_contactid)).setText(ids.get(position));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new FavoriteClickListener(this));
        list.setOnItemLongClickListener(new FavoriteLongClickListener(this));

        ((ToggleButton) findViewById(R.id.tgl_favorites)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean starredOnly) {
                canRemove = starredOnly;
                canAdd = !starredOnly;
                loadContacts();
            }
        });
        findViewById(R.id.btn_add_contact).setOnClickListener(new AddContactClickListener(this));
        // Starring, unstarring and new contacts reload the list.
        getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, contactsObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written on every resume; the exit tab reads it to switch back here after a cancel.
        new AppPreferences(getApplicationContext()).putString("tab_num", "2");
        loadContacts();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(contactsObserver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the tab host, which asks whether to quit.
        getParent().onBackPressed();
    }

    void loadContacts() {
        // With canRemove the selection keeps only rows whose STARRED is "1"; otherwise it is null
        // and every contact comes back. No sort order is requested because the names are sorted
        // afterwards.
        Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI,
                new String[] { Contacts._ID, Contacts.DISPLAY_NAME },
                canRemove ? Contacts.STARRED + "=?" : null, canRemove ? new String[] { "1" } : null, null);
        // Ids are kept per name so that contacts sharing a name keep their own ids after sorting.
        HashMap<String, LinkedList<String>> idsByName = new HashMap<String, LinkedList<String>>();
        names.clear();
        while (cursor.moveToNext()) {
            String name = cursor.getString(1);
            // Example: rows (7, "Ann"), (9, "bob"), (12, "Ann") give idsByName {Ann: [7, 12], bob:
            // [9]} and names [Ann, bob, Ann].
            if (!idsByName.containsKey(name)) {
                idsByName.put(name, new LinkedList<String>());
            }
            idsByName.get(name).add(cursor.getString(0));
            names.add(name);
        }
        cursor.close();
        // Continuing the example, names becomes [Ann, Ann, bob] and the loop takes ids from the
        // head of each queue, giving [7, 12, 9]. Every name occurs in names as often as its queue
        // holds ids, so each remove finds one.
        Collections.sort(names, new CaseInsensitiveComparator(this));
        ids.clear();
        for (String name : names) {
            ids.add(idsByName.get(name).remove());
        }
        // Runs only after both lists are rebuilt, so rows are redrawn from a matching pair.
        adapter.notifyDataSetChanged();
    }
}
