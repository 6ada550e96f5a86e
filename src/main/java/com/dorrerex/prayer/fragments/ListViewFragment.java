/*
 * Shows one scrollable list whose data source, row adapter and tap action are all chosen by an
 * integer adapter type read from the fragment arguments. onCreateView reads the arguments, builds
 * the views and listeners, sends an analytics broadcast for some types and calls setupAdapter.
 * setupAdapter switches the screen to its searching state and starts a request that reports back
 * to onRequestCompleted, which parses the response with Gson, installs a new adapter and shows
 * either the list or the no-results text. The inherited pageIndex and maxPageIndex fields tie
 * over-scroll paging to those requests, and the tap handler casts rows to the model type that
 * onRequestCompleted put in the adapter for the same type. setupAdapter and refreshUI use the
 * views, so onCreateView must have returned a layout first.
 */
package com.dorrerex.prayer.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.HomeActivity;
import com.dorrerex.prayer.R;
import com.dorrerex.prayer.adapters.BaseListAdapter;
import com.dorrerex.prayer.adapters.EncouragementListAdapter;
import com.dorrerex.prayer.adapters.ExpandedListViewCategoryListAdapter;
import com.dorrerex.prayer.adapters.MessageListAdapter;
import com.dorrerex.prayer.adapters.PrayerRequestListAdapter;
import com.dorrerex.prayer.adapters.ResourcesListAdapter;
import com.dorrerex.prayer.adapters.SimpleTitleListAdapter;
import com.dorrerex.prayer.adapters.UserListAdapter;
import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.interfaces.OnOverScrollListener;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.Category;
import com.dorrerex.prayer.model.Category.CategoryGsonQuery;
import com.dorrerex.prayer.model.Encouragement;
import com.dorrerex.prayer.model.Encouragement.EncouragementGsonQuery;
import com.dorrerex.prayer.model.FragmentStack;
import com.dorrerex.prayer.model.Message;
import com.dorrerex.prayer.model.PrayerRequest;
import com.dorrerex.prayer.model.PrayerRequest.PrayerRequestGsonQuery2;
import com.dorrerex.prayer.model.PrayerRequest.PrayerRequestGsonQuery3;
import com.dorrerex.prayer.model.Resource;
import com.dorrerex.prayer.model.Resource.ResourceGsonQuery;
import com.dorrerex.prayer.model.User;
import com.dorrerex.prayer.model.User.PhoneContactsTask;
import com.dorrerex.prayer.model.User.UserGsonObject;
import com.dorrerex.prayer.net.RESTRequester.RESTRequestCompletionListener;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;
import com.dorrerex.prayer.ui.ListItemTableHeader;
import com.dorrerex.prayer.ui.OverScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements the request completion callback itself, so every request started in setupAdapter
 * reports to this instance's onRequestCompleted, and the result is read against whatever
 * adapterType holds at that moment.
 */
public class ListViewFragment extends BaseFragment implements RESTRequestCompletionListener {
	private static final long serialVersionUID = 7424219246605073707L;

	/**
	 * Root view inflated in onCreateView and returned from it; the other view fields are looked up
	 * inside it.
	 */
	private RelativeLayout layoutFragmentListViewMain;
	private OverScrollListView lvFragmentListView;
	private ListItemTableHeader lithCategoryTitle;
	private ProgressBar pbFragmentListView;
	private TextSwitcher lblswFragmentListView;
	/**
	 * Replaced on each successful response that reaches a parsing branch; the tap handler reads
	 * rows from whichever adapter is current, and is a no-op while it is still null.
	 */
	private BaseListAdapter listAdapter;
	/**
	 * Stays -1 until onCreateView reads the arguments. It selects the request in setupAdapter, the
	 * parsing branch in onRequestCompleted, the tap action and the analytics event, so all four
	 * switches must agree on each value.
	 */
	private int adapterType = -1;
	private String categoryTitle;
	private String textSearching;
	private String textNoResults;
	/**
	 * Read from params_category_id, which is 0 when the key is absent; only type 14 uses it, to
	 * keep requests in that one category.
	 */
	private int categoryID;

	/**
	 * Empty public constructor so the platform can recreate the fragment; callers use newInstance
	 * so the arguments bundle is filled.
	 */
	@Deprecated
	public ListViewFragment() {

	}

	/**
	 * Creates a new instance of {@link ListViewFragment}
	 * @param adapterType {@link BaseListAdapter} type
	 * @return Instance of {@link ListViewFragment}
	 */
	public static ListViewFragment newInstance(int adapterType, String textSearching, String textNoResults, String title, int actionButton) {
		// Starts from an empty bundle and stores -1 for every over-scroll dimension and drawable
		// id, which onCreateView then hands to the list unchanged.
		return newInstance(new Bundle(), adapterType, textSearching, textNoResults, title, actionButton, -1, -1, -1, -1);
	}

	/**
	 * Creates a new instance of {@link ListViewFragment}
	 * @param adapterType {@link BaseListAdapter} type
	 * @param maxOverScrollTopHeightDimenID Resource ID for the over scroll top if used
	 * @param maxOverScrollBottomHeightDimenID Resource ID for the over scroll bottom if used
	 * @param overScrollTopDrawableID Drawable ID for over scroll top if used
	 * @param overScrollTBottomDrawableID Drawable ID for over scroll bottom if used
	 * @return Instance of {@link ListViewFragment}
	 */
	public static ListViewFragment newInstance(int adapterType, String textSearching, String textNoResults, String title, int actionButton, int maxOverScrollTopHeightDimenID, int maxOverScrollBottomHeightDimenID, int overScrollTopDrawableID, int overScrollTBottomDrawableID) {
		// Same as the short overload but with caller-chosen over-scroll resources; it also starts
		// from an empty bundle, so no category keys are set.
		return newInstance(new Bundle(), adapterType, textSearching, textNoResults, title, actionButton, maxOverScrollTopHeightDimenID, maxOverScrollBottomHeightDimenID, overScrollTopDrawableID, overScrollTBottomDrawableID);
	}

	/**
	 * The given bundle is written into and becomes the fragment's arguments, so keys the caller
	 * already put there, such as the category title and id, the category id array or the prayer
	 * request id, reach onCreateView and setupAdapter along with the keys set here.
	 */
	public static ListViewFragment newInstance(Bundle args, int adapterType, String textSearching, String textNoResults, String title, int actionButton, int maxOverScrollTopHeightDimenID, int maxOverScrollBottomHeightDimenID, int overScrollTopDrawableID, int overScrollTBottomDrawableID) {
		ListViewFragment fragment = new ListViewFragment();
		args.putInt("params_adapter_type", adapterType);
		args.putString("params_text_searching", textSearching);
		args.putString("params_text_no_results", textNoResults);
		args.putString("params_title", title);
		args.putInt("params_action_button", actionButton);
		args.putInt("params_max_over_scroll_top_height", maxOverScrollTopHeightDimenID);
		args.putInt("params_max_over_scroll_bottom_height", maxOverScrollBottomHeightDimenID);
		args.putInt("params_over_scroll_top_drawable_id", overScrollTopDrawableID);
		args.putInt("params_over_scroll_bottom_drawable_id", overScrollTBottomDrawableID);
		// Arguments are attached before the instance is returned, so they are in place before the
		// fragment is added and onCreateView reads them.
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();

		// putInt stores a boxed Integer, which is Serializable, so this check passes only when the
		// adapter type key was set; without it no view is built and the method returns null.
		if(args != null && args.getSerializable("params_adapter_type") != null) {
			adapterType = args.getInt("params_adapter_type", -1);
			// These keys exist only when a caller put them in the bundle, as the category tap
			// cases do; a missing string reads as null and a missing id as 0.
			categoryTitle = args.getString("params_category_title");
			categoryID = args.getInt("params_category_id");

			textSearching = args.getString("params_text_searching");
			textNoResults = args.getString("params_text_no_results");
			title = args.getString("params_title");
			actionButton = args.getInt("params_action_button", 0);

			// Keeps an existing stack, otherwise restores the one onSaveInstanceState stored under
			// the same key, otherwise starts an empty one.
			if(fragmentStack == null && savedInstanceState != null)
				fragmentStack = (FragmentStack) savedInstanceState.getSerializable("params_fragment_stack");
			else
				if(fragmentStack == null) fragmentStack = new FragmentStack();

			// load UI
			layoutFragmentListViewMain = (RelativeLayout) inflater.inflate(R.layout.fragment_listview, container, false);
			lvFragmentListView = (OverScrollListView) layoutFragmentListViewMain.findViewById(R.id.lvFragmentListView);
			lithCategoryTitle = (ListItemTableHeader) layoutFragmentListViewMain.findViewById(R.id.lithCategoryTitle);
			pbFragmentListView = (ProgressBar) layoutFragmentListViewMain.findViewById(R.id.pbFragmentListView);
			lblswFragmentListView = (TextSwitcher) layoutFragmentListViewMain.findViewById(R.id.lblswFragmentListView);

			// The header appears only for a non-null, non-empty category title, and tapping it
			// acts as the back button.
			if(categoryTitle != null && !categoryTitle.equals("")) {
				lithCategoryTitle.setVisibility(View.VISIBLE);
				lithCategoryTitle.setTitle(categoryTitle);
				lithCategoryTitle.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}

				});
			}

			// setup TextSwitcher
			lblswFragmentListView.setFactory(new ViewFactory() {

				// The switcher builds its label views through this factory, so the searching and
				// no-results texts share this bold, centred, size 24, dark grey style.
				@Override
				public View makeView() {
					// create a new TextView
					TextView myText = new TextView(getActivity());
					myText.setGravity(Gravity.CENTER);
					myText.setTextSize(24);
					myText.setTypeface(myText.getTypeface(), Typeface.BOLD);
					myText.setTextColor(getResources().getColor(R.color.text_darker_grey));
					return myText;
				}

			});
			// Fade animations make switching between the searching and no-results texts animate
			// instead of jumping.
			lblswFragmentListView.setInAnimation(getActivity(), R.anim.abc_fade_in);
			lblswFragmentListView.setOutAnimation(getActivity(), R.anim.abc_fade_out);
			lblswFragmentListView.setText(textSearching);

			setupAdapter();
			lvFragmentListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
			// -1 is the default when a key is missing, matching what the short newInstance
			// overload stores, so both paths give the list the same values.
			lvFragmentListView.setupOverScrollTop(args.getInt("params_max_over_scroll_top_height", -1), args.getInt("params_over_scroll_top_drawable_id", -1));
			lvFragmentListView.setupOverScrollBottom(args.getInt("params_max_over_scroll_bottom_height", -1), args.getInt("params_over_scroll_bottom_drawable_id", -1));
			lvFragmentListView.setDivider(null); // remove the divider
			// Lets focusable views inside rows take focus, while row taps still reach the item
			// click listener below.
			lvFragmentListView.setItemsCanFocus(true);
			lvFragmentListView.setOnOverScrollListener(new OnOverScrollListener() {

				@Override
				public void onOverScrolledTop() {
					// Pulling past the top reloads from the first page.
					pageIndex = 1;
					setupAdapter();
				}

				@Override
				public void onOverScrolledBottom() {
					// Pulling past the bottom asks for the next page, clamped to maxPageIndex:
					// with pageIndex 3 and maxPageIndex 3 it becomes 4, is set back to 3, and page
					// 3 is requested again. maxPageIndex changes only in the branches of
					// onRequestCompleted that read it, so other types keep the value it already
					// had.
					pageIndex++;
					if(pageIndex >= maxPageIndex) {
						pageIndex = maxPageIndex;
					}
					setupAdapter();
				}

			});
			lvFragmentListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// A tap before the first successful response does nothing because no adapter
					// exists yet.
					if(listAdapter != null) {
						BaseFragment fragment = null;
						Bundle customArgs = new Bundle();

						// Each case casts the row to the model type onRequestCompleted put in the
						// adapter for the same adapter type, so the two switches have to change
						// together.
						switch(adapterType) {
							// Home categories open a swipe list of type 5 for the tapped category,
							// inside this fragment's child fragment manager, carrying the category
							// title and id.
							case 4:
								customArgs.putString("params_category_title", ((Category)listAdapter.getItem(position)).getTitle());
								customArgs.putInt("params_category_id", ((Category)listAdapter.getItem(position)).getCategoryId());
								fragment = SwipeListViewFragment.newInstance(customArgs, 5, "Collecting prayer requests...", "No prayer requests found", title, actionButton, -1, -1, -1, -1);
								pushFragment(getChildFragmentManager(), fragment);
								break;
							// Same as case 4 but for the praying-for categories, opening type 10.
							case 9:
								customArgs.putString("params_category_title", ((Category)listAdapter.getItem(position)).getTitle());
								customArgs.putInt("params_category_id", ((Category)listAdapter.getItem(position)).getCategoryId());
								fragment = SwipeListViewFragment.newInstance(customArgs, 10, "Collecting prayer requests...", "No prayer requests found", title, actionButton, -1, -1, -1, -1);
								pushFragment(getChildFragmentManager(), fragment);
								break;
							case 11:
							case 12:
							case 14:
								// Request rows open their detail screen on the activity's stack
								// instead of as a child of this fragment.
								fragment = PrayerRequestDetailFragment.newInstance(((PrayerRequest)listAdapter.getItem(position)), title, actionButton);
								((HomeActivity)getActivity()).pushFragment(fragment, false);
								break;
							case 13:
								customArgs.putString("params_category_title", ((Category)listAdapter.getItem(position)).getTitle());
								customArgs.putInt("params_category_id", ((Category)listAdapter.getItem(position)).getCategoryId());
								// Opens another list of this class with type 14; its
								// onRequestCompleted keeps only requests tagged with the category
								// id stored here.
								fragment = newInstance(customArgs, 14, "Collecting prayer requests...", "No prayer requests found", title, actionButton, -1, -1, -1, -1);
								pushFragment(getChildFragmentManager(), fragment);
								break;
							case 16:
								// Only rows for which both isFacebookUser and isContactUser are
								// false open that user's request list; taps on the other rows are
								// ignored.
								if(!((User.UserGsonObject)listAdapter.getItem(position)).isFacebookUser() && !((User.UserGsonObject)listAdapter.getItem(position)).isContactUser()) {
									customArgs.putString("params_user_id", ((User.UserGsonObject)listAdapter.getItem(position)).getUserId());
									customArgs.putString("params_user_full_name", ((User.UserGsonObject)listAdapter.getItem(position)).getFullName());
									fragment = SwipeListViewFragment.newInstance(customArgs, 19, "Collecting prayer requests...", "No prayer requests found", "following", 2, R.dimen.list_item_preferred_height, R.dimen.list_item_preferred_height, R.drawable.pull_to_refresh_top, R.drawable.pull_to_refresh_bottom);
									((HomeActivity)getActivity()).pushFragment(fragment, false);
								}
								break;
							case 20:
								Message message = (Message)listAdapter.getItem(position);

								// The notification type picks the action: user-related types open
								// that user's request list, using the notification object id as
								// the user id, while request-related types fetch the request by
								// that id first; other types do nothing.
								switch(Enums.NotificationTypes.getEnumByValue(message.getNotificationTypeId())) {
									case Following:
									case FriendInviteRequest:
									case FriendInviteResponse:
										customArgs.putString("params_user_id", String.valueOf(message.getNotificationObjectId()));
										fragment = SwipeListViewFragment.newInstance(customArgs, 19, "Collecting prayer requests...", "No prayer requests found", title, 2, R.dimen.list_item_preferred_height, R.dimen.list_item_preferred_height, R.drawable.pull_to_refresh_top, R.drawable.pull_to_refresh_bottom);
										((HomeActivity)getActivity()).pushFragment(fragment, false);
										break;
									case PrayerRequest:
									case Answered:
									case Prayer:
									case Encouragement:
										// A progress dialog covers the fetch and is dismissed
										// first in the callback, whatever the outcome.
										ProgressDialog dialog = MessageHelper.showProgressDialog(getActivity(), "Collecting Prayer Request...");
										WebServiceAPI.getPrayerRequestById(message.getNotificationObjectId(), new RESTRequestCompletionListener() {

											@SuppressWarnings("deprecation")
											@Override
											public void onRequestCompleted(RESTResult result) {
												dialog.dismiss();

												if(result.isSuccessful()) {
													Gson gson = new GsonBuilder().create();
													// The response is parsed into the single-request
													// query type, unlike the list types handled in
													// onRequestCompleted.
													PrayerRequestGsonQuery3 gsonPrayerRequest = gson.fromJson(result.getSuccessData().getResponseData(), PrayerRequestGsonQuery3.class);

													// Only a response with entity data opens the detail
													// screen, passing a clone of the parsed request;
													// with no data and no error text nothing is shown.
													if(gsonPrayerRequest.hasEntityData()) {
														((HomeActivity)getActivity()).pushFragment(PrayerRequestDetailFragment.newInstance(gsonPrayerRequest.entity.clone(), title, 2), false);
													} else if(gsonPrayerRequest.getError(gsonPrayerRequest.entity != null ? gsonPrayerRequest.entity.error_messages : null) != null) {
														MessageHelper.showNeutralMessage(getActivity(), "We're Sorry", "There was an error getting the prayer request: " + gsonPrayerRequest.getError(gsonPrayerRequest.entity != null ? gsonPrayerRequest.entity.error_messages : null));
													}
												} else {
													// Transport or server failures use the overload that
													// takes the result, so its own error details go into
													// the message.
													MessageHelper.showNeutralMessage(getActivity(), "We're Sorry", "There was an error getting the prayer request: ", result);
												}
											}

										});
										break;
									default:
										break;
								}
								break;
							case 21:
								Category category = (Category)listAdapter.getItem(position);
								// The resources list of type 22 reads this one-element array of
								// category ids back in setupAdapter.
								customArgs.putStringArray("params_category_ids", new String[] { String.valueOf(category.getCategoryId()) } );
								((HomeActivity)getActivity()).pushFragment(ListViewFragment.newInstance(customArgs, 22, "Collecting Resources...", "No resources found", "resources", 0, -1, -1, -1, -1), false);
								break;
							case 22:
								// Resource rows open their URL with an ACTION_VIEW intent, which
								// the system hands to an app registered to view it.
								String urlString = ((Resource)listAdapter.getItem(position)).getURL();
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
								startActivity(browserIntent);
								break;
							default:
								break;
						}
					}
				}

			});

			// [Analytics Messaging]
			switch(adapterType) {
				// Each listed type broadcasts one analytics intent carrying an event name, an
				// action name, an empty label and the value 1; types 16, 17, 18, 21 and 22 send
				// nothing.
				case 14:
					Intent intent = new Intent();
					intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "my requests screen");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "view categories expanded");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
					// The broadcast goes to every receiver registered for this action string; the
					// fragment does not wait for any reply.
					getActivity().getBaseContext().sendBroadcast(intent); // send the broadcast
					break;
				case 4:
					intent = new Intent();
					intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "home screen");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "view categories titles");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
					getActivity().getBaseContext().sendBroadcast(intent); // send the broadcast
					break;
				case 9:
					intent = new Intent();
					intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "praying for screen");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "view categories titles");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
					getActivity().getBaseContext().sendBroadcast(intent); // send the broadcast
					break;
				case 20:
					intent = new Intent();
					intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "message center screen");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "view");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
					getActivity().getBaseContext().sendBroadcast(intent); // send the broadcast
					break;
				case 11:
					intent = new Intent();
					intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "my requests screen");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "view all");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
					getActivity().getBaseContext().sendBroadcast(intent); // send the broadcast
					break;
				case 12:
					intent = new Intent();
					intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "my requests screen");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "view answered");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
					getActivity().getBaseContext().sendBroadcast(intent); // send the broadcast
					break;
				case 13:
					intent = new Intent();
					intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "my requests screen");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "view categories titles");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
					getActivity().getBaseContext().sendBroadcast(intent); // send the broadcast
					break;
				case 23:
					intent = new Intent();
					intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "encouragement list");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "view");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
					intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
					getActivity().getBaseContext().sendBroadcast(intent); // send the broadcast
					break;
				default:
					break;
			}
		} else
			return null;

		// Reached only when the adapter type key was present and the layout was built above.
		return layoutFragmentListViewMain;
	}

	/**
	 * Runs the base refresh, then reloads the current page for the current type; it relies on the
	 * views from onCreateView, so it must not run before a layout was returned.
	 */
	@Override
	public void refreshUI() {
		super.refreshUI();

		setupAdapter();
	}

	/**
	 * Shows the searching state and requests the data for the current adapter type
	 */
	private void setupAdapter() {
		// Hides the list and shows the searching text and spinner until onRequestCompleted decides
		// what to show.
		lvFragmentListView.setVisibility(View.GONE);
		lblswFragmentListView.setText(textSearching);
		lblswFragmentListView.setVisibility(View.VISIBLE);
		pbFragmentListView.setVisibility(View.VISIBLE);
		// Requires a session with a signed-in user; the id is passed to the user-scoped requests
		// below and is read even for types that do not use it.
		String userID = AppState.getInstance(getActivity()).getSession().getUser().getUserID();

		switch(adapterType) {
			case 4: // home categories
			case 9: // praying for categories
				// Both category types fetch the same page of requests and build their category
				// lists locally in onRequestCompleted.
				WebServiceAPI.getPrayerRequests_All(userID, pageIndex, this);
				break;
			case 11: // my requests
			case 13: // my requests categories
			case 14: // my requests of one category
				// All three share one request; onRequestCompleted derives categories from it for
				// type 13 and filters it by categoryID for type 14.
				WebServiceAPI.getPrayerRequestsByUserId(userID, pageIndex, this);
				break;
			case 12: // my answered requests
				WebServiceAPI.getPrayerRequests_MyRequests_Answered(userID, pageIndex, this);
				break;
			case 16: // following
				// Completion comes back through this fragment, where type 16 parses the result
				// body as a user array.
				User.setupFollowingAll(getActivity(), userID, this);
				break;
			case 18: // facebook friends
				// onRequestCompleted for type 18 shows the static User.facebookUsers array rather
				// than parsing the result body.
				User.setupFacebookUsers(getActivity(), userID, this);
				break;
			case 17: // phone contacts
				// From Honeycomb on the task runs on the thread pool executor, so it does not
				// queue behind other AsyncTasks on releases where plain execute() is serial.
				User.PhoneContactsTask task = new PhoneContactsTask(getActivity(), this);

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					task.execute();
				break;
			case 20: // message center
				WebServiceAPI.getMessages(userID, this);
				break;
			case 21: // resource titles
				WebServiceAPI.getCategoryTitles(this);
				break;
			case 22: // resource details
				if(this.getArguments() != null) {
					// Without a category id array no request is sent, and the searching text and
					// spinner stay on screen.
					String[] categoryIds = this.getArguments().getStringArray("params_category_ids");
					if(categoryIds != null)
						WebServiceAPI.getCategoryResourcesDetail(categoryIds, 50, this);
				}
				break;
			case 23: // encouragements
				if(this.getArguments() != null) {
					// getInt gives 0 for a missing key, so a missing or non-positive id sends no
					// request and the searching state stays.
					int prayerRequestId = this.getArguments().getInt("params_prayer_request_id");
					if(prayerRequestId > 0)
						WebServiceAPI.getEncouragementsByPrayerRequestId(prayerRequestId, this);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs for every request setupAdapter starts. A failed result shows the no-results text plus a
	 * message; a successful one is parsed by adapter type and then the list or no-results text is
	 * chosen.
	 */
	@Override
	public void onRequestCompleted(RESTResult result) { 
		if(!result.isSuccessful()) {
			lvFragmentListView.setVisibility(View.GONE);
			lblswFragmentListView.setText(textNoResults);
			lblswFragmentListView.setVisibility(View.VISIBLE);
			pbFragmentListView.setVisibility(View.GONE);
			MessageHelper.showNeutralMessage(getActivity(), "We're Sorry", result);
		} else {
			// hasData alone decides between the list and the no-results text; gsonError, when set,
			// is shown as a message in addition.
			boolean hasData = false;
			String gsonError = null;
			Gson gson = new GsonBuilder().create();

			switch(adapterType) {
				case 4:
				case 13:
					PrayerRequestGsonQuery2 gsonHomeCategoriesQuery = gson.fromJson(result.getSuccessData().getResponseData(), PrayerRequestGsonQuery2.class);

					if(gsonHomeCategoriesQuery != null) {
						ArrayList<Category> listCategories = new ArrayList<Category>();
						ArrayList<Integer> listCategoryIDs = new ArrayList<Integer>();

						// Categories come from the requests: each category id is kept the first
						// time it appears, then the list is sorted ascending by id. For requests
						// tagged 3,1 and 1,2 the list grows as 3,1,2 and is shown as 1,2,3.
						if(gsonHomeCategoriesQuery.entity != null && gsonHomeCategoriesQuery.entity.prayer_requests != null) {
							// collect each category only once
							for(PrayerRequest request : gsonHomeCategoriesQuery.entity.prayer_requests) {
								for(Category category : request.getCategories())
									if(!listCategoryIDs.contains(category.getCategoryId())) {
										listCategories.add(category);
										listCategoryIDs.add(category.getCategoryId());
									}
							}

							// sort by category id
							Collections.sort(listCategories, new Comparator<Category>() {

								@Override
								public int compare(Category lhs, Category rhs) {
									// compareTo orders the ids without the overflow a subtraction
									// of two large ids could produce.
									return Integer.valueOf(lhs.getCategoryId()).compareTo(Integer.valueOf(rhs.getCategoryId()));
								}

							});
						}

						// Nothing is collected when the entity or its request list is null, so the
						// adapter gets an empty array and the no-results text appears.
						hasData = listCategories.size() > 0;
						gsonError = gsonHomeCategoriesQuery.getError(gsonHomeCategoriesQuery.entity != null ? gsonHomeCategoriesQuery.entity.error_messages : null);
						listAdapter = new ExpandedListViewCategoryListAdapter(getActivity(), listCategories.toArray(new Category[listCategories.size()]));
						lvFragmentListView.setAdapter(listAdapter);
					}
					break;
				case 9:
					PrayerRequestGsonQuery2 gsonPrayingForCategoriesQuery = gson.fromJson(result.getSuccessData().getResponseData(), PrayerRequestGsonQuery2.class);

					if(gsonPrayingForCategoriesQuery != null) {
						ArrayList<Category> listPrayingForCategories = new ArrayList<Category>();
						ArrayList<Integer> listPrayingForCategoryIDs = new ArrayList<Integer>();

						if(gsonPrayingForCategoriesQuery.entity != null && gsonPrayingForCategoriesQuery.entity.prayer_requests != null) {
							// collect each category of the requests the user acted on only once
							for(PrayerRequest request : gsonPrayingForCategoriesQuery.entity.prayer_requests) {
								// Only requests the current user has acted on contribute
								// categories; the dedupe and sort match case 4.
								if(request.actionTakenByCurrentUser()) {
									for(Category category : request.getCategories())
										if(!listPrayingForCategoryIDs.contains(category.getCategoryId())) {
											listPrayingForCategories.add(category);
											listPrayingForCategoryIDs.add(category.getCategoryId());
										}
								}
							}

							// sort by category id
							Collections.sort(listPrayingForCategories, new Comparator<Category>() {

								@Override
								public int compare(Category lhs, Category rhs) {
									return Integer.valueOf(lhs.getCategoryId()).compareTo(Integer.valueOf(rhs.getCategoryId()));
								}

							});
						}

						hasData = listPrayingForCategories.size() > 0;
						gsonError = gsonPrayingForCategoriesQuery.getError(gsonPrayingForCategoriesQuery.entity != null ? gsonPrayingForCategoriesQuery.entity.error_messages : null);
						listAdapter = new ExpandedListViewCategoryListAdapter(getActivity(), listPrayingForCategories.toArray(new Category[listPrayingForCategories.size()]));
						lvFragmentListView.setAdapter(listAdapter);
					}
					break;
				case 12:
				case 11:
					PrayerRequestGsonQuery2 gsonMyRequestsAll = gson.fromJson(result.getSuccessData().getResponseData(), PrayerRequestGsonQuery2.class);

					if(gsonMyRequestsAll != null) {
						hasData = gsonMyRequestsAll.hasEntityData();
						gsonError = gsonMyRequestsAll.getError(gsonMyRequestsAll.entity != null ? gsonMyRequestsAll.entity.error_messages : null);
						// The page count that over-scroll paging clamps to comes from these paged
						// responses.
						maxPageIndex = gsonMyRequestsAll != null ? gsonMyRequestsAll.getMaxPageIndex() : 0;
						// The adapter may receive null here when the entity is missing, unlike
						// case 14 which always builds an array.
						listAdapter = new PrayerRequestListAdapter(getActivity(), gsonMyRequestsAll.entity != null ? gsonMyRequestsAll.entity.prayer_requests : null);
						lvFragmentListView.setAdapter(listAdapter);
					}
					break;
				case 14:
					PrayerRequestGsonQuery2 gsonMyRequestsCategoriesQuery = gson.fromJson(result.getSuccessData().getResponseData(), PrayerRequestGsonQuery2.class);

					if(gsonMyRequestsCategoriesQuery != null) {
						// A missing entity or request list becomes an empty array; otherwise a
						// copy of the array is filtered.
						PrayerRequest prs[] = gsonMyRequestsCategoriesQuery.entity != null && gsonMyRequestsCategoriesQuery.entity.prayer_requests != null
								? gsonMyRequestsCategoriesQuery.entity.prayer_requests.clone() : new PrayerRequest[0];

						// keep only the requests of the selected category
						ArrayList<PrayerRequest> listPrayerRequests = new ArrayList<PrayerRequest>();
						for(int i = 0; i < prs.length; i++) {
							PrayerRequest pr = prs[i];
							// The break stops after the first matching category so a request is
							// added once: with categoryID 2, a request tagged 1,2,2 is added one
							// time.
							for(Category category : pr.getCategories())
								if(category.getCategoryId() == categoryID) {
									listPrayerRequests.add(prs[i]);
									break;
								}
						}

						hasData = listPrayerRequests.size() > 0 ? true : false;
						gsonError = gsonMyRequestsCategoriesQuery.getError(gsonMyRequestsCategoriesQuery.entity != null ? gsonMyRequestsCategoriesQuery.entity.error_messages : null);
						listAdapter = new PrayerRequestListAdapter(getActivity(), listPrayerRequests.toArray(new PrayerRequest[listPrayerRequests.size()]));
						lvFragmentListView.setAdapter(listAdapter);
					}
					break;
				case 16:
					// This response is a bare JSON array of users rather than a wrapped query
					// object; a null parse leaves hasData false and no error text.
					UserGsonObject[] followingAllUsers = gson.fromJson(result.getSuccessData().getResponseData(), UserGsonObject[].class);

					if(followingAllUsers != null) {
						hasData = followingAllUsers.length > 0;
						listAdapter = new UserListAdapter(getActivity(), followingAllUsers);
						lvFragmentListView.setAdapter(listAdapter);
					}
					break;
				case 18:
					// Types 18 and 17 ignore the response body and show static user arrays, which
					// must be non-null when the callback arrives.
					hasData = User.facebookUsers.length > 0;
					listAdapter = new UserListAdapter(getActivity(), User.facebookUsers);
					lvFragmentListView.setAdapter(listAdapter);
					break;
				case 17:
					hasData = User.contactsUsers.length > 0;
					listAdapter = new UserListAdapter(getActivity(), User.contactsUsers);
					lvFragmentListView.setAdapter(listAdapter);
					break;
				case 20:
					// Messages come wrapped in a query object whose entity holds the notifications
					// shown as rows.
					Message.MessagesGsonQuery gsonMessage = gson.fromJson(result.getSuccessData().getResponseData(), Message.MessagesGsonQuery.class);

					if(gsonMessage != null) {
						hasData = gsonMessage.hasEntityData();
						gsonError = gsonMessage.getError(gsonMessage.entity != null ? gsonMessage.entity.error_messages : null);
						maxPageIndex = gsonMessage != null ? gsonMessage.getMaxPageIndex() : 0;
						listAdapter = new MessageListAdapter(getActivity(), gsonMessage.entity != null ? gsonMessage.entity.notifications : null);
						lvFragmentListView.setAdapter(listAdapter);
					}
					break;
				case 21:
					// Resource category titles become simple title rows; tapping one opens type 22
					// for that category.
					CategoryGsonQuery gsonResourceTitles = gson.fromJson(result.getSuccessData().getResponseData(), CategoryGsonQuery.class);

					if(gsonResourceTitles != null) {
						hasData = gsonResourceTitles.hasEntityData();
						gsonError = gsonResourceTitles.getError(gsonResourceTitles.entity != null ? gsonResourceTitles.entity.error_messages : null);
						maxPageIndex = gsonResourceTitles != null ? gsonResourceTitles.getMaxPageIndex() : 0;
						listAdapter = new SimpleTitleListAdapter(getActivity(), gsonResourceTitles.entity != null ? gsonResourceTitles.entity.categories : null);
						lvFragmentListView.setAdapter(listAdapter);
					}
					break;
				case 22:
					// Resource details hold the articles whose URLs the tap handler opens.
					ResourceGsonQuery gsonResourceDetails = gson.fromJson(result.getSuccessData().getResponseData(), ResourceGsonQuery.class);

					if(gsonResourceDetails != null) {
						hasData = gsonResourceDetails.hasEntityData();
						gsonError = gsonResourceDetails.getError(gsonResourceDetails.entity != null ? gsonResourceDetails.entity.error_messages : null);
						maxPageIndex = gsonResourceDetails != null ? gsonResourceDetails.getMaxPageIndex() : 0;
						listAdapter = new ResourcesListAdapter(getActivity(), gsonResourceDetails.entity != null ? gsonResourceDetails.entity.articles : null);
						lvFragmentListView.setAdapter(listAdapter);
					}
					break;
				case 23:
					EncouragementGsonQuery gsonEncouragements = gson.fromJson(result.getSuccessData().getResponseData(), EncouragementGsonQuery.class);

					if(gsonEncouragements != null) {
						hasData = gsonEncouragements.hasEntityData();
						gsonError = gsonEncouragements.getError(gsonEncouragements.entity != null ? gsonEncouragements.entity.error_messages : null);
						maxPageIndex = gsonEncouragements != null ? gsonEncouragements.getMaxPageIndex() : 0;
						// A missing entity gives an empty array, so the adapter never receives
						// null for this type.
						listAdapter = new EncouragementListAdapter(getActivity(), gsonEncouragements.entity != null ? gsonEncouragements.entity.encouragements : new Encouragement[0]);
						lvFragmentListView.setAdapter(listAdapter);
					} 
					break;
				default:
					break;
			}

			// An error text is reported even when rows exist, so a partial response can show both
			// rows and a message.
			if(gsonError != null)
				MessageHelper.showNeutralMessage(getActivity(), "We're Sorry", gsonError);
			if(hasData) {
				lblswFragmentListView.setVisibility(View.GONE);
				lvFragmentListView.setVisibility(View.VISIBLE);
			} else {
				lvFragmentListView.setVisibility(View.GONE);
				lblswFragmentListView.setText(textNoResults);
				lblswFragmentListView.setVisibility(View.VISIBLE);
			}
			// The spinner is hidden on both the data and no-results paths of a successful
			// response.
			pbFragmentListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Lets callers tell which list type this fragment shows.
	 */
	public int getAdapterType() {
		return adapterType;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the key onCreateView reads back when it has no stack yet.
		outState.putSerializable("params_fragment_stack", fragmentStack);

		super.onSaveInstanceState(outState);
	}
}
