/*
 * Shows one account's appointments from the local SQLite database as an expandable list grouped by
 * priority, and lets the user add, search, date-filter and act on them. onCreate reads the mode,
 * the initial groups and an optional client or day from the intent extras, opens the static db,
 * and wires the buttons, pickers and search watcher. onResume then rebinds from the database.
 * Every bind method replaces listDataPriority and listDataApptDetails together, and the search
 * watcher and both rebinds read them. Pickers chain through showDialog ids, the context menu acts
 * on the view given to ShowActionMenu, and failures and actions are written to the AppErrorLog and
 * Archive tables.
 */
package com.mivetor.appointmentmanager.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mivetor.appointmentmanager.Common.ExpandableListAdapter3;
import com.mivetor.appointmentmanager.Common.MyCustomAdapterNew;
import com.mivetor.appointmentmanager.Enums.ArchiveAction;
import com.mivetor.appointmentmanager.Interfaces.IAppointmentList;
import com.mivetor.appointmentmanager.Interfaces.ICommonGeneric;
import com.mivetor.appointmentmanager.Models.AppErrorLog;
import com.mivetor.appointmentmanager.Models.Archive;
import com.mivetor.appointmentmanager.Models.ClientAppt;
import com.mivetor.appointmentmanager.Models.ClientApptAddrMode;
import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class appointmenttlist extends AppCompatActivity implements IAppointmentList,ICommonGeneric  {
	/**
	 * Group headers in display order, one priority string per group, each a key into
	 * listDataApptDetails. Every bind method replaces both fields together, while the search
	 * watcher only reads them, so a search always filters the last bound data rather than its own
	 * previous result.
	 */
	ArrayList<String> listDataPriority;
	/**
	 * Appointments per priority header. An entry can be null, because the bind methods add null
	 * when ApptDate does not parse as yyyy-MM-dd HH:mm.
	 */
	HashMap<String, List<ClientAppt>> listDataApptDetails;
	ExpandableListAdapter3 listAdapter3;
	ExpandableListView expListView;
	/**
	 * Drives both the queries and which controls are visible; the code compares it with
	 * "ClientApptList", "ApptList", "FromCalender" and "FromMap". A missing Mode extra becomes the
	 * empty string, which takes the general branches.
	 */
	String strMode = ""; 
	/**
	 * Holds whichever custom dialog was built last, either the add-appointment dialog or the SMS
	 * dialog. The add dialog's date and time listeners look up txtappdate through it, so they work
	 * only while it still refers to the add dialog.
	 */
	Dialog dData;
	/**
	 * Day chosen for a new appointment; datePickerListener1 sets it and timePickerListener1 reads
	 * it to rebuild the date part.
	 */
	private Calendar dDialogApptDatedatetime;
	MaterialSpinner spinnerPriority, spinnerClient;
	/**
	 * Parallel to arrClientDetails. Index 0 of both lists is a placeholder, so a spinner index
	 * picks the matching client directly.
	 */
	ArrayList<String> arrClientNames;
	ArrayList<ClientDetails> arrClientDetails;
	/**
	 * Static, so every instance shares one handle; onCreate opens it through
	 * CreateDatabaseConnection and onDestroy closes it.
	 */
	public static SQLiteDatabase db;
	/**
	 * Day shown in calendar mode, in yyyy-MM-dd form, taken from the strCurrentDate extra.
	 * BindListView declares a local of the same name and leaves this field alone.
	 */
	private String strCurrentDate;
	/**
	 * View last passed to ShowActionMenu; onContextItemSelected reads its tag as the selected
	 * appointment.
	 */
	View vwFromAdapter;
	ClientApptAddrMode oClientApptAddrMode;
	/**
	 * Set only in ClientApptList mode. Every client-scoped query dereferences it, so those
	 * branches rely on the ClientData extra.
	 */
	ClientDetails oClientDetails;
	private BootstrapEditText inputsearch; 
	private AdView adView;	
	private AppCompatDelegate mDelegate;
	private Context oContext;
	/**
	 * Date halves of the start and end filter. Each date listener sets its calendar before opening
	 * the matching time picker, which formats it again.
	 */
	private Calendar dStartDatedatetime;
	private Calendar dEndDatedatetime;	
    /**
     * Connectivity receiver built in onCreate. It shows or hides the ad container, is registered
     * in onResume and is unregistered in onPause.
     */
    private BroadcastReceiver mNetworkStateIntentReceiver;
    private IntentFilter mNetworkStateChangedFilter;
    private static final String LOGTAG = "NetworkListenerActivity";
    private String mTypeName = "Unknown";
    private String mSubtypeName = "Unknown";
    private boolean mAvailable = false;
    BroadcastReceiver smsSentReceiver;
    BroadcastReceiver smsDeliveredReceiver;
    private RelativeLayout reAdview;
    boolean flag = false;
    /**
     * "0" means ads are shown; any other stored value hides the ad container and skips the ad view
     * lookup.
     */
    private String strRemoveAds = "0";
    /**
     * Account id from the LocalUserID preference. It is concatenated into the AccountID filter of
     * every query and stored on inserted rows, error logs and archive records.
     */
    int iUserID =0;
    SharedPreferences SPInApp;
    /**
     * Store name from the Store preference, copied into each error log and archive record.
     */
    String strPlayStore ="";
	/**
	 * Sets the theme before setContentView so the larger style applies to the inflated layout. It
	 * then reads the extras, opens db, builds the listeners and binds the intent-supplied groups,
	 * and onResume runs next and rebinds from the database. Any exception here is logged and
	 * toasted, and the activity is left only partly set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			flag = true;
	         DisplayMetrics dm = new DisplayMetrics();
	         getWindowManager().getDefaultDisplay().getMetrics(dm);
	         // Width in pixels divided by horizontal dpi gives the width in inches, and with the
	         // height this gives the diagonal. Example: 1080 by 1920 pixels at 420 dpi both ways
	         // gives 2.571 and 4.571 inches, a diagonal of about 5.25, which is below the 6.5
	         // threshold.
	         double x = Math.pow(dm.widthPixels/dm.xdpi,2);
	         double y = Math.pow(dm.heightPixels/dm.ydpi,2);
	         double screenInches = Math.sqrt(x+y);

	         if(screenInches>=6.5){
	        	setTheme(R.style.LargeAppTheme); 
	         }	 
			ActionBar actionBar = getDelegate().getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);			
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
			setContentView(R.layout.appointmentlist);		
			setTitle("Appointments");
			oContext = this;
			
			SPInApp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());	
			iUserID = SPInApp.getInt("LocalUserID",0);
			strPlayStore = SPInApp.getString("Store", "Google Play");
			// Opened before any query, because the text watcher, the bind methods and SaveErrorLog
			// all use db.
			CreateDatabaseConnection();
			
			// getExtras() is dereferenced directly, so this activity expects to be started with
			// extras.
			strMode  = (String)getIntent().getExtras().get("Mode");	
			// The day is optional and stays null unless the extra is present; only calendar mode
			// reads it.
			if(getIntent().getExtras().get("strCurrentDate") != null){
				strCurrentDate  = (String)getIntent().getExtras().get("strCurrentDate");	
			}
			
	        getWindow().getAttributes().windowAnimations = R.style.Fade;
                        
			
			// Turns a missing Mode into an empty string, so the many strMode.equals calls below
			// have a string to work on.
			if (strMode == null)
			{
				strMode = "";				
			}   
			

			// Unchecked casts of the serialized extras. These groups are shown only until onResume
			// rebinds.
			listDataPriority = (ArrayList<String>)getIntent().getExtras().get("HeaderData");
			listDataApptDetails = (HashMap<String, List<ClientAppt>>)getIntent().getExtras().get("ChildDataData");
			
			
			strRemoveAds = SPInApp.getString("InAppRemovedAds", "0"); 
					
			// The ad view is looked up only when ads are shown, and the receiver touches adView
			// only under the same check.
			if (strRemoveAds.equals("0"))
			{
				adView = (AdView)this.findViewById(R.id.bannerAdView);
			}
			
			reAdview = (RelativeLayout)this.findViewById(R.id.reAdview);	
			
			 // Only connectivity changes reach the receiver below.
			 mNetworkStateChangedFilter = new IntentFilter();
			 mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			    
			 // On each connectivity broadcast the network info is read. When the network is
			 // available and ads are shown, an ad request is loaded and the container is shown;
			 // otherwise the container is hidden.
			 mNetworkStateIntentReceiver = new BroadcastReceiver() {
			            @Override
			            public void onReceive(Context context, Intent intent) {
			                if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			                    NetworkInfo info = intent.getParcelableExtra
			                        (ConnectivityManager.EXTRA_NETWORK_INFO);
			                    mTypeName = info.getTypeName();
			                    mSubtypeName = info.getSubtypeName();
			                    mAvailable = info.isAvailable();
			                    if(mAvailable)
			                    {
			        				if (strRemoveAds.equals("0"))
			        				{
				        				AdRequest adRequest = new AdRequest.Builder().build();
				        				adView.loadAd(adRequest);
				        				reAdview.setVisibility(View.VISIBLE);
			        				}
			        				else
			        				{
			        					reAdview.setVisibility(View.GONE);
			        				}
			        			}
			                    else
			                    {
			    					reAdview.setVisibility(View.GONE);
			                    }
				            } 
			            }
			    };
			    
				// A client's own list hides the search row and keeps that client for the
				// client-scoped queries.
				if (strMode.equals("ClientApptList"))
				{
					RelativeLayout liAutoComplete = (RelativeLayout)findViewById(R.id.liAutoComplete);
					liAutoComplete.setVisibility(View.GONE);
					oClientDetails = (ClientDetails)getIntent().getExtras().get("ClientData");		
				}	
			 
		        // Clears both date fields and the search text. Calling setText on inputsearch
		        // fires the search watcher once, and the rebind below then replaces that result.
		        BootstrapButton btnClear = (BootstrapButton)findViewById(R.id.btnClear); 
		        btnClear.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	BootstrapEditText EndDate = (BootstrapEditText)findViewById(R.id.txtEndDate);
		            	BootstrapEditText StartDate = (BootstrapEditText)findViewById(R.id.txtStartDate);
		            	EndDate.setText("");
		            	StartDate.setText("");
		        		inputsearch.setText("");
		        		
		        		// Binds the list again as onResume does, dropping the search and the date filter.
		        		if (strMode.equals("FromCalender")) 
		        		{
		        			CurrentDateBindListView(strCurrentDate);
		        		}
		        		else
		        		{
		        			BindListView();
		        		}
		            }
		            
		        });		
		   

		        // Starts the start-date chain: DATE_DIALOG_ID4 opens a picker handled by
		        // datePickerListener4, which then opens the TIME_DIALOG_ID4 picker.
		        Button btnChangeStartDate = (Button)findViewById(R.id.btnChangeStartDate);
		        btnChangeStartDate.setOnClickListener(new View.OnClickListener() {
			          @Override
			          public void onClick(View view) {
					        showDialog(DATE_DIALOG_ID4);
					      }
			        });	   
		        
		        // Starts the end-date chain, which ends in timePickerListener5 running
		        // FilterApptsbyDate.
		        Button btnChangeEndDate = (Button)findViewById(R.id.btnChangeEndDate);
		        btnChangeEndDate.setOnClickListener(new View.OnClickListener() {
			          @Override
			          public void onClick(View view) {
					        showDialog(DATE_DIALOG_ID5);
					      }
			        });	
		        
		        
				// Builds a fresh add dialog on every click and stores it in dData, where the
				// appointment date and time listeners find it.
				BootstrapButton btnAppt = (BootstrapButton)findViewById(R.id.btnAppt); 
				btnAppt.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
	        			try {	
	        				// custom dialog
	        				dData = new Dialog(oContext);
	        				dData.setContentView(R.layout.newappointment);
	        				dData.setTitle("Add Appointment");
	        				Button btnApptPriority =(Button)dData.findViewById(R.id.btnApptPriority);
	        				btnApptPriority.setBackgroundResource(0);
	        				

	        				// The general modes fill the client spinner from the database and hide
	        				// one container. A client's own list hides the spinner container and
	        				// shows that client's name instead.
	        				if(strMode.equals("ApptList"))
	        				{
	        				BindClientSpinner();
	        	   	        LinearLayout liClientList = (LinearLayout)dData.findViewById(R.id.liClient);
	        	   	        liClientList.setVisibility(View.GONE);
	        				}  
	        				else if (strMode.equals("ClientApptList"))
	        				{
	        	   	    		ClientDetails oClientDetails= (ClientDetails)getIntent().getExtras().get("ClientData");
	        	   	    		RelativeLayout liClientList = (RelativeLayout)dData.findViewById(R.id.liClientList);
	        	   	    		liClientList.setVisibility(View.GONE);
	        	   	    		
	        	   	    		TextView txtClientName = (TextView)dData.findViewById(R.id.txtClientName);
	        	   	    		txtClientName.setText(oClientDetails.strFirstName + " " +oClientDetails.strLastName);	        	   	    			
	        				}
	        				else
	        				{
	        	        	        BindClientSpinner();   	   	        
	        	   	    		RelativeLayout liClientList = (RelativeLayout)dData.findViewById(R.id.liClientList);
	        	   	    		liClientList.setVisibility(View.GONE);	 
	        				}   	   	
	        				
	        				// FontType "2" picks Times Roman, "3" Arial and "4" mono, while "1", a
	        				// missing value or anything else picks Lucida. Every branch assigns
	        				// fontPath, so the mono value set above is always overwritten.
	        				String strFontType = SPInApp.getString("FontType", "1");  
	        				String fontPath = "fonts/mono.ttf";
	        				
	        				if (!strFontType.equals("1"))
	        				{
	        					if (strFontType.equals("2"))
	        					{
	        						fontPath = "fonts/timesroman.ttf";
	        					}
	        					else if (strFontType.equals("3"))
	        					{
	        						fontPath = "fonts/arial.ttf";
	        					}
	        					else if (strFontType.equals("4"))
	        					{
	        						fontPath = "fonts/mono.ttf";
	        					}
	        					else
	        					{
	        						fontPath = "fonts/lucida.ttf";
	        					}       	        	    	
	        				}
	        				else
	        				{
	        					fontPath = "fonts/lucida.ttf";
	        				}  	  
	        	               
	    					Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
	    					
	    					// The window's root view, so every supported view in the dialog is
	    					// styled.
	    					ViewGroup rootView = (ViewGroup) dData.findViewById(android.R.id.content).getRootView();
	    					applyFontRecursively (rootView,tf);	   						

	    					// Stored in fields so that applyFontRecursively can style them; the
	    					// second font pass further down runs after this assignment and so
	    					// reaches them.
	    					spinnerPriority = (MaterialSpinner)dData.findViewById(R.id.spinnerPriority);
	    					spinnerClient = (MaterialSpinner)dData.findViewById(R.id.spinnerClient);
	    					final BootstrapEditText txtApptDate = (BootstrapEditText)dData.findViewById(R.id.txtappdate);
	    					final BootstrapEditText txtNotes = (BootstrapEditText)dData.findViewById(R.id.txtnotes);

	    					Button btnChangeapptDate = (Button)dData.findViewById(R.id.btnChangeapptDate);
	    			        btnChangeapptDate.setOnClickListener(new View.OnClickListener() {
	    				          @Override
	    				          public void onClick(View view) {
	    						        showDialog(DATE_DIALOG_ID1);
	    						      }
	    				        });   					
	    			        

	    			        // Checks priority, client, date and notes in that order. Each failure
	    			        // shows a toast and returns with the dialog still open.
	    			        BootstrapButton btnSaveAppt = (BootstrapButton)dData.findViewById(R.id.btnSaveAppt); 
	    			        btnSaveAppt.setOnClickListener(new View.OnClickListener() {
	    			            public void onClick(View v) {
	    			            	// Timestamp shifted by the SecDiff preference, used for both
	    			            	// the new row and the client update.
	    			            	Date dModifiedDate = GetDiffDate();
	    			            	SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");							
	    			            	String strModifiedDate = dt.format(dModifiedDate);		
	    			            	
	    			        		String strPriority = "";
	    			        		// Index 0 is the "-- Select Priority --" entry, so only
	    			        		// indexes 1 to 3 map to a priority.
	    			        		if (spinnerPriority.getSelectedIndex() == 1)
	    			        		{
	    			        			strPriority = "Low";
	    			        		}
	    			        		else if (spinnerPriority.getSelectedIndex() ==2)
	    			        		{
	    			        			strPriority = "Medium";
	    			        		}
	    			        		else if (spinnerPriority.getSelectedIndex() ==3)
	    			        		{
	    			        			strPriority = "High";
	    			        		}	
	    			        		else
	    			        		{
		    			            	Toast.makeText(getBaseContext(),"Appointment Priority is Mandatory.", Toast.LENGTH_SHORT).show();
		    			            	return;
	    			        		}
	    			        		
	    			        		int iClientID = 0;
	    			        		// Index 0 of the client spinner is the placeholder; a client's
	    			        		// own list has no spinner choice to check.
	    			        		if (!strMode.equals("ClientApptList") && spinnerClient.getSelectedIndex() == 0)
	    			        		{
		    			            	Toast.makeText(getBaseContext(),"Client is Mandatory.", Toast.LENGTH_SHORT).show();
		    			            	return;
	    			        		}	    			        		
	    			            	
	    			            	if (txtApptDate.getText().toString().trim().length() == 0)
	    			            	{
		    			            	Toast.makeText(getBaseContext(),"Appt Date is Mandatory.", Toast.LENGTH_SHORT).show();
		    			            	return;	    			            		
	    			            	}
	    			            	else if (txtNotes.getText().toString().trim().length() == 0)
	    			            	{
		    			            	Toast.makeText(getBaseContext(),"Notes are Mandatory.", Toast.LENGTH_SHORT).show();
		    			            	return;	  
	    			            	}    			
	    			            	else
	    			            	{
	    			            		ContentValues values = new ContentValues();
	    			            		if (strMode.equals("ClientApptList"))
	    			            		{
				    			            ClientDetails oClientDetails= (ClientDetails)getIntent().getExtras().get("ClientData");
				    			            iClientID=oClientDetails.iClientID;	
				    			            values.put("ClientID", oClientDetails.iClientID);				    			        
	    			            		}	    			            	    			            		
	    			            		else
	    			            		{
	    			            			// The spinner index equals the list index because both
	    			            			// lists start with the placeholder at 0.
	    			            			iClientID=arrClientDetails.get(spinnerClient.getSelectedIndex()).iClientID;
					    			    	values.put("ClientID", arrClientDetails.get(spinnerClient.getSelectedIndex()).iClientID);
	    			            		}
				    			    
					    			    // Stored as the pickers wrote it, yyyy-MM-dd HH:mm, which
					    			    // is the form the bind methods parse back.
					    			    values.put("ApptDate", txtApptDate.getText().toString());
					    				values.put("Notes ", txtNotes.getText().toString());
					    			    values.put("Priority ", strPriority);	
					    			    values.put("IsSavedOffline ", 1);
					    			    values.put("ModifiedDate ", strModifiedDate);
					    			    values.put("AccountID", iUserID);	    			    
					    			    
					    			    db.insert("AppointmentsList", null, values);
					    			    
		    			            	// The archive data is the priority and the notes joined by
		    			            	// a space.
		    			            	Archive oArchive =BuildArchive(ArchiveAction.ApptCreated.toString(), strPriority + " " + txtNotes.getText().toString());
		    		                	SaveArchiveAction(oArchive);					    			    
					    			    
					    			    // Gives the client row the same modified timestamp as the
					    			    // new appointment.
					    			    UpdateClient(iClientID, strModifiedDate);
			    			            	
	    			            		txtApptDate.setText("");
	    			            		txtNotes.setText("");	    			            	
	    			            	}

	    			            	// Reached only after a successful save. The add button is
	    			            	// hidden in calendar mode, so the one-month BindListView here
	    			            	// is what onResume would also bind.
	    			            	dData.dismiss();                    
	    			            	BindListView();
	    			            }
	    			            });	 
	    			        
	    			        // Clears the two fields and closes the dialog without saving.
	    			        BootstrapButton btnCancel = (BootstrapButton)dData.findViewById(R.id.btnCancel); 
	    			        btnCancel.setVisibility(View.VISIBLE);
	    			        btnCancel.setOnClickListener(new View.OnClickListener() {
	    			            public void onClick(View v) {
	    			            	txtApptDate.setText("");
	    			            	txtNotes.setText("");
	    				    		dData.dismiss();
	    			            }
	    			            }); 	    			        
	    			        
	        				// Repeats the font choice after spinnerPriority and spinnerClient were
	        				// assigned, so applyFontRecursively's spinner branches now style this
	        				// dialog's spinners.
	        				String strFontType2 = SPInApp.getString("FontType", "1");  
	        				fontPath = "fonts/mono.ttf";
	        				if (!strFontType2.equals("1"))
	        				{
	        					if (strFontType2.equals("2"))
	        					{
	        						fontPath = "fonts/timesroman.ttf";
	        					}
	        					else if (strFontType2.equals("3"))
	        					{
	        						fontPath = "fonts/arial.ttf";
	        					}
	        					else if (strFontType2.equals("4"))
	        					{
	        						fontPath = "fonts/mono.ttf";
	        					}
	        					else
	        					{
	        						fontPath = "fonts/lucida.ttf";
	        					}       
	        				}
	        				else
	        				{
	        					fontPath = "fonts/lucida.ttf";
	        				}  
	        				
	    					Typeface tf2 = Typeface.createFromAsset(getAssets(), fontPath);
	    					
	    					ViewGroup v2 = (ViewGroup) dData.findViewById(android.R.id.content).getRootView();
	    					applyFontRecursively (v2,tf2);
	    			        
	   						// Shows the colour swatch for positions 1 to 3 and clears it for the
	   						// placeholder.
	   						spinnerPriority.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

	   						    @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
	   						    	Button btnApptPriority =(Button)dData.findViewById(R.id.btnApptPriority);				        			    	
	   						    		
	   						    	if (position == 1)
	   						    	{
		   						    	
	   						        	btnApptPriority.setBackgroundResource(R.drawable.low);	
	   						    	}
	   						    	else if (position == 2)
	   						    	{	    						    		
	   						    		
	   						        	btnApptPriority.setBackgroundResource(R.drawable.medium);
	   						    	}
	   						    	else if (position == 3)
	   						    	{
	   						       	 	btnApptPriority.setBackgroundResource(R.drawable.high);
	   						    	}	
	   						    	else{
	   						        	btnApptPriority.setBackgroundResource(0);	
	   						    	}
	   						    	
	   						    }
	   						});
	   						
	   						spinnerPriority.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
	   					        @Override 
	   					        public void onNothingSelected(MaterialSpinner spinner) {
	   					        }
	   						});		 
	   						
	   						// Positions 0 to 3 match the index checks in the save handler and in
	   						// the swatch listener.
	   						ArrayList<String> arrPriority = new ArrayList<String>();
	   						arrPriority.add("-- Select Priority --");
	    					
	    					arrPriority.add("Low");
	    					arrPriority.add("Medium");
	    					arrPriority.add("High");
	    					
	    					spinnerPriority.setAdapter(new MyCustomAdapterNew(oContext, arrPriority));
	    					

	        				dData.show();	 					
												
	        			}
	        			catch(Exception ex) 
	        			{
	        				Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
	        			}	
		            }
		        });
				
				// Initial adapter built from the intent data; onResume replaces it.
				expListView = (ExpandableListView) findViewById(R.id.lstOptions);
				
				listAdapter3 = new ExpandableListAdapter3(this, listDataPriority, listDataApptDetails);                   
					  
		        expListView.setAdapter(listAdapter3);
		        
		        inputsearch = (BootstrapEditText)findViewById(R.id.inputSearch);
		        // Each text change filters the last bound groups down to clients whose first name
		        // starts with the text. It does not change listDataPriority or
		        // listDataApptDetails.
		        inputsearch.addTextChangedListener(new TextWatcher() {
		                
		                @Override
		                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
	    					ArrayList<Integer> arrClientID = new ArrayList<Integer>();	
	    					String strClientFilter = cs.toString();		
	    	            	
	    	            	// LIKE with a trailing % is a prefix match, and the text is bound as a
	    	            	// parameter. SQLite LIKE ignores ASCII case by default, so "an"
	    	            	// matches "Ana". Empty text becomes "%", which matches every
	    	            	// non-deleted client that has a first name.
	    	            	Cursor cs0 = db.rawQuery("Select distinct ClientID from Client where ifnull(IsDeleted,0) <> 1 and  AccountID = " + iUserID  +" and FirstName like ?", new String[]{strClientFilter + "%"});

	    	        		if (cs0 != null) 
	    	        		{
	    	        			if (cs0.moveToFirst()) 
	    	        			{	    	        				
	    	        				do 
	    	        				{	    	        					
	    	        					arrClientID.add(cs0.getInt(cs0.getColumnIndex("ClientID")));
	    	        				    } while(cs0.moveToNext());
	    	        			   }
	    	        			  }            	                		
	    	        		cs0.close();
	    	            	
	    					ArrayList<String> arrHeader = new ArrayList<String>();
	    					HashMap<String, List<ClientAppt>> arrCollection = new HashMap<String, List<ClientAppt>>();	
			        		
			        		// Walks the groups in header order and keeps the appointments whose
			        		// client id is in the match list. A group left empty is dropped
			        		// together with its header.
			        		for (String strHeader : listDataPriority)
			        		{				        			
			        			List<ClientAppt> arrClientAppt = listDataApptDetails.get(String.valueOf(strHeader));
			        			List<ClientAppt> arrClientApptChild = new ArrayList<ClientAppt>();
			        			
			        			for (ClientAppt oClientAppt : arrClientAppt)
			        			{
									for (Integer iClientID : arrClientID)
									{
										// Comparing an Integer with an int field unboxes it, so
										// this compares values.
										if (iClientID == oClientAppt.iClientID)
											arrClientApptChild.add(oClientAppt);
									}
			        				

			        			}
			        			if (arrClientApptChild.size() > 0)
			        			{				    			    
			        				arrHeader.add(strHeader);
			        				arrCollection.put(String.valueOf(strHeader), arrClientApptChild);		        			
			        			}
			        		}
		        			
		        			// Only the adapter changes; the headers and map behind it stay as they
		        			// were last bound.
		        			try {
							        listAdapter3 = new ExpandableListAdapter3(oContext, arrHeader, arrCollection);      
							        
							        expListView.setAdapter(listAdapter3);		        			
		        			}
		        			catch(Exception e)
		        			{
		        				Toast.makeText(getBaseContext(), e.getMessage(),Toast.LENGTH_SHORT).show();
		        			}

		                }
		                
		                @Override
		                public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
		                        int arg3) {
		                    
		                }
		                
		                @Override
		                public void afterTextChanged(Editable arg0) {
		                }
		            });
		        
				// Selects the child at the positions passed from the map screen; they index into
				// the intent-supplied groups.
				if (strMode.equals("FromMap")) 
				{
					int iGroupPosition=(int)getIntent().getExtras().get("iGroupPosition");
					int iChildPosition=(int)getIntent().getExtras().get("iChildPosition");									
					
					expListView.setSelectedChild(iGroupPosition, iChildPosition, false);
				}		      
				
				// Calendar mode shows one day read-only, with no add button and no date filter
				// row.
				if (strMode.equals("FromCalender")) 
				{
					btnAppt.setVisibility(View.GONE);
					LinearLayout liApptDates = (LinearLayout)findViewById(R.id.liApptDates);
					liApptDates.setVisibility(View.GONE);
				}
				
				// Same choice as in the dialog, except that the starting Lucida value is kept for
				// an unknown FontType.
				String strFontType = SPInApp.getString("FontType", "1");  
				String fontPath = "fonts/lucida.ttf";
								
				if (!strFontType.equals("1"))
				{
					if (strFontType.equals("2"))
					{
						fontPath = "fonts/timesroman.ttf";
					}
					else if (strFontType.equals("3"))
					{
						fontPath = "fonts/arial.ttf";
					}
					else if (strFontType.equals("4"))
					{
						fontPath = "fonts/mono.ttf";
					}   	        	    	
				}
				else
				{
					fontPath = "fonts/lucida.ttf";
				}        
				
				Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
				
				ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content).getRootView();
				applyFontRecursively (rootView,tf);					        
		        
			}
			catch (Exception ex)
			{
	        	// Logged through db, which is open once CreateDatabaseConnection has run.
	        	SaveErrorLog(BuildAppErrorlog(ex));
				Toast.makeText(getBaseContext(), "Error Showing Appointment List.", Toast.LENGTH_SHORT).show();		
			}
		}	 

	/**
	 * Sets IsSavedOffline to 1 and the new timestamp on the client row. The id is concatenated
	 * into the where clause, and an unknown id changes no row.
	 */
	private void UpdateClient( int iClientID, String strModifiedDate) {
	    ContentValues values = new ContentValues();
	    values.put("IsSavedOffline ", 1);
	    values.put("ModifiedDate ", strModifiedDate);
	    
	    db.update("Client", values, "ClientID="+iClientID, null); 		
	}
	
	/**
	 * Picks a default text size from the screen diagonal and lets the FontSize preference override
	 * it. It then applies the typeface and size to both spinners and, recursively, to each child
	 * of lv whose exact class is one of five widget classes.
	 */
	@Override
	public void applyFontRecursively (ViewGroup lv, Typeface tf) 
	{
		try 
		{
		     String strDeviceDPI = "";
		     DisplayMetrics dm = new DisplayMetrics();
		     getWindowManager().getDefaultDisplay().getMetrics(dm);
		     double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		     double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		     double screenInches = Math.sqrt(x+y);
		     
		     // Buckets by diagonal: up to 4 inches is LDPI, up to 5 MDPI, up to 7 HDPI, up to 9
		     // XHDPI and up to 14 XXHDPI. Larger screens match none of these and keep the default
		     // "14". Example: 5.25 inches falls in HDPI.
		     if(screenInches<=4)
		     strDeviceDPI = "LDPI";
		     else if(screenInches>4 && screenInches<=5)
		     strDeviceDPI = "MDPI";
		     else if(screenInches>5 && screenInches<=7)
		     strDeviceDPI = "HDPI";            
		     else if(screenInches>7 && screenInches<=9)
		     strDeviceDPI = "XHDPI";
		     else if(screenInches>9 && screenInches<=14)
		     strDeviceDPI = "XXHDPI";
		     
		     String strDefaultFontSize = "14";
		     
		     // == works here because strDeviceDPI is only ever assigned these same string
		     // literals, which Java interns.
		     if(strDeviceDPI==("LDPI")) 
		     {
		    	 strDefaultFontSize = "12";
		     }
		     else if(strDeviceDPI==("MDPI")) 
		     {
		    	 strDefaultFontSize = "12";
		     }
		     else if(strDeviceDPI==("HDPI")) 
		     {
		    	 strDefaultFontSize = "14";
		     }
		     else if(strDeviceDPI==("XHDPI")) 
		     {
		    	 strDefaultFontSize = "20";
		     }
		     else if(strDeviceDPI==("XXHDPI")) 
		     {
		    	 strDefaultFontSize = "22";
		     }
		     
			// A stored FontSize takes priority over the computed default; for example, a default
			// of "14" with a stored "18" gives 18. A non-numeric value makes valueOf throw, and
			// the catch below logs it.
			String strFontSize	= SPInApp.getString("FontSize",strDefaultFontSize);			
			Integer iFontSize=Integer.valueOf(strFontSize);
			
			// A stored 1 means the computed default is used instead.
			if (iFontSize==1)
			{
				iFontSize=Integer.valueOf(strDefaultFontSize);
			}		   		 
		 	
			// Both spinners are null until an add dialog has been built, so the activity-wide pass
			// from onCreate skips them.
			if (spinnerPriority != null)
			{
				spinnerPriority.setTypeface(tf);
				spinnerPriority.setTextSize(TypedValue.COMPLEX_UNIT_SP,iFontSize);
			}
		 	
		 	if (spinnerClient != null)
		 	{
		 		spinnerClient.setTypeface(tf);
		 		spinnerClient.setTextSize(TypedValue.COMPLEX_UNIT_SP,iFontSize);
		 	}
			        
		    // Recurses into view groups; leaf views are matched below.
		    for (int i = 0; i < lv.getChildCount (); ++i) {
		        View nextChild = lv.getChildAt (i);
		        if (nextChild instanceof ViewGroup) 
		        {
		            applyFontRecursively ((ViewGroup) nextChild, tf);
		        }
		        else if (nextChild != null)
		        {
		        	// The getClass() comparison matches only the exact class, so a subclass of
		        	// these, or any other widget, keeps its typeface and size.
		        	if(nextChild.getClass()== TextView.class)
		        	{
		        		((TextView) nextChild).setTypeface (tf);
		        		((TextView) nextChild).setTextSize(TypedValue.COMPLEX_UNIT_SP,iFontSize);
		        	}        	
		        	else if(nextChild.getClass()== Button.class)
		        	{
		        		((Button) nextChild).setTypeface (tf);
		        		((Button) nextChild).setTextSize(TypedValue.COMPLEX_UNIT_SP,iFontSize);
		        	}           	
		        	else if(nextChild.getClass()== EditText.class)
		        	{
		        		((EditText) nextChild).setTypeface (tf);
		        		((EditText) nextChild).setTextSize(TypedValue.COMPLEX_UNIT_SP,iFontSize);
		        	}            	
		        	else if(nextChild.getClass()== BootstrapEditText.class)
		        	{
		        		((BootstrapEditText) nextChild).setTypeface (tf);
		        		((BootstrapEditText) nextChild).setTextSize(TypedValue.COMPLEX_UNIT_SP,iFontSize);
		        	}
		        	else if(nextChild.getClass()== BootstrapButton.class)
		        	{
		        		((BootstrapButton) nextChild).setTypeface (tf);
		        		((BootstrapButton) nextChild).setTextSize(TypedValue.COMPLEX_UNIT_SP,iFontSize);
		        	}            		            	
		        			        	
		        }
		    }
		}
		catch (Exception ex)
		{
        	SaveErrorLog(BuildAppErrorlog(ex));
		}		
	}	
	
	/**
	 * Replaces the shown groups with this account's appointments (in a client's list, that client's)
	 * between the two times, one group per distinct priority, each ordered by ApptDate.
	 */
	@Override
	public void FilterApptsbyDate(String strFrom, String strTo) 
	{
		try 
		{			
		   	 // ApptDate is parsed to the minute, the same resolution as the bounds.
		   	 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());  		
			// The fields are replaced before querying, so an empty result leaves them empty.
			listDataPriority = new ArrayList<String>();
			listDataApptDetails= new HashMap<String, List<ClientAppt>>();
					
			String strClientFilter = "";
			// Placeholders go in the order from, to, then the client id when present; each group
			// query appends its priority last.
			List<String> arrArgs = new ArrayList<String>();
			arrArgs.add(strFrom);
			arrArgs.add(strTo);
			if (strMode.equals("ClientApptList"))
			{
				strClientFilter = " and ClientID = ?";
				arrArgs.add(String.valueOf(oClientDetails.iClientID));
			}
			// Compares ApptDate, formatted to the minute, as text. Zero-padded yyyy-MM-dd HH:mm
			// sorts in time order, and BETWEEN includes both ends. An empty start sorts below
			// every value and leaves no lower bound, and a start without its time sorts before
			// every time on that day.
			Cursor cs1 = db.rawQuery("Select distinct Priority  from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID  +" and strftime('%Y-%m-%d %H:%M', ApptDate) BETWEEN ? AND ?" + strClientFilter, arrArgs.toArray(new String[0]));
			
			if (cs1 != null) 
			{
				if (cs1.moveToFirst()) 
				{	    	        				
					do 
					{	    	        					
						listDataPriority.add(cs1.getString(cs1.getColumnIndex("Priority")));
				    } while(cs1.moveToNext());
				   }
				  }   
			
			for (String strPriority : listDataPriority)
			{
				List<ClientAppt> arrClientAppt = new ArrayList<ClientAppt>();
				
				// Makes a fresh copy per group, so priorities do not pile up in the shared
				// argument list.
				List<String> arrPriorityArgs = new ArrayList<String>(arrArgs);
				arrPriorityArgs.add(String.valueOf(strPriority));
				Cursor cs2 = db.rawQuery("Select *  from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID  +" and strftime('%Y-%m-%d %H:%M', ApptDate) BETWEEN ? AND ?" + strClientFilter + " and Priority=? order by ApptDate" , arrPriorityArgs.toArray(new String[0]));
				if (cs2 != null) 
				{
					if (cs2.moveToFirst()) 
					{	    	        				
						do 
						{	    	 
							ClientAppt oClientAppt;
							try {
								// A row whose ApptDate does not parse is added as null.
								oClientAppt = new ClientAppt(cs2.getInt(cs2.getColumnIndex("AppointmentID")),cs2.getInt(cs2.getColumnIndex("ClientID")),df.parse(cs2.getString(cs2.getColumnIndex("ApptDate"))),cs2.getString(cs2.getColumnIndex("Notes")),cs2.getString(cs2.getColumnIndex("Priority")),cs2.getInt(cs2.getColumnIndex("AccountID")));
							} catch (ParseException e) {
								e.printStackTrace();
								oClientAppt = null;
							}	
							arrClientAppt.add(oClientAppt);
					    } while(cs2.moveToNext());
					   }
					  }
				listDataApptDetails.put(strPriority, arrClientAppt);
			}
			
			expListView = (ExpandableListView) findViewById(R.id.lstOptions);
			
			listAdapter3 = new ExpandableListAdapter3(oContext, listDataPriority, listDataApptDetails);                   
				  
	        expListView.setAdapter(listAdapter3);
	        
	        // The adapter is already set, so an empty result shows an empty list along with the
	        // toast.
	        if (listDataApptDetails.size() == 0)
	        {
	        	Toast.makeText(getBaseContext(), "No Appointments found.", Toast.LENGTH_SHORT).show();	
	        	return;
	        }
		}
		catch (Exception ex)
		{
        	SaveErrorLog(BuildAppErrorlog(ex));
		}				
	}

	/**
	 * Places the separator between each element's toString. Example: [3, 7, 9] with "," gives
	 * "3,7,9"; an empty collection gives no text.
	 */
	@Override
	public String join(Collection<?> s, String strSeparator) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> iter = s.iterator();
        if (iter.hasNext())
            sb.append(iter.next().toString());
        while (iter.hasNext()) {
            sb.append(strSeparator);
            sb.append(iter.next().toString());
        }
        return sb.toString();
    }	
	
	/**
	 * Rebinds from the database on every resume, so changes made in newappointment appear on
	 * return. Calendar mode shows its one day and other modes show the month window. It then
	 * registers the three receivers that onPause unregisters.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		try 
		{
			if (strMode.equals("FromCalender")) 
			{
		   		CurrentDateBindListView(strCurrentDate);        		
			}
			else
			{
			BindListView();
			}
			
            //SMS send status
			smsSentReceiver = new BroadcastReceiver() 
            {
                @Override
                public void onReceive(Context context, Intent arg1) 
                {
                    switch (getResultCode()) 
                    {
                        case Activity.RESULT_OK:
                            Toast.makeText(getBaseContext(), "SMS has been sent",Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            Toast.makeText(getBaseContext(), "Generic Failure",Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Toast.makeText(getBaseContext(), "No Service",Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(getBaseContext(), "Null PDU",Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Toast.makeText(getBaseContext(), "Radio Off",Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            
            // Does the same for "SMS_DELIVERED", reporting delivered or not delivered.
            smsDeliveredReceiver = new BroadcastReceiver() 
            {
                @Override
                public void onReceive(Context context, Intent arg1) 
                {
                    switch (getResultCode()) 
                    {
                        case Activity.RESULT_OK:
                            Toast.makeText(getBaseContext(), "SMS Delivered",Toast.LENGTH_SHORT).show();
                            break;
                        case Activity.RESULT_CANCELED:
                            Toast.makeText(getBaseContext(), "SMS not delivered",Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            
			registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
			registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED")); 
			
			// These three calls leave the network receiver registered once, matching the single
			// unregister in onPause.
			registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter); 
			unregisterReceiver(mNetworkStateIntentReceiver);
			registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);			
		}
		catch (Exception ex)
		{
        	SaveErrorLog(BuildAppErrorlog(ex));
		}	
	}
	
	/**
	 * Removes the three receivers registered in onResume.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
        unregisterReceiver(smsSentReceiver);
        unregisterReceiver(smsDeliveredReceiver);	
        unregisterReceiver(mNetworkStateIntentReceiver);
	}

//Time and date dialogs
	static final int DATE_DIALOG_ID1 = 999;
	/**
	 * Dialog keys for showDialog. Each date id has a time id that its listener opens next: ID1
	 * serves the add dialog, ID4 the start of the filter and ID5 its end.
	 */
	static final int DATE_DIALOG_ID4 = 1005;
	static final int DATE_DIALOG_ID5 = 1007;
	static final int TIME_DIALOG_ID1 = 1002;
	static final int TIME_DIALOG_ID4 = 1006;
	static final int TIME_DIALOG_ID5 = 1008;
	/**
	 * Current date and time used as the pickers' initial values. onCreateDialog refills them, and
	 * the date listeners overwrite the date parts.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int mins;	

	/**
	 * With showDialog, Activity calls onCreateDialog only the first time an id is shown and reuses
	 * that dialog afterwards. A picker therefore starts at the time of its first use and then
	 * keeps whatever value it last held. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		try
		{
			final Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			
			hour = c.get(Calendar.HOUR_OF_DAY);
			mins = c.get(Calendar.MINUTE);
			
			if (id == DATE_DIALOG_ID1)
				return new DatePickerDialog(this, datePickerListener1, year, month,day);
			else if (id == TIME_DIALOG_ID1)
				return new TimePickerDialog(this, timePickerListener1, hour, mins,true); 			
			else if (id == DATE_DIALOG_ID4)
				return new DatePickerDialog(this, datePickerListener4, year, month,day);
			else if (id == TIME_DIALOG_ID4)
				return new TimePickerDialog(this, timePickerListener4, hour, mins,true);
			else if (id == DATE_DIALOG_ID5)
				return new DatePickerDialog(this, datePickerListener5, year, month,day);
			else if (id == TIME_DIALOG_ID5)
				return new TimePickerDialog(this, timePickerListener5, hour, mins,true);
		}
		catch (Exception ex)
		{
        	SaveErrorLog(BuildAppErrorlog(ex));
		}
		
		return null;
	}

	/**
	 * Keeps the chosen date with the current time of day, writes it as yyyy-MM-dd to the start
	 * field, then opens the start time picker. selectedMonth is zero-based, as Calendar.MONTH
	 * expects, so 0 prints as 01.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener4 = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) 
		{
			try
			{
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;

				dStartDatedatetime=Calendar.getInstance();
				dStartDatedatetime.set(Calendar.YEAR,selectedYear);
				dStartDatedatetime.set(Calendar.MONTH,selectedMonth);
				dStartDatedatetime.set(Calendar.DAY_OF_MONTH, day);			
				
				BootstrapEditText txtStartDate = (BootstrapEditText)findViewById(R.id.txtStartDate);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				txtStartDate.setText(df.format(dStartDatedatetime.getTime()));
			
										
				showDialog(TIME_DIALOG_ID4);	
			}
			catch (Exception ex)
			{
	        	SaveErrorLog(BuildAppErrorlog(ex));
				Toast.makeText(getBaseContext(), "Error Setting Date.", Toast.LENGTH_SHORT).show();	
			}
		}
	};

	/**
	 * Zero-pads both parts, so 9 and 5 become "09:05", and appends them to the start date to give
	 * yyyy-MM-dd HH:mm. It relies on datePickerListener4 having set dStartDatedatetime.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener4 = new TimePickerDialog.OnTimeSetListener() 
	{
		public void onTimeSet(TimePicker view, int selectedHour,int selectedMinute) 
		{
			try 
			{
				String strMinute = String.valueOf(selectedMinute);
				String strHour = String.valueOf(selectedHour);

				if (strMinute.length() == 1) 
				{
					strMinute = "0" + String.valueOf(selectedMinute);
				} 
				else 
				{
					strMinute = String.valueOf(selectedMinute);
				}

				if (strHour.length() == 1) 
				{
					strHour = "0" + String.valueOf(selectedHour);
				} 
				else 
				{
					strHour = String.valueOf(selectedHour);
				}

				BootstrapEditText txtStartDate = (BootstrapEditText)findViewById(R.id.txtStartDate);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

				txtStartDate.setText(df.format(dStartDatedatetime.getTime()) + " " + strHour + ":" + strMinute);				
				
			} 
			catch (Exception e) 
			{
	        	SaveErrorLog(BuildAppErrorlog(e));
				Toast.makeText(getBaseContext(), "Error Setting Time.", Toast.LENGTH_SHORT).show();	
			}

		}
	};	
	
	/**
	 * Same as the start date, but for the end field; no filtering happens until a time is chosen.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener5 = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) 
		{
			try
			{
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;

				dEndDatedatetime=Calendar.getInstance();
				dEndDatedatetime.set(Calendar.YEAR,selectedYear);
				dEndDatedatetime.set(Calendar.MONTH,selectedMonth);
				dEndDatedatetime.set(Calendar.DAY_OF_MONTH, day);				
				
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");				
				String strSelectedDate = df.format(dEndDatedatetime.getTime());
								
				BootstrapEditText txtEndDate = (BootstrapEditText)findViewById(R.id.txtEndDate);
				BootstrapEditText txtStartDate = (BootstrapEditText)findViewById(R.id.txtStartDate);
				
				txtEndDate.setText(strSelectedDate);		
										
				showDialog(TIME_DIALOG_ID5);	
			}
			catch (Exception ex)
			{
	        	SaveErrorLog(BuildAppErrorlog(ex));
				Toast.makeText(getBaseContext(), "Error Setting Date.", Toast.LENGTH_SHORT).show();	
			}
		}
	};

	/**
	 * Completes the end field, then filters by the text of both fields. Exceptions here are only
	 * toasted, not logged.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener5 = new TimePickerDialog.OnTimeSetListener() 
	{
		public void onTimeSet(TimePicker view, int selectedHour,int selectedMinute) 
		{
			try 
			{
				String strMinute = String.valueOf(selectedMinute);
				String strHour = String.valueOf(selectedHour);

				if (strMinute.length() == 1) 
				{
					strMinute = "0" + String.valueOf(selectedMinute);					
				} 
				else 
				{
					strMinute = String.valueOf(selectedMinute);
				}

				if (strHour.length() == 1) 
				{
					strHour = "0" + String.valueOf(selectedHour);
				} 
				else 
				{
					strHour = String.valueOf(selectedHour);
				}

				BootstrapEditText txtEndDate = (BootstrapEditText)findViewById(R.id.txtEndDate);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

				txtEndDate.setText(df.format(dEndDatedatetime.getTime()) + " " + strHour + ":" + strMinute);
				
				BootstrapEditText txtStartDate = (BootstrapEditText)findViewById(R.id.txtStartDate);

				// Passes the field text rather than the calendars, so a start whose time picker
				// was dismissed is a bare yyyy-MM-dd.
				FilterApptsbyDate(txtStartDate.getText().toString(), txtEndDate.getText().toString());
			} 
			catch (Exception e) 
			{
				Toast.makeText(getBaseContext(), "Error Setting Time.", Toast.LENGTH_SHORT).show();	
			}

		}
	};
	
	/**
	 * Writes into the add dialog held in dData, so it works only while that dialog is the current
	 * one.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			try
			{
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;

				dDialogApptDatedatetime=Calendar.getInstance();
				dDialogApptDatedatetime.set(Calendar.YEAR,selectedYear);
				dDialogApptDatedatetime.set(Calendar.MONTH,selectedMonth);
				dDialogApptDatedatetime.set(Calendar.DAY_OF_MONTH, day);
				
				
				// Midnight until a time is picked, so a cancelled time picker still leaves a
				// complete "yyyy-MM-dd HH:mm" date.
				BootstrapEditText txtDate = (BootstrapEditText)dData.findViewById(R.id.txtappdate);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				txtDate.setText(df.format(dDialogApptDatedatetime.getTime()) + " 00:00");
			
										
				showDialog(TIME_DIALOG_ID1);	
			}
			catch (Exception ex)
			{
	        	SaveErrorLog(BuildAppErrorlog(ex));
				Toast.makeText(getBaseContext(), "Error Setting Date.", Toast.LENGTH_SHORT).show();	
			}
		}
	};

	/**
	 * Replaces the midnight time with the chosen one, zero-padded as in the filter pickers.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener1 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			try {
				String strMinute = String.valueOf(selectedMinute);
				String strHour = String.valueOf(selectedHour);

				if (strMinute.length() == 1) {
					strMinute = "0" + String.valueOf(selectedMinute);
				} else {
					strMinute = String.valueOf(selectedMinute);
				}

				if (strHour.length() == 1) {
					strHour = "0" + String.valueOf(selectedHour);
				} else {
					strHour = String.valueOf(selectedHour);
				}

				BootstrapEditText txtDate = (BootstrapEditText)dData.findViewById(R.id.txtappdate);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

				txtDate.setText(df.format(dDialogApptDatedatetime.getTime()) + " " + strHour + ":" + strMinute);
				
			} catch (Exception e) {
	        	SaveErrorLog(BuildAppErrorlog(e));
				Toast.makeText(getBaseContext(), "Error Setting Time.", Toast.LENGTH_SHORT).show();	
			}

		}
	};
	
	/**
	 * Builds the client lists for the add dialog: the placeholder first, then each non-deleted
	 * client of the account in query order. It sets the names on dData's spinner, so dData must
	 * already hold the new-appointment layout.
	 */
	@Override
	public void BindClientSpinner() 
	{
		arrClientDetails = new ArrayList<ClientDetails>();
		
		ClientDetails oPlaceholderClient = new ClientDetails(0, 0, "", "", "", "", "", "", "", "","", "",0);
		arrClientDetails.add(oPlaceholderClient);
		
		arrClientNames = new ArrayList<String>();		
		arrClientNames.add("-- Select Client --");
		
		ClientDetails oClientDetails;
		
		Cursor cs0 = db.rawQuery("Select * from Client where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID , null);

		if (cs0.getCount() > 0 && cs0 != null) 
		{
			if (cs0.moveToFirst()) 
			{	    	        				
				do 
				{	    	        					
					int iClientID= cs0.getInt(cs0.getColumnIndex("ClientID"));
					int iAccountID= cs0.getInt(cs0.getColumnIndex("AccountID"));
					int iClientTypeID= cs0.getInt(cs0.getColumnIndex("ClientTypeID"));
					String strFirstName= cs0.getString(cs0.getColumnIndex("FirstName"));
					String strLastName= cs0.getString(cs0.getColumnIndex("LastName"));	
					String strSex= cs0.getString(cs0.getColumnIndex("Sex"));
					String strDesignation= cs0.getString(cs0.getColumnIndex("Designation"));
					String strPhone= cs0.getString(cs0.getColumnIndex("Phone1"));
					String strPhoto= cs0.getString(cs0.getColumnIndex("Photo"));
					String strLikes= cs0.getString(cs0.getColumnIndex("Likes"));	
					String strDislikes= cs0.getString(cs0.getColumnIndex("Dislikes"));
					String strInterests= cs0.getString(cs0.getColumnIndex("Interests"));
					String strEmail= cs0.getString(cs0.getColumnIndex("Email"));				
									
					oClientDetails = new ClientDetails(iClientID, iClientTypeID, strFirstName, strLastName, strPhoto, strSex, strDesignation, strLikes, strDislikes, strInterests, strEmail, strPhone,iAccountID);								
					arrClientDetails.add(oClientDetails);					
					// Names are trimmed, so a client with an empty last name shows just the first
					// name.
					arrClientNames.add((strFirstName + " " + strLastName).trim());
				    } while(cs0.moveToNext());
			   }
			  }
		

				// A local variable shadowing the field; the btnAppt handler later sets the field
				// from the same view.
				MaterialSpinner spinnerClient = (MaterialSpinner)dData.findViewById(R.id.spinnerClient);
				spinnerClient.setAdapter(new MyCustomAdapterNew(this, arrClientNames));	
	}

	/**
	 * Keeps the view so its tag can be read later, then registers and opens a context menu for it.
	 */
	@Override
	public void ShowActionMenu(View v) {
		vwFromAdapter = v;
		registerForContextMenu(v);
		openContextMenu(v);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.apptaction, menu);
	}

	/**
	 * Chooses the action by the item's title text, so the titles in the apptaction menu must match
	 * these strings exactly. It always returns the superclass result.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			oClientApptAddrMode =(ClientApptAddrMode) vwFromAdapter.getTag();
			
			if (item.getTitle().equals("View")) 
			{
				// View and Edit open newappointment with the tagged appointment, and onResume
				// rebinds on return.
				Intent i = new Intent(this, newappointment.class);
				i.putExtra("Mode", "ViewAppt");		
				i.putExtra("ClientApptAddrMode", oClientApptAddrMode);
				startActivity(i);
			}
			else if (item.getTitle().equals("Edit")) 
			{
				Intent i = new Intent(this, newappointment.class);
				i.putExtra("Mode", "EditAppt");	
				i.putExtra("ClientApptAddrMode", oClientApptAddrMode);
				startActivity(i);
			}
			else if (item.getTitle().equals("Delete")) 
			{
				// Marks the row deleted only after Yes, archives the action, then rebinds without
				// that id.
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("Confirm Delete")
				.setMessage("Are you sure you want to delete this appointment?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
					{
			            public void onClick(DialogInterface dialog, int whichButton) 
			            {		        			
		        			// Soft delete limited to this account; the bind queries skip rows
		        			// whose IsDeleted is 1.
		        			db.execSQL("Update AppointmentsList Set IsDeleted = 1 , IsSavedOffline = 1 where AppointmentID = " + oClientApptAddrMode.oAppt.iAppointmentID + " and AccountID = " + iUserID);
		        			
		        			Archive oArchive =BuildArchive(ArchiveAction.ApptDeleted.toString(), "");
		                	SaveArchiveAction(oArchive);
		                	
		        			RebindApptList(oClientApptAddrMode.oAppt.iAppointmentID);
			            }
			        }
				 )
	        	.setNegativeButton("No", null).show();
				
			}
			else if (item.getTitle().equals("Call")) 
			{					
				// ACTION_DIAL opens the dialer with the number filled in and places no call.
				if (oClientApptAddrMode.oClientDetails.iPhone != null && !String.valueOf(oClientApptAddrMode.oClientDetails.iPhone).equals(""))
				{
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:"+oClientApptAddrMode.oClientDetails.iPhone));
				startActivity(callIntent);  	
				}
				else
				{
					Toast.makeText(getBaseContext(), "Please enter a Phone number for the client.", Toast.LENGTH_SHORT).show();	
				}
			}
			else if (item.getTitle().equals("Social")) 
			{		
	            // Shares a plain-text greeting, "Dear " followed by the trimmed full name, through
	            // the system chooser.
	            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	            sharingIntent.setType("text/plain");
	            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
	            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Dear " + (oClientApptAddrMode.oClientDetails.strFirstName+ " " + oClientApptAddrMode.oClientDetails.strLastName).trim());
	            startActivity(Intent.createChooser(sharingIntent, "Share via"));	
			}		
	        else if (item.getTitle().equals("Email")) 
	        {
	        	// message/rfc822 limits the chooser to apps that handle mail; the greeting is the
	        	// same as in Social.
	        	if (oClientApptAddrMode.oClientDetails.strEmail.length()> 0)
	        	{
	                Intent emailIntent = new Intent(Intent.ACTION_SEND);
	                emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{oClientApptAddrMode.oClientDetails.strEmail});
	                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");      
	                emailIntent.putExtra(Intent.EXTRA_TEXT   , "Dear " +(oClientApptAddrMode.oClientDetails.strFirstName+ " " + oClientApptAddrMode.oClientDetails.strLastName).trim());
	                emailIntent.setType("message/rfc822");
	                startActivity(Intent.createChooser(emailIntent, "Select Email Client"));
	        	}
	        	else
	        	{
	        		Toast.makeText(getBaseContext(), "Email not saved for this client.", Toast.LENGTH_SHORT).show();	
	        	}
	        }	
	        else if (item.getTitle().equals("SMS")) 
	        {
	        	// Replaces dData with the SMS dialog. The send handler hands the text to a
	        	// messaging app rather than sending it from here.
	        	if (oClientApptAddrMode.oClientDetails.iPhone != null && !String.valueOf(oClientApptAddrMode.oClientDetails.iPhone).equals(""))
	        	{	        		

					// custom dialog
					dData = new Dialog(oContext);
					dData.setContentView(R.layout.smstext);
					dData.setTitle("Send SMS");
					
					final BootstrapEditText txtsms = (BootstrapEditText)dData.findViewById(R.id.txtsms);									
					
					final String strPhoneToSend = String.valueOf(oClientApptAddrMode.oClientDetails.iPhone);
					
			        // Assign click listener for button
			        BootstrapButton btnSendsms = (BootstrapButton)dData.findViewById(R.id.btnSendsms); 
			        btnSendsms.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	BootstrapEditText txt = (BootstrapEditText)dData.findViewById(R.id.txtsms);
			            	
			            	if(txt.getText().toString().trim().length() == 0 ){
			            		Toast.makeText(getBaseContext(),"Enter Text.", Toast.LENGTH_SHORT).show();
			            	}
			            	else
			            	{
				            	String smsMessage = txt.getText().toString();
				            	
				            	   // smsto with sms_body opens a messaging app with the number and
				            	   // text filled in. When no app resolves, nothing starts, but the
				            	   // dialog still closes.
				            	   Intent intent = new Intent(Intent.ACTION_SENDTO);
				            	    intent.setType("text/plain");
				            	    intent.setData(Uri.parse("smsto:" + String.valueOf(oClientApptAddrMode.oClientDetails.iPhone)));
				            	    intent.putExtra("sms_body", smsMessage);
				            	    if (intent.resolveActivity(getPackageManager()) != null) 
				            	    {
				            	        startActivity(intent);
				            	    }		            	
		    		        	
		    		 			dData.dismiss();  					            	
			            	}	 			    		        
			            }
			            });
			        BootstrapButton btnCancel = (BootstrapButton)dData.findViewById(R.id.btnCancel); 
			        btnCancel.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	txtsms.setText("");
				    		dData.dismiss();
			            }
			            });	        			        	
				    // now that the dialog is set up, it's time to show it
			        dData.show();                 		
	        	}
	        	else
	        	{
	        		Toast.makeText(getBaseContext(), "Please enter a Phone number for the client.", Toast.LENGTH_SHORT).show();	
	        	}
	        }			
		} 
		catch (Exception ex) 
		{
        	SaveErrorLog(BuildAppErrorlog(ex));
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Rebuilds the list from the ids currently shown, minus iAppointmentID, re-reading those rows
	 * from the database. Example: groups holding ids 3, 7 and 9 with 7 deleted query AppointmentID
	 * IN (3,9), so a date filter in effect stays in effect.
	 */
	@Override
	public void RebindApptList(int iAppointmentID) 
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

		ArrayList<String> arrPriority= new ArrayList<String>();
		HashMap<String, List<ClientAppt>> arrApptData = new HashMap<String, List<ClientAppt>>();
		
		ArrayList<Integer> arrAppointmentID = new ArrayList<Integer>();
		for (String strHeader : listDataPriority) 
		{
			List<ClientAppt> arrClientAppt = listDataApptDetails.get(strHeader);
			for (ClientAppt oClientAppt : arrClientAppt) 
			{
				if(iAppointmentID != oClientAppt.iAppointmentID )
				{
					arrAppointmentID.add(oClientAppt.iAppointmentID);
				}
			}
		}
		
	
	    String strAppointments = join(arrAppointmentID, ",");
	    
	    String strHeaderSQLQuery = "";
		// The id list is concatenated into the IN clause, while the priority is a bound parameter.
		if (strMode.equals("ClientApptList"))
		{
			strHeaderSQLQuery = "Select Distinct Priority from AppointmentsList where ifnull(IsDeleted,0) <> 1 and ClientID = " + oClientDetails.iClientID + " and AppointmentID IN  (" + join(arrAppointmentID, ",") + ")";
		}
		else
		{
			strHeaderSQLQuery = "Select Distinct Priority from AppointmentsList where ifnull(IsDeleted,0) <> 1 and AppointmentID IN  (" + join(arrAppointmentID, ",") + ")";
		}	    
	    
	    Cursor cursor0 = db.rawQuery(strHeaderSQLQuery, null);
		
		if (cursor0.getCount() > 0 && cursor0 != null) 
		{
			if (cursor0.moveToFirst()) 
			{
				do 
				{
					arrPriority.add(cursor0.getString(cursor0.getColumnIndex("Priority")));
				} while (cursor0.moveToNext());
			}
		}

		// One row query per priority found above, limited to the same ids and ordered by ApptDate.
		for (String strHeader : arrPriority) 
		{
			List<ClientAppt> arrClientAppt = new ArrayList<ClientAppt>();
			Cursor cursor = null;
			if (strMode.equals("ClientApptList"))
			{
				cursor= db.rawQuery("Select * from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and ClientID = " + oClientDetails.iClientID + " and AppointmentID IN  (" + join(arrAppointmentID, ",") + ") and Priority=? order by ApptDate", new String[]{String.valueOf(strHeader)});
			}
			else
			{
				cursor= db.rawQuery("Select * from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and AppointmentID IN  (" + join(arrAppointmentID, ",") + ") and Priority=? order by ApptDate", new String[]{String.valueOf(strHeader)});
			}

			if (cursor != null) 
			{
				if (cursor.moveToFirst()) 
				{
					do 
					{
						ClientAppt oClientAppt;
						
						try {
							oClientAppt = new ClientAppt(cursor.getInt(cursor.getColumnIndex("AppointmentID")), cursor.getInt(cursor.getColumnIndex("ClientID")), df.parse(cursor.getString(cursor.getColumnIndex("ApptDate"))), cursor.getString(cursor.getColumnIndex("Notes")), cursor.getString(cursor.getColumnIndex("Priority")),cursor.getInt(cursor.getColumnIndex("AccountID")));
						} catch (ParseException e) {
							e.printStackTrace();
							oClientAppt = null;
						}						
						arrClientAppt.add(oClientAppt);
					} 
					while (cursor.moveToNext());
				}
			}
			arrApptData.put(strHeader, arrClientAppt);
		}

		// The adapter is built first and then both fields are replaced, so later searches and
		// rebinds use this set.
		listAdapter3 = new ExpandableListAdapter3(this,
				arrPriority, arrApptData);
		listDataPriority = arrPriority;
		listDataApptDetails = arrApptData;
		expListView.setAdapter(listAdapter3);	
	}	
	
	/**
	 * Binds the window from today to one month ahead, comparing date parts only, so every time on
	 * both end days is included. Calendar.add clamps the day: the 31st of a month followed by a
	 * 30-day month gives the 30th.
	 */
	@Override
	public void BindListView() 
	{
		ArrayList<String> arrPriority= new ArrayList<String>();
		HashMap<String, List<ClientAppt>> arrApptData = new HashMap<String, List<ClientAppt>>();
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());  
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());  
		Date now = new Date();
		// A local variable shadowing the strCurrentDate field, which stays as calendar mode's day.
		String strCurrentDate = sdf2.format(now);		
		
	    Calendar cal = Calendar.getInstance();
	    cal.add(Calendar.MONTH, 1);
	    Date currentDatePlusOne = cal.getTime();
	    String strToDate = sdf2.format(currentDatePlusOne);
		
	    String strHeaderSQLQuery = "";
		if (strMode.equals("ClientApptList")) 		
		{
			// The bounds are inlined into the header query and bound as parameters in the row
			// query below.
			strHeaderSQLQuery = "Select distinct Priority  from  AppointmentsList  where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID  +" and ClientID = " + oClientDetails.iClientID + " and strftime('%Y-%m-%d', ApptDate) BETWEEN '" + strCurrentDate + "' AND '" + strToDate  + "' order by ApptDate";
		}
		else
		{
			strHeaderSQLQuery = "Select distinct Priority  from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID  +" and strftime('%Y-%m-%d', ApptDate) BETWEEN '" + strCurrentDate + "' AND '" + strToDate  + "' order by ApptDate";
		}	    
	
	    Cursor cursor0 = db.rawQuery(strHeaderSQLQuery, null);
		
		if (cursor0 != null) 
		{
			if (cursor0.moveToFirst()) 
			{
				do 
				{
					arrPriority.add(cursor0.getString(cursor0.getColumnIndex("Priority")));
				} while (cursor0.moveToNext());
			}
		}

		// Each priority found above gets its own query with the same window and client filter,
		// with rows ordered by ApptDate.
		for (String strPriority : arrPriority) 
		{
			List<ClientAppt> arrClientAppt = new ArrayList<ClientAppt>();
			Cursor cursor = null;  
			
			if (strMode.equals("ClientApptList")) 			
			{				
				cursor= db.rawQuery("Select *  from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and ClientID = " + oClientDetails.iClientID + " and strftime('%Y-%m-%d', ApptDate) BETWEEN ? AND ? and Priority=? order by ApptDate", new String[]{strCurrentDate, strToDate, String.valueOf(strPriority)});
			}
			else
			{
				cursor= db.rawQuery("Select *  from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and strftime('%Y-%m-%d', ApptDate) BETWEEN ? AND ? and Priority=? order by ApptDate", new String[]{strCurrentDate, strToDate, String.valueOf(strPriority)});
			}

			if (cursor != null) 
			{
				if (cursor.moveToFirst()) 
				{
					do 
					{
						ClientAppt oClientAppt;

						try {
							oClientAppt = new ClientAppt(cursor.getInt(cursor.getColumnIndex("AppointmentID")), cursor.getInt(cursor.getColumnIndex("ClientID")), df.parse(cursor.getString(cursor.getColumnIndex("ApptDate"))), cursor.getString(cursor.getColumnIndex("Notes")), cursor.getString(cursor.getColumnIndex("Priority")),cursor.getInt(cursor.getColumnIndex("AccountID")));
						} catch (ParseException e) {
							e.printStackTrace();
							oClientAppt = null;
						}						
						arrClientAppt.add(oClientAppt);
					} 
					while (cursor.moveToNext());
				}
			}
			arrApptData.put(strPriority, arrClientAppt);
		}

		listAdapter3 = new ExpandableListAdapter3(this,
				arrPriority, arrApptData);
		listDataPriority = arrPriority;
		listDataApptDetails = arrApptData;
		expListView.setAdapter(listAdapter3);			
	}

	/**
	 * Same grouping as BindListView, restricted to the single day strDate.
	 */
	@Override
	public void 	CurrentDateBindListView(String strDate)
	{
		ArrayList<String> arrPriority= new ArrayList<String>();
		HashMap<String, List<ClientAppt>> arrApptData = new HashMap<String, List<ClientAppt>>();
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());  
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());  

		// strDate must be in yyyy-MM-dd form. The query then uses it as both bounds,
		// selecting that single day.
		SimpleDateFormat ff2 = new SimpleDateFormat("yyyy-MM-dd");  
		Date now = null;
		try {
			now = ff2.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Parsing and then formatting zero-pads a one-digit month or day, matching strftime's
		// yyyy-MM-dd output.
		String strCurrentDate = sdf2.format(now);			
		
		    String strHeaderSQLQuery = "";
		    if (strMode.equals("ClientApptList"))
		    {
			strHeaderSQLQuery = "Select distinct Priority  from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID  +" and ClientID = " + oClientDetails.iClientID + " and strftime('%Y-%m-%d', ApptDate) BETWEEN '" + strCurrentDate + "' AND '" + strCurrentDate  + "' order by ApptDate";
		    }
		    else
		    {
		    	strHeaderSQLQuery = "Select distinct Priority  from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID  +" and strftime('%Y-%m-%d', ApptDate) BETWEEN '" + strCurrentDate + "' AND '" + strCurrentDate  +"' order by ApptDate";
		    }

        Cursor cursor0 = db.rawQuery(strHeaderSQLQuery, null);
		
		if (cursor0 != null) 
		{
			if (cursor0.moveToFirst()) 
			{
				do 
				{
					arrPriority.add(cursor0.getString(cursor0.getColumnIndex("Priority")));
				} while (cursor0.moveToNext());
			}
		}

		for (String strPriority : arrPriority) 
		{
			List<ClientAppt> arrClientAppt = new ArrayList<ClientAppt>();
			Cursor cursor= null;
			if (strMode.equals("ClientApptList"))
			{
				cursor= db.rawQuery("Select *  from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and ClientID = " + oClientDetails.iClientID + " and strftime('%Y-%m-%d', ApptDate) BETWEEN ? AND ? and Priority=? order by ApptDate", new String[]{strCurrentDate, strCurrentDate, String.valueOf(strPriority)});
			}
			else
			{
				cursor= db.rawQuery("Select *  from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and strftime('%Y-%m-%d', ApptDate) BETWEEN ? AND ? and Priority=? order by ApptDate", new String[]{strCurrentDate, strCurrentDate, String.valueOf(strPriority)});			
			}
			if (cursor != null) 
			{
				if (cursor.moveToFirst()) 
				{
					do 
					{
						ClientAppt oClientAppt;

						try {
							oClientAppt = new ClientAppt(cursor.getInt(cursor.getColumnIndex("AppointmentID")), cursor.getInt(cursor.getColumnIndex("ClientID")), df.parse(cursor.getString(cursor.getColumnIndex("ApptDate"))), cursor.getString(cursor.getColumnIndex("Notes")), cursor.getString(cursor.getColumnIndex("Priority")),cursor.getInt(cursor.getColumnIndex("AccountID")));
						} catch (ParseException e) {
							e.printStackTrace();
							oClientAppt = null;
						}						
						arrClientAppt.add(oClientAppt);
					} 
					while (cursor.moveToNext());
				}
			}
			arrApptData.put(strPriority, arrClientAppt);
		}

		listAdapter3 = new ExpandableListAdapter3(this, arrPriority, arrApptData);
		listDataPriority = arrPriority;
		listDataApptDetails = arrApptData;
		expListView.setAdapter(listAdapter3);		
	}
	
	/**
	 * Re-reads every appointment currently shown, so edits made elsewhere appear: a changed
	 * priority moves a row to another group and a deleted row drops out. New rows are not added,
	 * since only the shown ids are queried.
	 */
	@Override
	public void RebindEditApptList() 
	{
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

			ArrayList<String> arrPriority= new ArrayList<String>();
			HashMap<String, List<ClientAppt>> arrApptData = new HashMap<String, List<ClientAppt>>();
			
			ArrayList<Integer> arrAppointmentID = new ArrayList<Integer>();
			
			// Collects every shown id with none excluded, unlike RebindApptList.
			for (String strHeader : listDataPriority) {			

				List<ClientAppt> arrClientAppt = listDataApptDetails.get(strHeader);

				for (ClientAppt oClientAppt : arrClientAppt) {			
					arrAppointmentID.add(oClientAppt.iAppointmentID);
				}
			}	
			
		    String strAppointments = join(arrAppointmentID, ",");
		    
		    String strSQLQuery = "";
		    
		    if (strMode.equals("ClientApptList") )
		    {
		    	strSQLQuery = "Select Distinct Priority from AppointmentsList  where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and ClientID = " + oClientDetails.iClientID + " and AppointmentID IN  (" + join(arrAppointmentID, ",") + ")";
		    }
		    else
		    {
		    	strSQLQuery = "Select Distinct Priority from AppointmentsList  where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and AppointmentID IN  (" + join(arrAppointmentID, ",") + ")";
		    }

		    Cursor cursor0 = db.rawQuery(strSQLQuery, null);
			
			if (cursor0.getCount() > 0 && cursor0 != null) 
			{
				if (cursor0.moveToFirst()) 
				{
					do 
					{
						arrPriority.add(cursor0.getString(cursor0.getColumnIndex("Priority")));
					} while (cursor0.moveToNext());
				}
			}

			for (String strHeader : arrPriority) 
			{
				List<ClientAppt> arrClientAppt = new ArrayList<ClientAppt>();
				Cursor cursor = null;
				if (strMode.equals("ClientApptList") )
				{
					cursor= db.rawQuery("Select * from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and ClientID = " + oClientDetails.iClientID + " and AppointmentID IN  (" + join(arrAppointmentID, ",") + ") and Priority=? order by ApptDate", new String[]{String.valueOf(strHeader)});
				}
				else
				{
					cursor= db.rawQuery("Select * from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and AppointmentID IN  (" + join(arrAppointmentID, ",") + ") and Priority=? order by ApptDate", new String[]{String.valueOf(strHeader)});				
				}
				if (cursor != null) 
				{
					if (cursor.moveToFirst()) 
					{
						do 
						{
							ClientAppt oClientAppt;
							
							try {
								oClientAppt = new ClientAppt(cursor.getInt(cursor.getColumnIndex("AppointmentID")), cursor.getInt(cursor.getColumnIndex("ClientID")), df.parse(cursor.getString(cursor.getColumnIndex("ApptDate"))), cursor.getString(cursor.getColumnIndex("Notes")), cursor.getString(cursor.getColumnIndex("Priority")),cursor.getInt(cursor.getColumnIndex("AccountID")));
							} catch (ParseException e) {
								e.printStackTrace();
								oClientAppt = null;
							}						
							arrClientAppt.add(oClientAppt);
						} 
						while (cursor.moveToNext());
					}
				}
				arrApptData.put(strHeader, arrClientAppt);
			}

			listAdapter3 = new ExpandableListAdapter3(this,
					arrPriority, arrApptData);
			listDataPriority = arrPriority;
			listDataApptDetails = arrApptData;
			expListView.setAdapter(listAdapter3);			
		}
		catch (Exception ex)
		{
        	SaveErrorLog(BuildAppErrorlog(ex));
		}	
		
	}
	
	/**
	 * The home arrow enabled in onCreate acts as Back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Closes the static db opened in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();	
		CloseDatabaseConnection();
	}     

	/**
	 * Inserts one Archive row; dEditedOn is stored through toString.
	 */
	@Override
	public void SaveArchiveAction(Archive oArchive) {
		
		ContentValues values = new ContentValues();
		values.put("iUserID",oArchive.iUserID);
		values.put("strArchiveAction",oArchive.strArchiveAction);	
		values.put("strArchiveData",oArchive.strArchiveData);
		values.put("dEditedOn",oArchive.dEditedOn.toString());
		values.put("strDeviceDetails",oArchive.strDeviceDetails);
		values.put("strPlaystore",oArchive.strPlaystore);
		db.insert("Archive", null, values);		
	}

	/**
	 * Inserts one AppErrorLog row. Every catch block here depends on it, so db must be open.
	 */
	@Override
	public void SaveErrorLog(AppErrorLog oAppErrorLog) {
		ContentValues values = new ContentValues();
		values.put("iUserID",oAppErrorLog.iUserID);
		values.put("strMessage",oAppErrorLog.strMessage);	
		values.put("strException",oAppErrorLog.strException);
		values.put("dEditedOn",oAppErrorLog.dEditedOn.toString());
		values.put("strDeviceDetails",oAppErrorLog.strDeviceDetails);
		values.put("strPlaystore",oAppErrorLog.strPlaystore);
		db.insert("AppErrorLog", null, values);		
	}

	/**
	 * Empty implementation required by the interface.
	 */
	@Override
	public void HideProgessBar() {
		
	}

	@Override
	public void ShowProgressBar(Context context) {
		
	}

	/**
	 * Always returns false.
	 */
	@Override
	public boolean CheckInternetConnection() {
		return false;
	}

	/**
	 * Opens or creates the app-private database named AppointmentManager and stores it in the
	 * static field.
	 */
	@Override
	public void CreateDatabaseConnection() {
		db = openOrCreateDatabase("AppointmentManager",  Context.MODE_PRIVATE, null);
	}

	@Override
	public void CloseDatabaseConnection() {
		db.close();
	}

	/**
	 * Joins a fixed prefix, the SDK level string, the device and the model with " - ".
	 */
	@Override
	public String GetDeviceDetails() {
		return "6.4 - " + Build.VERSION.SDK + " - " + Build.DEVICE + " - " + Build.MODEL;
	}

	/**
	 * Timestamps use yyyy/MM/dd HH:mm:ss, unlike the dash form of ModifiedDate. A null message
	 * becomes the text "null" through String.valueOf.
	 */
	@Override
	public AppErrorLog BuildAppErrorlog(Exception ex) {
	   	 SimpleDateFormat dt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	
	   	 Calendar c = Calendar.getInstance(); 
			
	   	 String strCurrentDate = dt.format(c.getTime());			
	   	 AppErrorLog oAppErrorLog = new AppErrorLog(0, iUserID, String.valueOf(ex.getMessage()), Log.getStackTraceString(ex), strCurrentDate, "Appointment Manager", GetDeviceDetails(), strPlayStore);
		return oAppErrorLog;
	}

	/**
	 * Same timestamp and fields as the error log, but carrying the action name and its data.
	 */
	@Override
	public Archive BuildArchive(String strArchiveAction, String strArchiveData) {
	   	 SimpleDateFormat dt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	
	   	 Calendar c = Calendar.getInstance(); 
			
	   	 String strCurrentDate = dt.format(c.getTime());	
	   	 Archive oArchive = new Archive(0, iUserID, strArchiveAction, strArchiveData, strCurrentDate, "Appointment Manager", GetDeviceDetails(), strPlayStore);
		return oArchive;
	}	  
	

	/**
	 * Current time shifted by the SecDiff preference in seconds: 0 or unset gives now, 3600 gives
	 * one hour later and negative values give earlier times. The long is cast to int before
	 * Calendar.add.
	 */
	private Date GetDiffDate()
	{	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(oContext);
		long lDiffSeconds = sp.getLong("SecDiff", 0);		
        
        Date now = new Date();
        Calendar c = new GregorianCalendar();
        c.setTime(now);   // now
        c.add(Calendar.SECOND, (int)lDiffSeconds);  
           	    
	Date dNewDate = c.getTime();
		return dNewDate;		
	}	
}
