/*
 * Shows one contact's phone numbers with type labels, along with the contact's photo and starred
 * state. onCreate takes contact_name and contact_id from the intent or from saved state, binds the
 * views, and calls loadContactDetails. That method queries the phone data rows for the id and adds
 * one list row per number. When the contact has more than one number it also fills the static
 * phoneNumbers and phoneLookupKeys arrays. isOpen is set in onCreate and needsRefresh is cleared
 * on each resume; both are static and shared by all instances.
 */
package com.fenvedex.app.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvedex.app.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactDetails extends Activity {
	
	Bundle extras;
	ImageView photoView;
	TextView nameText;
	ImageView favouriteIcon;
	ListView detailsList;
	String number, contactId;
	String contactName;
	/**
	 * Static, so together with phoneLookupKeys they keep the values of the last contact that had
	 * two or more numbers; a single-number contact does not reassign them.
	 */
	private static String[] phoneNumbers;
	private static String[] phoneLookupKeys;
	String lookupKey;
	String displayName;
	String starred;
	Bitmap photo = null;
	/**
	 * Never cleared, so a second call to loadContactDetails on the same instance appends the
	 * numbers again.
	 */
	ArrayList detailItems = new ArrayList();
	public static boolean needsRefresh = false;
	public static boolean isOpen = false;
	private RegistrationState accountChooser;
	
	private final AdapterView.OnItemClickListener itemClickListener =
        new ContactNumberClickListener( this );		
	
	protected void loadContactDetails( String contactId ) {
	    
	    Cursor cursor = 
	    		getApplicationContext().getContentResolver().query(Phone.CONTENT_URI, 
	       null,  Phone.CONTACT_ID + " = ?", 
	       new String[] {contactId}, null);
	    
	    int count = 0;
	    if(cursor.getCount()>1) {
		    phoneNumbers = new String[cursor.getCount()];
		    phoneLookupKeys = new String[cursor.getCount()];
	    }
	    
	    // number, lookupKey, displayName and starred are overwritten for each row, so after the
	    // loop they hold the last row's values; starred is read after the loop for the star icon.
	    while (cursor.moveToNext()) {
	        //get the phone number
	        number =
	            cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
	        lookupKey = cursor.getString(cursor
	                .getColumnIndex(Phone.LOOKUP_KEY));
	        displayName = cursor.getString(cursor
	                .getColumnIndex(Phone.DISPLAY_NAME));
	        starred = cursor.getString(cursor
	                .getColumnIndex(Phone.STARRED));
	        
	    	String type = cursor.getString(cursor
	                .getColumnIndex(Phone.TYPE));
	    	
	    	HashMap item = 
	                new HashMap();
	    	
	    	// Each type code maps to a fixed English label, and any other code leaves typeView
	    	// unset for that row.
	    	if(type.equals("2"))
                item.put("typeView", "Mobile" );
	    	else if(type.equals("1"))
                item.put("typeView", "Home" );
	    	else if(type.equals("3"))
                item.put("typeView", "Work" );
	    	else if(type.equals("4"))
                item.put("typeView", "Work Fax" );
	    	else if(type.equals("5"))
                item.put("typeView", "Home Fax" );
	    	else if(type.equals("6"))
                item.put("typeView", "Pager" );
	    	else if(type.equals("7"))
                item.put("typeView", "Other" );
	    	else if(type.equals("8"))
                item.put("typeView", "Callback" );
	    	else if(type.equals("0"))
                item.put("typeView", "Custom" );
	    	
	    	item.put("numberView", number);
	    	detailItems.add(item);	
	    	
	    	// A new adapter is built and set for every row; the one built on the last row covers
	    	// the full detailItems list.
	    	SimpleAdapter adapter = new SimpleAdapter(this, detailItems, R.layout.contact_details_item, 
	    			new String[] {"typeView", "numberView" }, new int[] {R.id.contact_detail_type,  R.id.contact_detail_number }
	    			); 
	    
	    	detailsList.setAdapter( adapter );

	    	// Slots are filled in cursor order, so three numbers land at indices 0, 1 and 2.
	    	if(cursor.getCount()>1) {
	    		phoneNumbers[count] = number;
	    	phoneLookupKeys[count] = lookupKey;
	    	count ++;
	    	}
	    }
	    
	    try {
			// A non-numeric id throws here, before any photo is loaded. With no phone rows,
			// starred keeps its earlier value (null on a first load), so the star check throws
			// after any photo has been set. Both cases end in the catch.
			Uri contactPhotoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, 
						Integer.parseInt(contactId));
			
			InputStream input = Contacts.openContactPhotoInputStream(getApplicationContext().getContentResolver(), contactPhotoUri);
			if (input != null) {
				photo = BitmapFactory.decodeStream(input);
				input.close();
				photoView.setImageBitmap(photo);     
			}
			// Only a starred value of "1" switches to the filled star; otherwise the icon keeps
			// the background from the layout.
			if(starred.equals("1"))
				favouriteIcon.setBackgroundResource(android.R.drawable.star_big_on);
		} catch (Exception e) {
				e.printStackTrace();
		}
	    cursor.close();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_details);
		
		isOpen = true;
	
		if (savedInstanceState == null) {
			extras = getIntent().getExtras();
			if(extras == null) {
				// With no extras, contactId also stays null, and that null id is what
				// loadContactDetails queries with.
				contactName= null;
			} else {
				contactName= extras.getString( "contact_name");
				contactId= extras.getString("contact_id");
			}
		} else {
			contactName= (String) savedInstanceState.getSerializable("contact_name");
			contactId= (String) savedInstanceState.getSerializable("contact_id");
		}
		
		accountChooser =(RegistrationState)findViewById(R.id.accountChooserButton_contact_details);
		photoView = (ImageView)findViewById(R.id.contact_photo);
		nameText = (TextView)findViewById(R.id.contact_name);
		favouriteIcon = (ImageView)findViewById(R.id.cb_favourite);
		detailsList = (ListView)findViewById(R.id.list_contactdetails);
			
		nameText.setText(contactName);
		detailsList.setOnItemClickListener( 
		          itemClickListener );
		 detailsList.setVerticalFadingEdgeEnabled(true);
		
		loadContactDetails(contactId);
		
		favouriteIcon.setOnClickListener(new StarToggleListener(this));
	}
		
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("contact_name", contactName);
		outState.putString("contact_id", contactId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		needsRefresh = false;	
	}
}
