/*
 * Shows the call log list as a child of a parent activity, and turns the XML from a web CDR
 * service into list rows. On each onResume it sets the tab_num preference to 0 and the callhistory
 * preference to false, attaches the item click listener, and starts a CallLogLoadTask. When
 * HomeSIP.callMade is set, it also clears that flag, builds the CDR URL with the account username,
 * and starts a CallLogLoader on it. parseCallLogs fills the static callEntries list, so every
 * parse refills the same shared list instead of making a new one.
 */
package com.fenvedex.app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvedex.app.R;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.account.AccountHelper;
import com.fenvedex.app.db.CallLogDatabase;
import com.fenvedex.app.db.DBProvider;
import com.fenvedex.app.utils.AppPreferences;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class CallLogsActivity extends ListActivity {

	boolean searchVisible = false;

	private RegistrationState accountChooser;
	EditText searchBox;

	static boolean refreshPending = false;
	public static boolean fromHistory = false;

	/**
	 * Shared by every caller of parseCallLogs: it is cleared when each parse starts and returned
	 * as the result, so a list returned earlier is emptied and refilled by the next parse.
	 */
	static ArrayList callEntries = new ArrayList();

	public static final ArrayList pendingEntries = new ArrayList();

	/**
	 * Map key for each row's date and time text, and durationKey below is the key for its duration
	 * text; parseCallLogs writes numberView as a literal key instead.
	 */
	public static String nameKey = "nameView";

	public static String durationKey = "durationView";

	public static String notesKey = "notesView";
	
	static ArrayList callLogs;

	private InputMethodManager inputManager;

    private SipProfile sipProfile = null;
    String webCdrUrl;
    
	CallLogDatabase database;

	ArrayList items;

	
    /**
     * get text value of a node
     */
	public static String getElementText(Element parent ) {
	   // Returns "?" when the element has no first child, or when that child is not character data
	   // (an empty number element, for instance), so each row still gets a string.
	   String retVal = "?";
	   // get first child
	   Node node = parent.getFirstChild();
	   // Only the first child is read: text split over several nodes, or text after a nested
	   // element, is not collected.
	   if ( node instanceof CharacterData ) {
		   retVal = ((CharacterData) node).getData();
	   }
	   return( retVal );
	} // getElementText

	/**
	 * parse the call log XML returned by the web CDR service
	 * 
	 * @param xml
	 *            result string from the web CDR service
	 * @return list of call entries, or null on error
	 */
	public static ArrayList parseCallLogs(String xml) {
		// Stays null unless every call element is processed. Any exception leaves it null,
		// including a call that lacks one of the looked-up tags, because item(0) then yields null
		// and getElementText dereferences it. On failure, callEntries keeps whatever rows were
		// added before the exception.
		ArrayList retVal = null; // default return

		// clear list if previously populated
		callEntries.clear();

		try {
			DocumentBuilderFactory factory = 
			   DocumentBuilderFactory.newInstance();
			// do not resolve external entities in the server response
			try {
				// Not every parser supports this feature; when setFeature throws, parsing
				// continues with only setExpandEntityReferences(false).
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = 
			   factory.newDocumentBuilder();

			InputSource inStream = new InputSource();
			inStream.setCharacterStream( new StringReader(xml) );

			// parse the return
			Document doc = builder.parse( inStream );

			// getElementsByTagName searches all descendants, so call elements at any depth are
			// collected in document order.
			NodeList callNodes = 
		    	doc.getElementsByTagName( "call" );

		    Element thisCall = null;
			for( int s=0; s < callNodes.getLength(); s++ ) {
				thisCall = (Element)callNodes.item(s);
				
				
				HashMap item = 
						new HashMap();

				// Only the first matching descendant of each tag is used, and later duplicates
				// inside the same call are ignored.
				Element numberElement = (Element)
		        thisCall.getElementsByTagName( "number" ).
		        item(0);
				
				String numberValue = 
		    			getElementText( numberElement );
				
				item.put( "numberView", numberValue );
				
				Element nameElement = (Element)
				        thisCall.getElementsByTagName( "callStartDate" ).
				        item(0);
						
				String nameValue = 
				getElementText( nameElement );

				Element callElement = (Element)
				        thisCall.getElementsByTagName( "callStartTime" ).
				        item(0);
						
				String callValue = 
				getElementText( callElement );
				
				// The displayed name is the start date and start time joined by two spaces, so
				// date text A and time text B give "A  B", and two empty elements give "?  ?".
				item.put(nameKey, nameValue + "  " + callValue );

				Element durationElement = (Element)		
							        			thisCall.getElementsByTagName( "durationCost" ).
			        			        			item(0);
				
				String durationValue = 
					getElementText( durationElement );
			
				item.put(durationKey, durationValue );
				callEntries.add(item);			

			} // for calls
			retVal = callEntries;
		} catch(Exception e) {
			// catch syntax and config errors
			e.printStackTrace();
		}
			    
		return( retVal );

	} // parseCallLogs()


	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // No request code is handled here; every result goes straight to the superclass.
	    switch (requestCode) {
	    default:
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	@Override
	public void onBackPressed() {
		// Back presses go to the hosting activity, which does the navigation, so this activity
		// does not finish itself here.
		Activity parentActivity = this.getParent();
		parentActivity.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_call_logs);
		database = new CallLogDatabase(this);
		items = new ArrayList();
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// callhistory is set true when the activity is created and reset to false on every resume.
		new AppPreferences(getApplicationContext()).putBoolean("callhistory", true );
		items = new ArrayList();

		searchBox = (EditText) findViewById(R.id.et_contact_search);
		searchBox.setVisibility(View.GONE);
		accountChooser = (RegistrationState) findViewById(R.id.accountChooserButton_callLog_history);

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onResume() {
		super.onResume();

		// inputManager comes from onCreate, which always runs before onResume, so the keyboard is
		// hidden each time this tab comes back.
		if(inputManager!=null)
			inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		// get sipProfile loaded from the database
		sipProfile = SipProfile.getProfileFromDbId( this, 1L, DBProvider.ACCOUNT_FULL_PROJECTION);
	
		// fromHistory is cleared on every resume; the profile just loaded from database id 1
		// supplies the username for the CDR URL below.
		fromHistory = false;
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		AppPreferences prefs = new AppPreferences(getApplicationContext());
		prefs.putString("tab_num", "0");
		prefs.putBoolean("callhistory", false );

		// set up the list view
		ListView callLogsList = this.getListView();
		callLogsList.setOnItemClickListener(itemClickListener);
		callLogsList.setVerticalFadingEdgeEnabled(true);
		// Both branches start CallLogLoadTask with one empty argument. The remote CDR is fetched
		// only after Dialerpage.placeCall has set HomeSIP.callMade, and the flag is cleared so
		// that the next resume does not fetch again.
		if (HomeSIP.callMade) {
			new CallLogLoadTask(this).execute(new String[] { "" });
			HomeSIP.callMade = false;
			webCdrUrl = prefs.getString("webcdr", AccountHelper.webCdrUrl );
			// Each occurrence of u1s1er in the configured URL becomes the profile username, and
			// surrounding whitespace is trimmed; AccountHelper.webCdrUrl is used when no webcdr
			// preference is stored.
			webCdrUrl = webCdrUrl.replace("u1s1er", sipProfile.username ).trim();
			// kick off the loader task
			new CallLogLoader( this ).execute( new String[] { webCdrUrl } );
		} else {
			new CallLogLoadTask(this).execute(new String[] { "" });
		}

	}

	/**
	 * Created by the field initializer, so it already exists when onResume attaches it to the
	 * list.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new CallLogsItemClickListener(this);
	
}
