package com.dorrerex.prayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.dorrerex.prayer.helpers.MessageHelper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddPrayerRequestLocationActivity extends BaseActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
	
	// LocationClient automatically detects the location client and new services, if present, with google play services client
	private LocationClient locationClient;
	
	// the edit text controls present on the screen to hold this address
	private EditText txtStreet, txtCity, txtState, txtZip, txtCountry;
	
	// the image buttons present on this user interface
	private ImageButton imgBtnCancel, imgBtnOK, imgBtnUseCurrentLocation;
	
	// the progress bar when locating only by GPS or network
	private ProgressBar pbLocatingGPS;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set the xml content view for android to use
		setContentView(R.layout.activity_add_prayer_request_location);
		
		// initialize the location client
		locationClient = new LocationClient(this, this, this);
		
		// set reference to the interface objects
		imgBtnCancel = (ImageButton) findViewById(R.id.imgBtnCancel);
		imgBtnOK = (ImageButton) findViewById(R.id.imgBtnOK);
		imgBtnUseCurrentLocation = (ImageButton) findViewById(R.id.imgBtnUseCurrentLocation);
		txtStreet = (EditText) findViewById(R.id.txtStreet);
		txtCity = (EditText) findViewById(R.id.txtCity);
		txtState = (EditText) findViewById(R.id.txtState);
		txtZip = (EditText) findViewById(R.id.txtZip);
		txtCountry = (EditText) findViewById(R.id.txtCountry);
		pbLocatingGPS = (ProgressBar) findViewById(R.id.pbLocatingGPS);
		
		// cancel out of the location selection dialog
		imgBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// call back to the preceding activity
				onBackPressed();
			}
		});
		
		// ok to use the location as is
		imgBtnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// get all of the address fields and do a quick lookup on the network for the appropriate geopoint to return
				String street = txtStreet.getText().toString();
				String city = txtCity.getText().toString();
				String state = txtState.getText().toString();
				String zip = txtZip.getText().toString();
				String country = txtCountry.getText().toString();
				
				// verify all fields present before continuing
				if(!street.equalsIgnoreCase("") && !city.equalsIgnoreCase("") && !state.equalsIgnoreCase("")
				&& !zip.equalsIgnoreCase("") && !country.equalsIgnoreCase("")){
					// get the geopoint from the location name
					Geocoder geocoder = new Geocoder(AddPrayerRequestLocationActivity.this, Locale.getDefault());
					List<Address> listAddress = null;
					
					try {
						// A single query string joins the five fields with spaces and asks for one
						// match. An IOException leaves listAddress null, so a lookup failure shows
						// the same prompt as an unknown address.
						listAddress = geocoder.getFromLocationName(street + " " + city + " " + state + " " + zip + " " + country, 1);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// assuming that this address looks up and exists within the geopoint record directory
					if(listAddress != null && !listAddress.isEmpty()){
						// get the first address from the list
						Address address = listAddress.get(0);
						
						// get the lat/lng for this address
						float latitude = (float) address.getLatitude();
						// Narrowed to float, which keeps about 7 significant digits; readers must
						// use getFloatExtra for these keys.
						float longitude = (float) address.getLongitude();
						
						// the human readable string
						String humanReadableString = "";
						// the optional zip code
						Integer zipCode = null;
						
						// set the optional zip code
						try{
							// Integer.valueOf throws NumberFormatException for a null or
							// non-numeric code such as "SW1A 1AA", leaving zipCode null. Leading
							// zeros are lost: "02134" becomes 2134.
							zipCode = Integer.valueOf(address.getPostalCode());
						}
						catch(NumberFormatException e){
							// number was invalid or not present - do nothing and pass along a "null" value if necessary
						}
						
						// build the human readable address string
						for(int i = 0; i <= address.getMaxAddressLineIndex(); i++){
							humanReadableString += address.getAddressLine(i) + ", ";
						}
						
						// trim the ending comma
						if(humanReadableString.length() > 2){
							// Drops the trailing separator, e.g. "1 Main St, Springfield, "
							// becomes "1 Main St, Springfield". When no lines were added, the
							// string stays empty.
							humanReadableString = humanReadableString.substring(0, humanReadableString.length() - 2);
						}
						
						// continue and add the prayer request
						Intent intent = getIntent();
						// The launching intent is reused as the result, so its original extras
						// return along with the location keys.
						intent.putExtra("activity_result_location_human_readable", humanReadableString);
						intent.putExtra("activity_result_location_longitude", longitude);
						intent.putExtra("activity_result_location_latitude", latitude);
						// Still written when zipCode is null, so the receiver must allow an absent
						// code.
						intent.putExtra("activity_result_location_zip_code", zipCode);
						
						// return the code back so that we can perform additional hidden operations as well
						setResult(BaseActivity.RESULT_OK, intent);
						
						// close this activity and mimic an activity getting closed for activity stacks
						finish();
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
					else{
						// inform the prayer request author that address must be selected
						MessageHelper.showNeutralMessage(AddPrayerRequestLocationActivity.this, "We're Sorry", "Please select an address to proceed");
					}
				}
				else{
					// inform the prayer request author that an address must be selected
					MessageHelper.showNeutralMessage(AddPrayerRequestLocationActivity.this, "We're Sorry", "Please select an address to proceed");
				}
			}
		});
		
		// use this prayer request authors current location (if available) by performing a network location/GPS lookup
		imgBtnUseCurrentLocation.setOnClickListener(new View.OnClickListener() {
			
			// Only the cached last fix is read; no new fix is requested. A null fix is treated as
			// location being switched off, and the user is offered the system location settings.
			@Override
			public void onClick(View v) {
				// ensure that GPS is enabled before proceeding
				if(locationClient.getLastLocation() == null){
					// verify if we need to enable GPS
					MessageHelper.showYNMessage(AddPrayerRequestLocationActivity.this, "GPS Not Enabled", 
							"GPS is not enabled.  Would you like to enable it now?", "Yes", 
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									// close the dialog
									dialog.dismiss();
									
									// open the settings for the phone
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									// On return from settings, onResume reconnects the client
									// before the button is used again.
									startActivity(intent);
								}},
							"No", 
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which){
									// close the dialog
									dialog.dismiss();
								}});
				}
				else{
					// use the current location once it is found
					updateLocationEditTexts(locationClient.getLastLocation());
					
					// re-enable the button after location is found
					imgBtnUseCurrentLocation.setEnabled(true);
					// Same state change as onConnected: button usable, indicator hidden.
					imgBtnUseCurrentLocation.clearColorFilter();
					
					// hide the GPS location indicator
					pbLocatingGPS.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onResume(){
		// Connect here and disconnect in onPause, so the client is held only while the activity is
		// in the foreground. onConnected follows each connect.
		super.onResume();
		
		// connect to google location services
		locationClient.connect();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		// disconnect the location client while paused; the button waits for the next onConnected
		locationClient.disconnect();
		imgBtnUseCurrentLocation.setEnabled(false);
	}
	
	@Override
	public void onBackPressed() {
		// hide the soft keyboard if it is showing
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if(focus != null){
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		
		// canceling this dialog, so set the result code accordingly to be trapped by previous activity 
		setResult(BaseActivity.RESULT_CANCELED);
		
		// close this activity and mimics a closing activity stack
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Fields are cleared before the lookup, so a failed reverse geocode leaves them blank rather
	 * than stale. A null location changes nothing.
	 */
	private void updateLocationEditTexts(Location location){
		if(location != null){
			// reset the address present in this dialog
			txtStreet.setText("");
			txtCity.setText("");
			txtState.setText("");
			txtZip.setText("");
			txtCountry.setText("");
			
			double latitude = location.getLatitude();
		    double longitude = location.getLongitude();
		    int maxResults = 1;
		
		    // only translate one result
		    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		
		    try{
		        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, maxResults);
	
		        // Exactly one result is required, matching maxResults. Any getter that returns
		        // null shows as an empty field.
		        if(addresses != null && addresses.size() == 1){
		        	// get the current address
		        	Address address = addresses.get(0);
		        	
		        	// update the street
		            txtStreet.setText(address.getAddressLine(0));
		
		            // update the city
		            txtCity.setText(address.getLocality());
		
		            // update the admin area (state)
		            txtState.setText(address.getAdminArea());
		
		            // update the postal code
		            txtZip.setText(address.getPostalCode());
		
		            // update the country
		            txtCountry.setText(address.getCountryName());
		        }
		        else{
		            Toast.makeText(AddPrayerRequestLocationActivity.this, "Could not validate your current location.  Please try again", Toast.LENGTH_LONG).show();
		        }
		    }
		    catch(IOException e){
		        e.printStackTrace();
		        Toast.makeText(AddPrayerRequestLocationActivity.this, "Could not validate your current location.  Please try again", Toast.LENGTH_LONG).show();
		    }
		}
	}

	/**
	 * Connection failures are ignored; the button and progress bar are left as they were.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// do nothing
	}

	/**
	 * The current-location button is enabled only once connected, so getLastLocation is read from
	 * a connected client.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		// enable the button once the location client is connected
		imgBtnUseCurrentLocation.setEnabled(true);
		imgBtnUseCurrentLocation.clearColorFilter();
		
		// hide the GPS location indicator
		pbLocatingGPS.setVisibility(View.GONE);
	}

	@Override
	public void onDisconnected() {
		// do nothing
	}
}
