/*
 * Shows one prayer request from the fragment arguments, lets the user act on it, and sends an
 * analytics broadcast for each action. onCreateView reads the request, fills the labels and calls
 * setupScreenObjects, which chooses the visible buttons and side color from whether the request is
 * answered, whether the current user owns it, and whether that user already acted. Answering,
 * encouraging, reminding and social sharing open activities for result, and onActivityResult maps
 * their request codes back to analytics events. Praying posts straight to the server, with a
 * location if the location client is connected, then reloads the request through
 * refreshPrayerRequest. The location client is created lazily, connected in onResume and
 * disconnected in onPause, so a location can only be read while the fragment is resumed.
 */
package com.dorrerex.prayer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.BaseFragmentActivity;
import com.dorrerex.prayer.HomeActivity;
import com.dorrerex.prayer.PrayerRequestDetailEnterDataActivity;
import com.dorrerex.prayer.PrayerRequestDetailReminderActivity;
import com.dorrerex.prayer.R;
import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.helpers.SMSHelper;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.PrayerRequest;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;
import com.dorrerex.prayer.ui.ListItemLongBlueCell;

/**
 * Implements the Play services connection callbacks so it can pass itself to LocationClient; all
 * three callbacks are empty, so any code that wants a location checks isConnected itself.
 */
public class PrayerRequestDetailFragment extends
		BaseFragment implements
			GooglePlayServicesClient.ConnectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Serialization version for this fragment; locationClient is transient, so after
	 * deserialization it is null and getLocationClient builds a new one.
	 */
	private static final long serialVersionUID = 4595473829949428856L;

	/**
	 * Public no-argument constructor for the framework's re-creation of fragments; code in this
	 * app builds instances through newInstance, which suppresses the deprecation warning to call
	 * it.
	 */
	@Deprecated
	public PrayerRequestDetailFragment() {
		super();
	}

	private ScrollView svPrayerRequestDetail;
	
	private LinearLayout layoutPrayerRequestDetailAnsweredTexts;
	private RelativeLayout layoutPrayerRequestDetailMain;
	private TextView lblTitle;
	private TextView lblTitleMainCategory;
	private TextView lblTime;
	private TextView lblAnsweredTitle;
	private TextView lblAnsweredBody;
	private TextView lblDescription;
	private TextView lblTitleAllCategories;
	private TextView lblCategories;
	private ImageView imgSideColor;
	private ImageButton imgBtnMarkAsAnswered;
	private ImageButton imgBtnPray;
	private ImageButton imgBtnEncourage;
	private ImageButton imgBtnRemind;
	private ImageButton imgBtnShare;
	private ListItemLongBlueCell lbcPrayerMap;
	private ListItemLongBlueCell lbcEncouragements;

	/**
	 * The request being shown; set from the arguments in onCreateView and replaced by a fresh
	 * clone whenever refreshPrayerRequest succeeds.
	 */
	private PrayerRequest prayerRequest;
	private transient LocationClient locationClient = null;

	/**
	 * Packs the request, title and action button value into the argument bundle so they survive
	 * re-creation; onCreateView reads them back under the same three keys.
	 */
	@SuppressWarnings("deprecation")
	public static PrayerRequestDetailFragment newInstance(
			PrayerRequest prayerRequest, String title, int actionButton) {
		
		PrayerRequestDetailFragment fragment = new PrayerRequestDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("params_prayer_request", prayerRequest);
		args.putString("params_title", title);
		args.putInt("params_action_button", actionButton);
		fragment.setArguments(args);
		return fragment;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container, because the returned view is added by the
		// fragment manager.
		svPrayerRequestDetail = (ScrollView) inflater
				.inflate(R.layout.fragment_prayer_request_detail,
						container, false);

		// Get objects from the layout.
		layoutPrayerRequestDetailAnsweredTexts = (LinearLayout)svPrayerRequestDetail.findViewById(R.id.layoutPrayerRequestDetailAnsweredTexts);
		lblTitle = (TextView) svPrayerRequestDetail.findViewById(R.id.lblTitle);
		lblTitleMainCategory = (TextView)svPrayerRequestDetail.findViewById(R.id.lblTitleMainCategory);
		lblTime = (TextView)svPrayerRequestDetail.findViewById(R.id.lblTime);
		lblAnsweredTitle = (TextView)svPrayerRequestDetail.findViewById(R.id.lblAnsweredTitle);
		lblAnsweredBody = (TextView)svPrayerRequestDetail.findViewById(R.id.lblAnsweredBody);
		lblDescription = (TextView)svPrayerRequestDetail.findViewById(R.id.lblDescription);
		lblTitleAllCategories = (TextView)svPrayerRequestDetail.findViewById(R.id.lblTitleAllCategories);
		lblCategories = (TextView)svPrayerRequestDetail.findViewById(R.id.lblCategories);
		imgSideColor = (ImageView)svPrayerRequestDetail.findViewById(R.id.imgSideColor);
		imgBtnMarkAsAnswered = (ImageButton)svPrayerRequestDetail.findViewById(R.id.imgBtnMarkAsAnswered);
		imgBtnPray = (ImageButton)svPrayerRequestDetail.findViewById(R.id.imgBtnPray);
		imgBtnEncourage = (ImageButton)svPrayerRequestDetail.findViewById(R.id.imgBtnEncourage);
		imgBtnRemind = (ImageButton)svPrayerRequestDetail.findViewById(R.id.imgBtnRemind);
		imgBtnShare = (ImageButton)svPrayerRequestDetail.findViewById(R.id.imgBtnShare);
		lbcPrayerMap = (ListItemLongBlueCell)svPrayerRequestDetail.findViewById(R.id.lbcPrayerMap);
		lbcEncouragements = (ListItemLongBlueCell)svPrayerRequestDetail.findViewById(R.id.lbcEncouragements);

		// Handle arguments.
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			prayerRequest = (PrayerRequest) bundle.getSerializable("params_prayer_request");		
			// title and actionButton are inherited fields; they are passed unchanged to the map
			// and encouragement fragments this one pushes.
			this.title = bundle.getString("params_title");
			this.actionButton = bundle.getInt(
					"params_action_button", 0);
		}

		// Check if we have a prayer request. 
		if (prayerRequest == null) return null;

		// Set up the location client.
		getLocationClient();

		// Setup the text parts.
		lblTitle.setText(prayerRequest.getUserFullName() + " - " + prayerRequest.getTitle());
		lblDescription.setText(prayerRequest.getBody());
		lblTime.setText(prayerRequest.getLastUpdatedFormatted());
		lblCategories.setText(prayerRequest.getCategoriesHumanReadable());
		// The first category's title becomes the headline category, e.g. categories [Health,
		// Family] show Health; an empty array shows the fixed text instead.
		if (prayerRequest.getCategories().length > 0) {
			lblTitleMainCategory.setText(prayerRequest.getCategories()[0].getTitle());
		} else {
			lblTitleMainCategory.setText("No Category");
		}

		// Set up the buttons based on if the user is the prayer request owner or not
		// and wether the prayer request has been answered.  The side color of the
		// prayer request will also be set in this procedure based on wether the user
		// took action and wether the prayer request has been answered.
		setupScreenObjects();

		// Setup the event handlers for the button events.

		// Mark as answered.
		imgBtnMarkAsAnswered.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PrayerRequestDetailEnterDataActivity.class);
				intent.putExtra("params_data_entry_type", "data_entry_type_answered_prayer");
				intent.putExtra("params_prayer_request", prayerRequest);
				// Request code 3 comes back to onActivityResult as the mark as answered analytics
				// event.
				startActivityForResult(intent, 3);
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		// Pray with me.
		imgBtnPray.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Double lon = null;
				Double lat = null;
				// Longitude and latitude stay null when the client is not connected yet or has no
				// last location, and the prayer is still posted without them.
				if (getLocationClient().isConnected() && getLocationClient().getLastLocation() != null) {
					Location currentLocation = getLocationClient().getLastLocation();
					lon = currentLocation.getLongitude();
					lat = currentLocation.getLatitude();
				}
				
				PrayerRequest.postPrayForPrayerRequest(getActivity(),
						prayerRequest, lon, lat,
						new RESTRequester.RESTRequestCompletionListener() {
							@Override
							public void onRequestCompleted(
									RESTResult result) {
								// The reload runs whatever the result of the post, so the counts
								// and side color are fetched again from the server after praying.
								refreshPrayerRequest(MessageHelper.showProgressDialog(
										getActivity(), "Collecting Prayer Request..."));
							}
						});
				
				// Record this event in analytics.
				Intent analyticsIntent = new Intent();
				analyticsIntent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
				analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "prayer detail screen");
				analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "pray now");
				analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
				analyticsIntent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
				// Sent right after starting the post, without waiting for its result, so the event
				// is recorded even if the post later fails.
				getActivity().getBaseContext().sendBroadcast(analyticsIntent);				
			}
		});

		// Encourage.
		imgBtnEncourage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PrayerRequestDetailEnterDataActivity.class);
				intent.putExtra("params_data_entry_type", "data_entry_type_encouragement");
				intent.putExtra("params_prayer_request", prayerRequest);
				// Request code 7 maps to the encourage analytics event on return.
				startActivityForResult(intent, 7);
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		// Remind to pray.
		imgBtnRemind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PrayerRequestDetailReminderActivity.class);
				intent.putExtra("params_prayer_request", prayerRequest);
				// Request code 4 maps to the remind analytics event on return.
				startActivityForResult(intent, 4);
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		// Share.
		imgBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The framework PopupMenu exists only from Honeycomb on; older devices use the
				// support library version, which inflates the same menu and routes clicks to the
				// same clickMenuItem.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					final PopupMenu popup = new PopupMenu(getActivity(), v);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.prayer_request_detail_sharing, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							popup.dismiss();
							return clickMenuItem(item);
						}
					});
					popup.show();
				} else {
					final android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(getActivity(), v);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.prayer_request_detail_sharing, popup.getMenu());
					popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							popup.dismiss();
							return clickMenuItem(item);
						}
					});
					popup.show();
				}
			}
		});

		// Prayer map.
		lbcPrayerMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A request with no prayers shows a hint instead of pushing the map; otherwise the
				// whole request travels in the bundle to MapListViewFragment.
				if (prayerRequest.getPrayers().length == 0) {
					MessageHelper.showNeutralMessage(
							getActivity(), "No Prayers",
							"It appears there are no prayers for this prayer request.  "
									+ "Try sharing it among your friends!");
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("params_prayer_request", prayerRequest);
					((HomeActivity) getActivity()).pushFragment(
							MapListViewFragment.newInstance(bundle, 24, "Collecting prayers...",
									"No prayer requests found", title,
									actionButton), false);
				}
			}
		});

		// Encouragements.
		lbcEncouragements.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prayerRequest.getEncouragementCount() == 0) {
					MessageHelper.showNeutralMessage(
							getActivity(), "No Encouragements",
							"It appears there are no encouragements for this prayer request.  "
									+ "Try sharing it among your friends!");
				} else {
					Bundle bundle = new Bundle();
					// Unlike the map cell, only the request id is put in the bundle, not the whole
					// request.
					bundle.putInt("params_prayer_request_id", prayerRequest.getPrayerRequstId());
					((HomeActivity) getActivity()).pushFragment(
							ListViewFragment.newInstance(
									bundle, 23, "Collecting Encouragements...", "",
									title, actionButton,
									-1, -1, -1, -1), false);
				}
			}
		});

		// The prayer request detail screen was displayed so record this event in analytics.
		Intent intent = new Intent();
		intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
		intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "prayer detail screen");
		intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "view");
		intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
		intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
		// Sent each time onCreateView builds the view with a request present.
		getActivity().getBaseContext().sendBroadcast(intent);

		return svPrayerRequestDetail;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Connect the location client.
		getLocationClient().connect();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Disconnect the location client.
		getLocationClient().disconnect();
	}
	
	/**
	 * Handles the sharing menu for both popup versions and reports every click as consumed,
	 * including unknown ids. Facebook and Twitter both use request code 5, so both return as the
	 * same share event; email uses -1, and a negative request code means no result is delivered,
	 * so onActivityResult records nothing for it.
	 */
	private boolean clickMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.sharing_facebook:
			Intent intentfb = new Intent(getActivity(),
					PrayerRequestDetailEnterDataActivity.class);
			intentfb.putExtra(
					"params_data_entry_type",
					"data_entry_type_facebook");
			intentfb.putExtra("params_prayer_request", prayerRequest);
			startActivityForResult(intentfb, 5);
			getActivity().overridePendingTransition(
					android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.sharing_twitter:
			Intent intenttwit = new Intent(
					getActivity(),
					PrayerRequestDetailEnterDataActivity.class);
			intenttwit.putExtra(
					"params_data_entry_type",
					"data_entry_type_twitter");
			intenttwit.putExtra("params_prayer_request", prayerRequest);
			startActivityForResult(intenttwit, 5);
			getActivity().overridePendingTransition(
					android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.sharing_email:
			Intent emailIntent = new Intent(
					Intent.ACTION_SEND);
			// The subject uses only the first name while the body uses the full name.
			emailIntent.setType("text/html");
			emailIntent.putExtra(
					android.content.Intent.EXTRA_SUBJECT,
					"Pray for "
							+ prayerRequest.getUserFirstName());
			emailIntent.putExtra(
					android.content.Intent.EXTRA_TEXT,
					"Please keep "
							+ prayerRequest.getUserFullName()
							+ " in your prayers.");
			startActivityForResult(emailIntent, -1);
			getActivity().overridePendingTransition(
					android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.sharing_sms:
			// For a full name N and body B the message has three lines: Pray for N., then B, then
			// the app signature line.
			String textBody = "Pray for "
					+ prayerRequest.getUserFullName()
					+ ".\n" + prayerRequest.getBody()
					+ "\nSent Via sharing-app.example Prayer App";

			SMSHelper.sendSMSIntent(getActivity(),
					textBody, "");
			break;
		}
		return true;
	}

	/**
	 * Handles the return to this detail view from a pushed activity. The
	 * receivers were unregistered when that activity was pushed, so they are
	 * registered again here. When the result is OK the matching event is
	 * recorded in analytics.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity)getActivity()).registerReceivers();
		}
		
		// Only OK results are recorded; a cancelled activity still gets its receivers registered
		// again above but sends no analytics.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent;
			switch (requestCode) {
			case 3:
				// The prayer was marked as answered so record this event in analytics.
				intent = new Intent();
				intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "prayer detail screen");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "mark as answered");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
				getActivity().getBaseContext().sendBroadcast(intent);

				break;
			case 4:
				// The user entered data for reminders to pray about/for the prayer request
				// so record this event in analytics.
				intent = new Intent();
				intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "prayer detail screen");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "remind");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
				getActivity().getBaseContext().sendBroadcast(intent);
				
				break;
			case 5:
				// The data for sharing on FB and/or Twitter was entered 
				// so record this event in analytics.
				intent = new Intent();
				intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "prayer detail screen");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "share");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
				getActivity().getBaseContext().sendBroadcast(intent);
				
				break;
			case 6:
				// Record the prayer map event in analytics.
				intent = new Intent();
				intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "prayer detail screen");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "prayer map");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
				getActivity().getBaseContext().sendBroadcast(intent);
				
				break;
			case 7:
				// The user entered data for an encouragement to pray about/for the prayer request
				// so record this event in analytics.
				intent = new Intent();
				intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "prayer detail screen");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "encourage");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
				getActivity().getBaseContext().sendBroadcast(intent);
				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Every path sets all five buttons' visibility and the side color, so calling this again after
	 * a refresh fully replaces the earlier state. Answered requests show only encourage and share
	 * with a blue bar; open ones show remind and share, plus mark as answered for the owner or
	 * pray and encourage for anyone else, with orange if the current user already acted and green
	 * if not.
	 */
	private void setupScreenObjects() {
		if (prayerRequest.isAnswered()) {
			// lblAnsweredBody is only written when answered; for an open request its container is
			// hidden, so old text in it is not seen.
			lblAnsweredBody.setText(prayerRequest.getAnsweredBody());
			layoutPrayerRequestDetailAnsweredTexts.setVisibility(View.VISIBLE);
			imgBtnMarkAsAnswered.setVisibility(View.GONE);
			imgBtnPray.setVisibility(View.GONE);
			imgBtnEncourage.setVisibility(View.VISIBLE);
			imgBtnRemind.setVisibility(View.GONE);
			imgBtnShare.setVisibility(View.VISIBLE);
			imgSideColor.setImageResource(R.drawable.blue);
			imgSideColor.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			layoutPrayerRequestDetailAnsweredTexts.setVisibility(View.GONE);

			imgBtnRemind.setVisibility(View.VISIBLE);
			imgBtnShare.setVisibility(View.VISIBLE);
			
			// Ownership compares the request's user id with the current user id held in AppState.
			if (prayerRequest.getUserId().equals(
					AppState.getInstance(null).getCurrentUserId())) {
				imgBtnMarkAsAnswered.setVisibility(View.VISIBLE);
				imgBtnPray.setVisibility(View.GONE);
				imgBtnEncourage.setVisibility(View.GONE);
			} else {
				imgBtnMarkAsAnswered.setVisibility(View.GONE);
				imgBtnPray.setVisibility(View.VISIBLE);
				imgBtnEncourage.setVisibility(View.VISIBLE);
			}
			
			if (prayerRequest.actionTakenByCurrentUser()) {
				imgSideColor.setImageResource(R.drawable.orange);
				imgSideColor.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				imgSideColor.setImageResource(R.drawable.green);
				imgSideColor.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
		// Counts are set in both branches, so the map and encouragement cells follow the latest
		// fetched request.
		lbcPrayerMap.setPrayersCount(prayerRequest.getPrayers().length);
		lbcEncouragements.setEncouragementsCount(prayerRequest.getEncouragementCount());
	}
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		refreshPrayerRequest(MessageHelper.showProgressDialog(getActivity(), "Collecting Prayer Request..."));
	}

	/**
	 * The dialog is dismissed first in the callback, before any parsing, so it closes on success
	 * and on failure alike. On success the JSON is parsed into PrayerRequestGsonQuery3; with
	 * entity data the request is replaced by a clone and setupScreenObjects redraws buttons, side
	 * color and counts, while the title, body, time and category labels keep the values set in
	 * onCreateView.
	 */
	private void refreshPrayerRequest(final ProgressDialog progressDialog) {
		WebServiceAPI.getPrayerRequestById(prayerRequest.getPrayerRequstId(), 
				new RESTRequester.RESTRequestCompletionListener() {
			@Override
			public void onRequestCompleted(RESTResult result) {
				progressDialog.dismiss();
				if (result.isSuccessful()) {
					Gson gson = new GsonBuilder().create();
					PrayerRequest.PrayerRequestGsonQuery3 gsonPrayerRequest =
							gson.fromJson(result.getSuccessData().getResponseData(), PrayerRequest.PrayerRequestGsonQuery3.class);
					if (gsonPrayerRequest.hasEntityData()) {
						prayerRequest = gsonPrayerRequest.entity.clone();
						setupScreenObjects();
					} else {
						// getError receives the entity's error messages when an entity exists and
						// null otherwise; a message is shown only when it returns something, so a
						// response with neither data nor an error leaves the screen as it was.
						if (gsonPrayerRequest.getError(gsonPrayerRequest.entity != null ? gsonPrayerRequest.entity.error_messages : null) != null) {
							MessageHelper.showNeutralMessage(
									getActivity(), "We're Sorry",
									"There was an error getting the prayer request: " +
									gsonPrayerRequest.getError(gsonPrayerRequest.entity != null ? gsonPrayerRequest.entity.error_messages : null));
						}
					}
				} else {
					// A failed request passes the result itself to the message helper along with
					// the fixed prefix.
					MessageHelper.showNeutralMessage(getActivity(), "We're Sorry",
							"There was an error getting the prayer request: ", result);
				}				
			}
		});
	}

	@Override
	public String getUserId() {
		// Non-anonymous prayer requests use the requester's id,
		// otherwise the base user id is used.
		String currentUserId = "";
		// A null request falls through to the base id as well, e.g. when this is called before
		// onCreateView has read the arguments.
		if (prayerRequest != null && 
				prayerRequest.getPrivacyType() != Enums.Privacy.privacyAnonymous.getPrivacyID())
		{
			currentUserId = prayerRequest.getUserId();
		} else {
			currentUserId = super.getUserId();
		}
		return currentUserId;
	}
	
	/**
	 * Utility method to return the user name to use.
	 */	
	@Override
	public String getUserFullName() {
		// Non-anonymous prayer requests use the requester's name,
		// otherwise the base user name is used.
		String currentUserFullName = "";
		// Uses the same test as getUserId, so the id and the name always come from the same source
		// for a given request.
		if (prayerRequest != null && 
				prayerRequest.getPrivacyType() != Enums.Privacy.privacyAnonymous.getPrivacyID())
		{
			currentUserFullName = prayerRequest.getUserFullName();
		} else {
			currentUserFullName = super.getUserFullName();
		}
		return currentUserFullName;
	}
	
	/**
	 * Utility method to get/create the location client.
	 */
	private LocationClient getLocationClient() {
		// The fragment is passed as both connection and failure listener; the client is built once
		// and reused across resume and pause cycles, and built again only when the field is null.
		if (this.locationClient == null) {
			this.locationClient = new LocationClient(getActivity(), this, this);
		}
		return this.locationClient;
	}
	
	@Override
	public void onConnected(Bundle dataBundle) {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
}
