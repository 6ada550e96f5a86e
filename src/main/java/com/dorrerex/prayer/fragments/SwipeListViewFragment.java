/*
 * Shows a swipeable list of prayer requests and lets the user pray for or praise a request by
 * swiping it left. The adapterType argument selects which web service list is fetched and how the
 * response is filtered. onCreateView reads the arguments and configures the views, then calls
 * setupAdapter. setupAdapter switches to the searching state and starts a request, and
 * onRequestCompleted parses the reply into a new PrayerRequestListAdapter. Overscrolling at the
 * top or bottom changes pageIndex and reloads the list. A LocationClient is connected while the
 * fragment is resumed so that pray and praise posts can include the last known coordinates.
 */
package com.dorrerex.prayer.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.HomeActivity;
import com.dorrerex.prayer.R;
import com.dorrerex.prayer.adapters.BaseListAdapter;
import com.dorrerex.prayer.adapters.PrayerRequestListAdapter;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.interfaces.OnOverScrollListener;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.Category;
import com.dorrerex.prayer.model.PrayerRequest;
import com.dorrerex.prayer.model.PrayerRequest.PrayerRequestGsonQuery2;
import com.dorrerex.prayer.net.BaseGsonQuery;
import com.dorrerex.prayer.net.RESTRequester.RESTRequestCompletionListener;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;
import com.dorrerex.prayer.thirdparty.swipelistview.BaseSwipeListViewListener;
import com.dorrerex.prayer.thirdparty.swipelistview.SwipeListView;
import com.dorrerex.prayer.ui.ListItemTableHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The fragment is its own completion listener for list requests and its own connection listener
 * for the location client. Swipe actions use separate anonymous listeners whose only job is to
 * reload the list.
 */
public class SwipeListViewFragment extends BaseFragment implements RESTRequestCompletionListener, ConnectionCallbacks,
		OnConnectionFailedListener {

	private static final long serialVersionUID = -5150375704799001661L;

	/**
	 * Bundle keys written by newInstance and read back in onCreateView.
	 */
	private static final String PARAM_ADAPTER_TYPE = "params_adapter_type";
	private static final String PARAM_TITLE = "params_title";
	private static final String PARAM_ACTION_BUTTON = "params_action_button";

	private static final String PARAM_MAX_OVERSCROLL_TOP = "params_max_over_scroll_top_height";
	private static final String PARAM_MAX_OVERSCROLL_BOTTOM = "params_max_over_scroll_bottom_height";
	private static final String PARAM_OVERSCROLL_TOP_DRAWABLE = "params_over_scroll_top_drawable_id";
	private static final String PARAM_OVERSCROLL_BOTTOM_DRAWABLE = "params_over_scroll_bottom_drawable_id";
	private static final String PARAM_TEXT_SEARCHING = "params_text_searching";
	private static final String PARAM_TEXT_NO_RESULTS = "params_text_no_results";

	/**
	 * These keys are read in onCreateView but never written by newInstance, so they only arrive
	 * through a Bundle that a caller fills before passing it to the Bundle overload.
	 */
	private static final String PARAM_CATEGORY_TITLE = "params_category_title";
	private static final String PARAM_CATEGORY_ID = "params_category_id";
	private static final String PARAM_PIN_ID = "params_pin_id";
	private static final String PARAM_USER_ID = "params_user_id";
	private static final String PARAM_USER_FULL_NAME = "params_user_full_name";

	/**
	 * Action and extra keys for the analytics broadcasts. Each broadcast carries an event, an
	 * action, an empty label and the value 1.
	 */
	private static final String ANALYTICS_INTENT = "com.dorrerex.prayer.ANALYTICS_MESSAGE";
	private static final String ANALYTICS_EVENT_KEY = "com.dorrerex.prayer.ANALYTICS_EVENT_KEY";
	private static final String ANALYTICS_ACTION_KEY = "com.dorrerex.prayer.ANALYTICS_ACTION_KEY";
	private static final String ANALYTICS_LABEL_KEY = "com.dorrerex.prayer.ANALYTICS_LABEL_KEY";
	private static final String ANALYTICS_VALUE_KEY = "com.dorrerex.prayer.ANALYTICS_VALUE_KEY";

	/**
	 * Stays -1 until onCreateView reads the argument. It picks both the request made in
	 * setupAdapter and the parse or filter branch in onRequestCompleted. A type with no case
	 * fetches nothing.
	 */
	private int adapterType = -1;
	private String categoryTitle;
	private String pinID;
	private String textSearching;
	private String textNoResults;
	private String friendUserID;
	private RelativeLayout layoutFragmentListViewMain;
	private SwipeListView slvFragSwipeListView;
	private TextSwitcher lblswFragmentListView;
	private BaseListAdapter listAdapter;
	private ListItemTableHeader lithCategoryTitle;
	private ProgressBar pbFragmentListView;
	/**
	 * Used as a filter only by types 5 and 10. Bundle.getInt returns 0 when the key is absent.
	 */
	private int categoryID;
	/**
	 * transient keeps the client out of Java serialization of the fragment. getLocationClient
	 * recreates it on demand.
	 */
	private transient LocationClient locationClient;
	
	/**
	 * Do not use this constructor directly. Use the
	 * newInstance(...parameters...) method to instantiate an instance of this
	 * class.
	 */
	@Deprecated
	public SwipeListViewFragment() {
		super();
	}
	
	/**
	 * Passes -1 for all four overscroll resources. onCreateView forwards these values unchanged to
	 * setupOverScrollTop and setupOverScrollBottom.
	 */
	public static SwipeListViewFragment newInstance(int adapterType, String textSearching, String textNoResults, String title, int actionButton) {
		return newInstance(new Bundle(), adapterType, textSearching, textNoResults, title, actionButton, -1, -1, -1, -1);
	}

	public static SwipeListViewFragment newInstance(int adapterType, String textSearching, String textNoResults, String title, int actionButton, int maxOverScrollTopHeightDimenID,
			int maxOverScrollBottomHeightDimenID, int overScrollTopDrawableID, int overScrollTBottomDrawableID) {
		return newInstance(new Bundle(), adapterType, textSearching, textNoResults, title, actionButton, maxOverScrollTopHeightDimenID, maxOverScrollBottomHeightDimenID,
				overScrollTopDrawableID, overScrollTBottomDrawableID);
	}

	/**
	 * Extra keys that the caller has already put in args, such as category, pin or user, survive
	 * here because only the common keys are added on top.
	 */
	public static SwipeListViewFragment newInstance(Bundle args, int adapterType, String textSearching, String textNoResults, String title, int actionButton,
			int maxOverScrollTopHeightDimenID, int maxOverScrollBottomHeightDimenID, int overScrollTopDrawableID, int overScrollTBottomDrawableID) {

		SwipeListViewFragment fragment = new SwipeListViewFragment();

		args.putInt(PARAM_ADAPTER_TYPE, adapterType);
		args.putString(PARAM_TEXT_SEARCHING, textSearching);
		args.putString(PARAM_TEXT_NO_RESULTS, textNoResults);
		args.putString(PARAM_TITLE, title);
		args.putInt(PARAM_ACTION_BUTTON, actionButton);

		args.putInt(PARAM_MAX_OVERSCROLL_TOP, maxOverScrollTopHeightDimenID);
		args.putInt(PARAM_MAX_OVERSCROLL_BOTTOM, maxOverScrollBottomHeightDimenID);
		args.putInt(PARAM_OVERSCROLL_TOP_DRAWABLE, overScrollTopDrawableID);
		args.putInt(PARAM_OVERSCROLL_BOTTOM_DRAWABLE, overScrollTBottomDrawableID);

		// Keeping everything in the arguments Bundle lets the framework restore it when it
		// recreates the fragment with the no-argument constructor.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		Bundle args = getArguments();
		
		// When there are no arguments or no adapter type, nothing is inflated and the method
		// returns null. The int stored by putInt comes back here as a boxed Integer.
		if (args != null && args.getSerializable(PARAM_ADAPTER_TYPE) != null) {
			getLocationClient();
			adapterType 	= args.getInt(PARAM_ADAPTER_TYPE, -1);
			categoryTitle	= args.getString(PARAM_CATEGORY_TITLE);
			categoryID		= args.getInt(PARAM_CATEGORY_ID);
			
			textSearching 	= args.getString(PARAM_TEXT_SEARCHING);
			textNoResults 	= args.getString(PARAM_TEXT_NO_RESULTS);
			title			= args.getString(PARAM_TITLE);
			actionButton	= args.getInt(PARAM_ACTION_BUTTON, 0);
			friendUserID	= args.getString(PARAM_USER_ID);
			userFullName	= args.getString(PARAM_USER_FULL_NAME);
			pinID			= args.getString(PARAM_PIN_ID);
			
			// These values are replaced with empty strings because later code calls setText with
			// them and equalsIgnoreCase on friendUserID.
			if (textSearching == null) textSearching = "";
			if (textNoResults == null) textNoResults = "";
			if (title == null) title = "";
			if (friendUserID == null) friendUserID = "";
			

			// Inflate the layout for this fragment
			layoutFragmentListViewMain = (RelativeLayout) inflater.inflate(R.layout.fragment_swipelistview, container, false);

			slvFragSwipeListView = (SwipeListView) layoutFragmentListViewMain.findViewById(R.id.slvFragmentListView);
			lithCategoryTitle = (ListItemTableHeader) layoutFragmentListViewMain.findViewById(R.id.lithCategoryTitle);
			pbFragmentListView = (ProgressBar) layoutFragmentListViewMain.findViewById(R.id.pbFragmentListView);
			lblswFragmentListView = (TextSwitcher) layoutFragmentListViewMain.findViewById(R.id.lblswFragmentListView);
			
			// The header row appears only for a non-empty category title. Tapping it behaves like
			// the back button.
			if(categoryTitle!=null && ! categoryTitle.equals("")){
				lithCategoryTitle.setVisibility(View.VISIBLE);
				lithCategoryTitle.setTitle(categoryTitle);
				lithCategoryTitle.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});
			}
				

			// A TextSwitcher needs this factory to build its two TextViews before setText is
			// called. Each later setText fades between them using the animations set below.
			lblswFragmentListView.setFactory(new ViewFactory() {
				@Override
				public View makeView() {
					TextView myText = new TextView(getActivity());

					myText.setGravity(Gravity.CENTER);
					myText.setTextSize(24);
					myText.setTypeface(myText.getTypeface(), Typeface.BOLD);
					myText.setTextColor(getResources().getColor(R.color.text_darker_grey));

					return myText;
				}
			});

			lblswFragmentListView.setInAnimation(getActivity(), R.anim.abc_fade_in);
			lblswFragmentListView.setOutAnimation(getActivity(), R.anim.abc_fade_out);

			// The list starts in the searching state. setupAdapter sets the same text again on
			// every reload.
			lblswFragmentListView.setText(textSearching);

			slvFragSwipeListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

			// When the arguments hold no overscroll values, the -1 defaults are passed through.
			slvFragSwipeListView.setupOverScrollTop(args.getInt(PARAM_MAX_OVERSCROLL_TOP, -1), args.getInt(PARAM_OVERSCROLL_TOP_DRAWABLE, -1));

			slvFragSwipeListView.setupOverScrollBottom(args.getInt(PARAM_MAX_OVERSCROLL_BOTTOM, -1), args.getInt(PARAM_OVERSCROLL_BOTTOM_DRAWABLE, -1));

			slvFragSwipeListView.setDivider(null);

			// One dimension drives three settings: it is the choice displacement, its negative is
			// the minimum X difference, and 0 is the maximum. For example, 80 px gives a range
			// from -80 to 0.
			int displaceChoicePx = (int) getResources().getDimension(R.dimen.prayer_cell_underlay_width);
			slvFragSwipeListView.setDisplaceChoice(displaceChoicePx);
			slvFragSwipeListView.setMinDiffX(-1 * displaceChoicePx);
			slvFragSwipeListView.setMaxDiffX(0);
			slvFragSwipeListView.setSwipeOpenOnLongPress(false);

			// With only left swipes enabled and the left action set to choice, a swipe fires
			// onChoiceChanged rather than opening the row.
			slvFragSwipeListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_CHOICE);

			slvFragSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);

			slvFragSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

				@Override
				public void onClickFrontView(int position) {
					super.onClickFrontView(position);

					// Each listed type shows a PrayerRequestListAdapter, so the item can be cast
					// to PrayerRequest. Tapping it pushes a detail fragment that gets the request
					// and this list's title.
					if (listAdapter != null)
						switch (adapterType) {
						case 1:
						case 2:
						case 5:
						case 6:
						case 7:
						case 10:
						case 15:
						case 19:
							
							BaseFragment fragment = PrayerRequestDetailFragment.newInstance(((PrayerRequest) listAdapter.getItem(position)), title,
									2);

							((HomeActivity) getActivity()).pushFragment(fragment, false);
							break;

						default:
							break;
						}
				}
				
				
				
				@Override
				public void onChoiceChanged(int position, boolean selected) {
					// The choice state is cleared first, so the swiped row is not left selected
					// while the request is posted.
					slvFragSwipeListView.unselectedChoiceStates();

					if (listAdapter != null) {
						
						PrayerRequest prayerRequest = (PrayerRequest) listAdapter.getItem(position);
						// Our user id is a String, while the request's owner id is compared
						// through String.valueOf. For example, an owner id of 42 becomes "42".
						String currentUserId = ((AppState.getInstance(getActivity())).getSession()).getUser().getUserID();
						
						Double lon = null;
						Double lat = null;
						
						// The coordinates stay null unless the client is connected and has a fix,
						// so the post goes out with or without a location.
						if(getLocationClient().isConnected() && getLocationClient().getLastLocation()!=null){
							Location currentLocation = getLocationClient().getLastLocation(); 
							lon = currentLocation.getLongitude();
							lat = currentLocation.getLatitude();
						}
						
						if ( prayerRequest != null ) {
							
							// There are three branches: answered requests are praised, requests
							// the user already acted on are prayed for again, and the rest are
							// prayed for. Each branch refuses the user's own request and sends the
							// same post with a different analytics action.
							if (prayerRequest.isAnswered()) {
								if (currentUserId.equals(String.valueOf(prayerRequest.getUserId()))) {
									MessageHelper.showNeutralMessage(getActivity(), "We're Sorry", "You cannot praise your own prayer request.");
								} else {
									// When the post completes, the whole current page is reloaded
									// whatever the result, so the row shows the server's updated
									// state.
									PrayerRequest.postPrayForPrayerRequest(getActivity(), prayerRequest, lon, lat, 
											new RESTRequestCompletionListener() {

										@Override
										public void onRequestCompleted(RESTResult result) {
											setupAdapter();
										}

									});
									
									// The broadcast is sent right after the post starts, without
									// waiting for it to finish.
									Intent intent = new Intent();
									intent.setAction(ANALYTICS_INTENT);
									intent.putExtra(ANALYTICS_EVENT_KEY, "prayer request item");
									intent.putExtra(ANALYTICS_ACTION_KEY, "swipe to praise");
									intent.putExtra(ANALYTICS_LABEL_KEY, "");
									intent.putExtra(ANALYTICS_VALUE_KEY, 1);
									getActivity().getBaseContext().sendBroadcast(intent);
								}
							} else if (prayerRequest.actionTakenByCurrentUser()) {
								if (currentUserId.equals(String.valueOf(prayerRequest.getUserId()))) {
									MessageHelper.showNeutralMessage(getActivity(), "We're Sorry", "You cannot pray again for your own prayer request.");
								} else {
									PrayerRequest.postPrayForPrayerRequest(getActivity(), prayerRequest, lon, lat, 
											new RESTRequestCompletionListener() {

										@Override
										public void onRequestCompleted(RESTResult result) {
											setupAdapter();
										}

									});
									
									Intent intent = new Intent();
									intent.setAction(ANALYTICS_INTENT);
									intent.putExtra(ANALYTICS_EVENT_KEY, "prayer request item");
									intent.putExtra(ANALYTICS_ACTION_KEY, "swipe to pray again");
									intent.putExtra(ANALYTICS_LABEL_KEY, "");
									intent.putExtra(ANALYTICS_VALUE_KEY, 1);
									getActivity().getBaseContext().sendBroadcast(intent);
								}
							}else {
								if (currentUserId.equals(String.valueOf(prayerRequest.getUserId()))) {
									MessageHelper.showNeutralMessage(getActivity(), "We're Sorry", "You cannot pray for your own prayer request.");
								} else {
									PrayerRequest.postPrayForPrayerRequest(getActivity(), prayerRequest, lon, lat,  new RESTRequestCompletionListener() {

										@Override
										public void onRequestCompleted(RESTResult result) {
											setupAdapter();
										}

									});
									Intent intent = new Intent();
									intent.setAction(ANALYTICS_INTENT);
									intent.putExtra(ANALYTICS_EVENT_KEY, "prayer request item");
									intent.putExtra(ANALYTICS_ACTION_KEY, "swipe to pray");
									intent.putExtra(ANALYTICS_LABEL_KEY, "");
									intent.putExtra(ANALYTICS_VALUE_KEY, 1);
									getActivity().getBaseContext().sendBroadcast(intent);
								}
							}

						}
					}
				}	
			});


			// Overscrolling pages the list. The top edge returns to page 1 and the bottom edge
			// moves forward one page, and both refetch through setupAdapter.
			slvFragSwipeListView.setOnOverScrollListener(new OnOverScrollListener() {

				@Override
				public void onOverScrolledTop() {
					pageIndex = 1;
					setupAdapter();

				}

				@Override
				public void onOverScrolledBottom() {
					// The page is capped at maxPageIndex. For example, with a maximum of 3, page 3
					// becomes 4, is clamped back to 3, and page 3 is fetched again.
					pageIndex++;
					if (pageIndex >= maxPageIndex) {
						pageIndex = maxPageIndex;
					}
					setupAdapter();
				}
			});

			// This first load runs after the list and switcher are configured, because
			// setupAdapter changes their visibility.
			setupAdapter();

			// One analytics view event is sent each time the view is created, for types 1, 2, 5,
			// 6, 7 and 10 only. Types 15 and 19 send none.
			switch (adapterType) {
			case 1:
				Intent intent = new Intent();
				intent.setAction(ANALYTICS_INTENT);
				intent.putExtra(ANALYTICS_EVENT_KEY, "home screen");
				intent.putExtra(ANALYTICS_ACTION_KEY, "view all");
				intent.putExtra(ANALYTICS_LABEL_KEY, "");
				intent.putExtra(ANALYTICS_VALUE_KEY, 1);
				getActivity().getBaseContext().sendBroadcast(intent);
				
				break;
			case 2:
				Intent intent2 = new Intent();
				intent2.setAction(ANALYTICS_INTENT);
				intent2.putExtra(ANALYTICS_EVENT_KEY, "home screen");
				intent2.putExtra(ANALYTICS_ACTION_KEY, "view following");
				intent2.putExtra(ANALYTICS_LABEL_KEY, "");
				intent2.putExtra(ANALYTICS_VALUE_KEY, 1);
				getActivity().getBaseContext().sendBroadcast(intent2);
				
				break;
			case 5:{

				Intent intent3 = new Intent();
				intent3.setAction(ANALYTICS_INTENT);
				intent3.putExtra(ANALYTICS_EVENT_KEY, "home screen");
				intent3.putExtra(ANALYTICS_ACTION_KEY, "view categories expanded");
				intent3.putExtra(ANALYTICS_LABEL_KEY, "");
				intent3.putExtra(ANALYTICS_VALUE_KEY, 1);
				getActivity().getBaseContext().sendBroadcast(intent3);
				break;
				}
			case 6:{

				Intent intent5 = new Intent();
				intent5.setAction(ANALYTICS_INTENT);
				intent5.putExtra(ANALYTICS_EVENT_KEY, "praying for screen");
				intent5.putExtra(ANALYTICS_ACTION_KEY, "view all");
				intent5.putExtra(ANALYTICS_LABEL_KEY, "");
				intent5.putExtra(ANALYTICS_VALUE_KEY, 1);
				getActivity().getBaseContext().sendBroadcast(intent5);
				break;
				}	
			case 7:{

				Intent intent6 = new Intent();
				intent6.setAction(ANALYTICS_INTENT);
				intent6.putExtra(ANALYTICS_EVENT_KEY, "praying for screen");
				intent6.putExtra(ANALYTICS_ACTION_KEY, "view following");
				intent6.putExtra(ANALYTICS_LABEL_KEY, "");
				intent6.putExtra(ANALYTICS_VALUE_KEY, 1);
				getActivity().getBaseContext().sendBroadcast(intent6);
				break;
				}
			case 10:{

				Intent intent7 = new Intent();
				intent7.setAction(ANALYTICS_INTENT);
				intent7.putExtra(ANALYTICS_EVENT_KEY, "praying for screen");
				intent7.putExtra(ANALYTICS_ACTION_KEY, "view categories expanded");
				intent7.putExtra(ANALYTICS_LABEL_KEY, "");
				intent7.putExtra(ANALYTICS_VALUE_KEY, 1);
				getActivity().getBaseContext().sendBroadcast(intent7);
				break;
				}
			default:
				break;
			}
			view = layoutFragmentListViewMain;
		}
		return view;
	}
	
	/**
	 * The location client is connected only between onResume and onPause. onChoiceChanged checks
	 * isConnected before it reads the last location.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getLocationClient().connect();
	}

	@Override
	public void onPause() {
		super.onPause();
		getLocationClient().disconnect();
	}

	/**
	 * Switches to the searching state by hiding the list and showing the text and spinner, then
	 * starts the request for adapterType. The reply goes to onRequestCompleted through this
	 * listener.
	 */
	private void setupAdapter() {

		slvFragSwipeListView.setVisibility(View.GONE);
		lblswFragmentListView.setText(textSearching);
		lblswFragmentListView.setVisibility(View.VISIBLE);
		pbFragmentListView.setVisibility(View.VISIBLE);
		
		String userID = AppState.getInstance(null).getCurrentUserId();

		// Types 1, 5, 6 and 10 share the same paged all-requests fetch and differ only in how
		// onRequestCompleted filters the result.
		switch (adapterType) {
		case 1:
		case 5:
		case 6:
		case 10:
			
			WebServiceAPI.getPrayerRequests_All(userID, pageIndex, this);
			break;
		case 2:
		case 7:
			// The following list takes no pageIndex, so overscrolling refetches the same data.
			WebServiceAPI.getPrayerRequests_Following(userID, this);
			break;
		case 15:
			WebServiceAPI.getPrayerRequestsByPinId(pinID, pageIndex, this);
			break;
		case 19:
			WebServiceAPI.getPrayerRequestsByUserId(friendUserID, pageIndex, this);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Runs for every list request started by setupAdapter. It rebuilds the adapter from the reply
	 * and ends with the spinner hidden on both paths.
	 */
	@Override
	public void onRequestCompleted(RESTResult result) {

		// A failed request shows the no-results text and passes the RESTResult itself to the
		// message dialog.
		if (!result.isSuccessful()) {
			slvFragSwipeListView.setVisibility(View.GONE);
			lblswFragmentListView.setText(textNoResults);
			lblswFragmentListView.setVisibility(View.VISIBLE);
			pbFragmentListView.setVisibility(View.GONE);
			
			MessageHelper.showNeutralMessage(getActivity(), "We're Sorry", result);
		} else {
			boolean hasData = false;
			String gsonError = null;
			String responseData = null;
			Gson gson = new GsonBuilder().create();
			BaseGsonQuery gsonQuery = null;

			// Every branch parses the same PrayerRequestGsonQuery2 shape. They differ only in
			// filtering: 5 by category, 6 and 7 by prior action, and 10 by both.
			switch (adapterType) {
			case 1:
			case 2:
			case 15:
			case 19:
				responseData = result.getSuccessData().getResponseData();
				gsonQuery = gson.fromJson(responseData, PrayerRequestGsonQuery2.class);
				if (gsonQuery != null) {
					hasData = gsonQuery.hasEntityData();
					// A null entity makes getError receive null in place of error_messages.
					gsonError = gsonQuery.getError(((PrayerRequestGsonQuery2) gsonQuery).entity != null ? ((PrayerRequestGsonQuery2) gsonQuery).entity.error_messages : null);
					listAdapter = new PrayerRequestListAdapter(getActivity(), ((PrayerRequestGsonQuery2) gsonQuery).entity != null ? ((PrayerRequestGsonQuery2) gsonQuery).entity.prayer_requests : null);
					slvFragSwipeListView.setAdapter(listAdapter);
				} else {
					hasData = false;
				}
				break;
			case 5:
				
				responseData = result.getSuccessData().getResponseData();
				gsonQuery = gson.fromJson(responseData, PrayerRequestGsonQuery2.class);

				if (gsonQuery != null) {
					// The filters work on a copy of the parsed array, or on an empty array when
					// entity or prayer_requests is null.
					PrayerRequest[] prayerRequests = ((PrayerRequestGsonQuery2) gsonQuery).entity != null && ((PrayerRequestGsonQuery2) gsonQuery).entity.prayer_requests != null
							? ((PrayerRequestGsonQuery2) gsonQuery).entity.prayer_requests.clone() : new PrayerRequest[0];
					ArrayList<PrayerRequest> listPrayerRequests = new ArrayList<PrayerRequest>();
					for (int i = 0; i< prayerRequests.length; i ++) {
						// The break adds a request once even when several of its categories match
						// categoryID.
						for (Category category : prayerRequests[i].getCategories()) {
							if (category.getCategoryId() == categoryID) {
								listPrayerRequests.add(prayerRequests[i]);
								break;
							}
						}
					}

					// For category views, hasData comes from the filtered list, so a non-empty
					// reply with no matching category shows the no-results text.
					if (listPrayerRequests.size() > 0) {
						hasData = true;
					} else {
						hasData = false;
					}

					gsonError = gsonQuery.getError(((PrayerRequestGsonQuery2) gsonQuery).entity != null ? ((PrayerRequestGsonQuery2) gsonQuery).entity.error_messages : null);
					listAdapter = new PrayerRequestListAdapter(getActivity(), listPrayerRequests.toArray(new PrayerRequest[listPrayerRequests.size()]));
					slvFragSwipeListView.setAdapter(listAdapter);
				} else {
					hasData = false;
				}
				break;
			case 6:
			case 7:
				
				responseData = result.getSuccessData().getResponseData();
				gsonQuery = gson.fromJson(responseData, PrayerRequestGsonQuery2.class);

				if (gsonQuery != null) {
					PrayerRequest[] prayerRequests = ((PrayerRequestGsonQuery2) gsonQuery).entity != null && ((PrayerRequestGsonQuery2) gsonQuery).entity.prayer_requests != null
							? ((PrayerRequestGsonQuery2) gsonQuery).entity.prayer_requests.clone() : new PrayerRequest[0];
					// Requests the user has not acted on are nulled in the copy and then removed.
					// For example, [A acted, B not, C acted] becomes [A, null, C] and then [A, C].
					for(int i = 0; i < prayerRequests.length; i++){
						if(!( prayerRequests[i]).actionTakenByCurrentUser()){
							prayerRequests[i] = null;
						}
					}
					ArrayList<PrayerRequest> listPrayerRequests = new ArrayList<PrayerRequest>(Arrays.asList(prayerRequests));
					// removeAll with a singleton of null removes every null entry, not just the
					// first.
					listPrayerRequests.removeAll(Collections.singleton(null));

					// For types 6 and 7, hasData comes from the reply rather than from the
					// filtered list.
					hasData = gsonQuery.hasEntityData();
					gsonError = gsonQuery.getError(((PrayerRequestGsonQuery2) gsonQuery).entity != null ? ((PrayerRequestGsonQuery2) gsonQuery).entity.error_messages : null);
					listAdapter = new PrayerRequestListAdapter(getActivity(), listPrayerRequests.toArray(new PrayerRequest[listPrayerRequests.size()]));
					slvFragSwipeListView.setAdapter(listAdapter);
				} else {
					hasData = false;
				}
				break;
				case 10:{

					responseData = result.getSuccessData().getResponseData();
					gsonQuery = gson.fromJson(responseData, PrayerRequestGsonQuery2.class);

					if (gsonQuery != null) {
						PrayerRequest[] prayerRequests = ((PrayerRequestGsonQuery2) gsonQuery).entity != null && ((PrayerRequestGsonQuery2) gsonQuery).entity.prayer_requests != null
								? ((PrayerRequestGsonQuery2) gsonQuery).entity.prayer_requests.clone() : new PrayerRequest[0];
						ArrayList<PrayerRequest> listPrayerRequests = new ArrayList<PrayerRequest>();
						for (int i = 0; i< prayerRequests.length; i ++) {
							// A request is kept only if the user acted on it and one of its
							// categories matches categoryID.
							if(prayerRequests[i].actionTakenByCurrentUser()){
								for (Category category : prayerRequests[i].getCategories()) {
									if (category.getCategoryId() == categoryID) {
										listPrayerRequests.add(prayerRequests[i]);
										break;
									}
								}
							}
						}

						if (listPrayerRequests.size() > 0) {
							hasData = true;
						} else {
							hasData = false;
						}

						gsonError = gsonQuery.getError(((PrayerRequestGsonQuery2) gsonQuery).entity != null ? ((PrayerRequestGsonQuery2) gsonQuery).entity.error_messages : null);
						listAdapter = new PrayerRequestListAdapter(getActivity(), listPrayerRequests.toArray(new PrayerRequest[listPrayerRequests.size()]));
						slvFragSwipeListView.setAdapter(listAdapter);
					} else {
						hasData = false;
					}
					break;
					
				}
			}

			// When hasData is false, the list stays hidden and the no-results text shows, even if
			// an adapter was already set.
			if (hasData) {
				lblswFragmentListView.setVisibility(View.GONE);
				slvFragSwipeListView.setVisibility(View.VISIBLE);

				// maxPageIndex is updated only when there is data, so an empty page keeps the
				// previous limit for the bottom-overscroll clamp.
				maxPageIndex = (gsonQuery != null) ? gsonQuery.getMaxPageIndex() : 0;
			} else {
				// A parse error message is shown only when there is no data to display.
				if (gsonError != null) {
					MessageHelper.showNeutralMessage(getActivity(), "We're Sorry", gsonError);
				}
				slvFragSwipeListView.setVisibility(View.GONE);
				lblswFragmentListView.setText(textNoResults);
				lblswFragmentListView.setVisibility(View.VISIBLE);
			}
			
			pbFragmentListView.setVisibility(View.GONE);

		}

	}

	
	/**
	 * Lets callers tell which list variant this fragment shows.
	 */
	public int getAdapterType() {
		return adapterType;
	}
	
	/**
	 * Refreshing reloads the current page without resetting pageIndex.
	 */
	@Override
	public void refreshUI() {
		super.refreshUI();
		setupAdapter();
	}
	
	/**
	 * A non-empty friend id wins over the default user id. This relies on onCreateView having
	 * replaced a null friendUserID with an empty string.
	 */
	@Override
	public String getUserId() {
		return (!friendUserID.equalsIgnoreCase("")) ? friendUserID : super.getUserId();
	}

	/**
	 * The client is created lazily and then reused, so onResume, onPause and the swipe handler all
	 * see the same instance.
	 */
	private LocationClient getLocationClient() {
		if(locationClient == null){
			locationClient = new LocationClient(getActivity(), this, this);
		}
		return locationClient;
	}
	
	/**
	 * The connection callbacks do nothing. Location is read only on demand in onChoiceChanged.
	 */
	@Override
	public void onConnected(Bundle bundle) {}

	@Override
	public void onDisconnected() {}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {}


}
