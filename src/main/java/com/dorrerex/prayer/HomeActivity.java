/*
 * Hosts the app's main screen: a navigation drawer, a header with context-dependent action
 * buttons, and a content area where fragments are stacked one over another. Drawer selections go
 * through onNavigationDrawerItemSelected, which either pops back to the current root fragment or
 * clears everything and pushes a new root through pushFragment. The private fragmentStack mirrors
 * the support FragmentManager back stack, so pushes and pops update both together. refreshUI reads
 * the top of that stack to set the header title and choose which buttons show, and most navigation
 * steps end by broadcasting the REFRESH_UI action. On creation it also fetches an upgrade notice
 * over HTTP and shows it in a dialog when one arrives.
 */
package com.dorrerex.prayer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorrerex.prayer.fragments.BaseFragment;
import com.dorrerex.prayer.fragments.ListViewFragment;
import com.dorrerex.prayer.fragments.NavigationDrawerFragment;
import com.dorrerex.prayer.fragments.TabHostFragment;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.UpgradeMessage;
import com.dorrerex.prayer.model.User;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Stack;

public class HomeActivity extends BaseFragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Created anew by each getMessageText call; onDestroy uses it to cancel requests tied to this
     * activity.
     */
    AsyncHttpClient asyncHttpClient;
    Gson gson;
    /**
     * Replaced by the parsed response in onSuccess; the dialog reads its text from
     * message_array_list, not from this field.
     */
    private UpgradeMessage upgradeMessage;
    /**
     * Collects parsed upgrade messages; onFinish shows only element 0, and an empty list means no
     * dialog.
     */
    public ArrayList<UpgradeMessage> message_array_list;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    //
    // FRAGMENTS' FIELDS
    //
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Bottom of the stack, set only when pushFragment runs with shouldClearStack; drawer selection
     * compares against it to decide between popping back to it and replacing it, and onBackPressed
     * checks it to decide between finishing and going home.
     */
    private Fragment rootFragment;
    /**
     * Raw Stack of the fragments this activity pushed, kept the same height as the FragmentManager
     * back stack; its top is treated as the visible fragment by the follow buttons,
     * showActionButton, onBackPressed and refreshUI.
     */
    private Stack fragmentStack;

    //
    // ACTIVITY'S FIELDS
    //
    private RelativeLayout layoutDrawerContainer;
    private DrawerLayout layoutDrawer;
    private TextView lblHeader;
    private ImageButton imgBtnToggleDrawer;
    private ImageButton imgBtnAddRequest;
    private ImageButton imgBtnSearch;
    private ImageButton imgBtnFollow;
    private ImageButton imgBtnUnFollow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created first, ahead of super.onCreate, so any later call into refreshUI or pushFragment
        // finds a stack rather than null.
        fragmentStack = new Stack();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        upgradeMessage = new UpgradeMessage();
        message_array_list = new ArrayList<UpgradeMessage>();
        // Starts the asynchronous upgrade check; the dialog appears later from the response
        // handler, so the setup below does not wait for it.
        getMessageText(); // Fetch and show the upgrade message

        lblHeader = (TextView) findViewById(R.id.lblHeader);
        imgBtnToggleDrawer = (ImageButton) findViewById(R.id.imgBtnToggleDrawer);
        imgBtnAddRequest = (ImageButton) findViewById(R.id.imgBtnAddRequest);
        imgBtnFollow = (ImageButton) findViewById(R.id.imgBtnFollow);
        imgBtnUnFollow = (ImageButton) findViewById(R.id.imgBtnUnFollow);
        imgBtnSearch = (ImageButton) findViewById(R.id.imgBtnSearch);
        layoutDrawer = (DrawerLayout) findViewById(R.id.layoutDrawer);
        layoutDrawerContainer = (RelativeLayout) findViewById(R.id.layoutDrawerContainer);

        // The drawer fragment is declared in the layout, so it is looked up by id rather than
        // created here.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Item 1 is the home entry in onNavigationDrawerItemSelected; onBackPressed selects the
        // same item to return home.
        mNavigationDrawerFragment.selectItem(1);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, layoutDrawer);

        // Button set 1 shows only the add-request button, matching the home screen before any
        // fragment reports its own set.
        showActionButton(1);

        imgBtnToggleDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is called in response to a press event.
                if (layoutDrawer.isDrawerOpen(mNavigationDrawerFragment.getView())) {
                    layoutDrawer.closeDrawer(mNavigationDrawerFragment.getView());
                } else {
                    layoutDrawer.openDrawer(mNavigationDrawerFragment.getView());
                }
            }
        });

        imgBtnAddRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, AddPrayerRequestActivity.class);
                // Request code 1 is matched in onActivityResult, where a RESULT_OK reply
                // re-registers receivers and broadcasts a refresh.
                startActivityForResult(intent, 1);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        imgBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(HomeActivity.this, SearchActivity.class);
                // Request code 2 falls to the default case in onActivityResult and is passed on to
                // the superclass after the refresh broadcast.
                startActivityForResult(i, 2);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        imgBtnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These guards stop the click when nothing has been pushed yet; only a
                // BaseFragment on top can supply the user id and full name the follow dialog
                // needs.
                if(fragmentStack == null){return;}
                if(fragmentStack.isEmpty() == true){return;}
                if(fragmentStack.peek() == null){return;}
                if(BaseFragment.class.isAssignableFrom(fragmentStack.peek().getClass())){
                    MessageHelper.showFollowMessage(HomeActivity.this, ((BaseFragment) fragmentStack.peek()).getUserId(),
                            ((BaseFragment) fragmentStack.peek()).getUserFullName());
                }
            }
        });
        imgBtnUnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guards as the follow button, but opening the unfollow dialog for the top
                // fragment's user.
                if(fragmentStack == null){return;}
                if(fragmentStack.isEmpty() == true){return;}
                if(fragmentStack.peek() == null){return;}
                if(BaseFragment.class.isAssignableFrom(fragmentStack.peek().getClass())) {
                    MessageHelper.showUnFollowMessage(HomeActivity.this, ((BaseFragment) fragmentStack.peek()).getUserId(),
                            ((BaseFragment) fragmentStack.peek()).getUserFullName());
                }
            }
        });

        // The following list is a static field shared across screens, so it is loaded only when it
        // is still null; passing null means no completion callback is run here.
        if(User.followingUsers == null){
            // Load the users the current user follows
            User.setupFollowers(this, AppState.getInstance(this).getCurrentUserId(),null);
        }
    }


    /**
     * Issues one GET for the upgrade notice, with the address overridable through the
     * prayer.upgrade.url system property. onSuccess parses the JSON body with Gson into an
     * UpgradeMessage and adds it to the list; onFinish, which the library calls after success or
     * failure, then builds and shows an alert from the first collected message.
     */
    public void getMessageText() {
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(this, System.getProperty("prayer.upgrade.url", "https://assets.example/alerts/upgrade-alert.json"), new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);


            }

            @Override
            public void onFinish() {

                super.onFinish();

                // Nothing to show when the message could not be loaded
                if (message_array_list.isEmpty() || message_array_list.get(0) == null) {
                    return;
                }

                AlertDialog.Builder alertDialogBuilder;
                alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                alertDialogBuilder.setTitle(message_array_list.get(0).title);
                alertDialogBuilder.setMessage(message_array_list.get(0).message);

                alertDialogBuilder.setPositiveButton("Upgrade",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tries the store app's market: link first; if no activity handles
                                // that scheme, ActivityNotFoundException leads to the same listing
                                // opened as a web page.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.instapray")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.instapray")));
                                }
                            }
                        });

                alertDialogBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Decodes the bytes with the platform default charset before Gson maps the JSON
                // fields onto an UpgradeMessage.
                String responsestr = new String(response);
                gson = new Gson();
                upgradeMessage = gson.fromJson(responsestr,UpgradeMessage.class);
                message_array_list.add(upgradeMessage);

            }

            // Failures are ignored here; onFinish still runs afterwards and finds the list empty.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

        });
    }

    @Override
    public void onDestroy() {
        // An upgrade alert still loading is dropped, so no dialog opens on a destroyed activity
        if (asyncHttpClient != null) {
            // Passing true lets requests already in progress be interrupted, not only queued ones.
            asyncHttpClient.cancelRequests(this, true);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Maps a drawer position to a root screen. If the current root already is that screen, matched
     * by its tab set value or list adapter type, it only pops back to the root; otherwise it
     * clears the whole stack and pushes a fresh root. Positions 0 and 8 both open settings, 7
     * opens the tour as a separate activity, and unknown positions return without the refresh
     * broadcast.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        BaseFragment newTab;

        switch (position) {
            case 0: // Settings
            case 8:
                // Example: on the settings root with two screens pushed above it, choosing
                // settings again pops those two and keeps the existing root; from the home root it
                // builds a new tab host with value 5 instead.
                if(rootFragment instanceof TabHostFragment && (5==((TabHostFragment)rootFragment).getTabsValue())){
                    popToRootFragment();
                }else{
                    newTab = TabHostFragment.newInstance(5,"settings",0);
                    pushFragment(newTab, true);
                }
                break;
            case 1: // Home
                if(rootFragment instanceof TabHostFragment && (1==((TabHostFragment)rootFragment).getTabsValue())){
                    popToRootFragment();
                }else{
                    newTab = TabHostFragment.newInstance(1,"home",1);
                    pushFragment(newTab, true);
                }
                break;
            case 2: // Message Center
                if(rootFragment instanceof ListViewFragment && (20==((ListViewFragment)rootFragment).getAdapterType())){
                    popToRootFragment();
                }else{
                    newTab = ListViewFragment.newInstance(20,"Collecting messages...","","message center",0);
                    pushFragment(newTab,true);
                }
                break;
            case 3: // Following
                if(rootFragment instanceof TabHostFragment && (2==((TabHostFragment)rootFragment).getTabsValue())){
                    popToRootFragment();
                }else{
                    newTab = TabHostFragment.newInstance(2,"following",0);
                    pushFragment(newTab, true);
                }
                break;
            case 4: // Praying for
                if(rootFragment instanceof TabHostFragment && (3==((TabHostFragment)rootFragment).getTabsValue())){
                    popToRootFragment();
                }else{
                    newTab = TabHostFragment.newInstance(3,"praying for",1);
                    pushFragment(newTab, true);
                }
                break;
            case 5: // My requests
                if(rootFragment instanceof TabHostFragment && (4==((TabHostFragment)rootFragment).getTabsValue())){
                    popToRootFragment();
                }else{
                    newTab = TabHostFragment.newInstance(4,"my requests",1);
                    pushFragment(newTab, true);
                }
                break;
            case 6: // Resources
                if(rootFragment instanceof ListViewFragment && (21==((ListViewFragment)rootFragment).getAdapterType())){
                    popToRootFragment();
                }else{
                    newTab = ListViewFragment.newInstance(21,"Collecting resources...","","resources",0);
                    pushFragment(newTab,true);
                }
                break;
            case 7: // How it works
                // The tour runs as its own activity with the on-demand flag set, so the fragment
                // stack is left as it was.
                Intent intent = new Intent(HomeActivity.this, TourActivity.class);
                intent.putExtra("params_on_demand_tour",true);
                startActivity(intent);
                break;
            default:
                return;
        }

        // Reached by every branch except default; tells registered listeners to refresh their
        // views after the change.
        Intent intent = new Intent();
        intent.setAction("com.dorrerex.prayer.REFRESH_UI");
        sendBroadcast(intent);
    }

    /**
     * Adds a fragment over the content holder and records it on fragmentStack. With
     * shouldClearStack the back stack is first popped all the way and the fragment becomes
     * rootFragment; each push adds one back stack entry, so a fresh root is entry 1, which
     * popToRootFragment and onBackPressed rely on.
     */
    public void pushFragment(Fragment fragment, boolean shouldClearStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if(shouldClearStack == true){
            //Clear the back stack:
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The mirror stack is cleared together with the back stack, keeping their heights
                // equal.
                fragmentStack.clear();
            }
            rootFragment = fragment;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.anim_slide_enter_rtl, R.anim.anim_slide_exit_rtl, R.anim.anim_slide_enter_rtl, R.anim.anim_slide_exit_rtl);
        // add rather than replace keeps the views of lower fragments in the holder, beneath the
        // new one.
        ft.add(R.id.layoutFragmentHolder, fragment);
        ft.addToBackStack(null);
        fragmentStack.push(fragment);

        // commitAllowingStateLoss lets a push go through even after the activity's state has been
        // saved, at the cost of the transaction not being kept in that saved state.
        ft.commitAllowingStateLoss();
        Intent intent = new Intent();
        intent.setAction("com.dorrerex.prayer.REFRESH_UI");
        sendBroadcast(intent);
    }
    /**
     * Same push logic for a caller-supplied FragmentManager, adding into the list view holder; it
     * shares fragmentStack and rootFragment with the other overload and sends no refresh
     * broadcast.
     */
    public void pushFragment(FragmentManager fragmentManager, Fragment fragment, boolean shouldClearStack) {

        if(shouldClearStack == true){
            //Clear the back stack:
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentStack.clear();
            }
            rootFragment = fragment;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.anim_slide_enter_rtl, R.anim.anim_slide_exit_rtl, R.anim.anim_slide_enter_rtl, R.anim.anim_slide_exit_rtl);
        ft.add(R.id.layoutFragmentListViewMain, fragment);
        ft.addToBackStack(null);
        fragmentStack.push(fragment);

        ft.commitAllowingStateLoss();
    }

    /**
     * Removes the fragment on top of fragmentStack: a transaction removes it, the back stack entry
     * is popped at once, and the mirror stack is popped to stay in step. With an empty back stack
     * it does nothing, not even the broadcast.
     */
    private void popFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        int count = fragmentManager.getBackStackEntryCount();

        if( count > 0){

            Fragment currentFragment = (Fragment)fragmentStack.peek();

            if(null != currentFragment){
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.anim_slide_enter_rtl, R.anim.anim_slide_exit_rtl, R.anim.anim_slide_enter_rtl, R.anim.anim_slide_exit_rtl);
                ft.remove(currentFragment);
                fragmentManager.popBackStackImmediate();
                fragmentStack.pop();
                ft.commitAllowingStateLoss();
            }
            Intent intent = new Intent();
            intent.setAction("com.dorrerex.prayer.REFRESH_UI");
            sendBroadcast(intent);
        }
    }

    /**
     * Same pop as popFragment but on the given FragmentManager, while still popping the activity's
     * shared fragmentStack.
     */
    private void popFragment(FragmentManager fragmentManager) {
        int count = fragmentManager.getBackStackEntryCount();

        if( count > 0){

            Fragment currentFragment = (Fragment)fragmentStack.peek();

            if(null != currentFragment){
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.anim_slide_enter_rtl, R.anim.anim_slide_exit_rtl, R.anim.anim_slide_enter_rtl, R.anim.anim_slide_exit_rtl);
                ft.remove(currentFragment);
                fragmentManager.popBackStackImmediate();
                fragmentStack.pop();
                ft.commitAllowingStateLoss();
            }
            Intent intent = new Intent();
            intent.setAction("com.dorrerex.prayer.REFRESH_UI");
            sendBroadcast(intent);
        }
    }

    /**
     * Pops entries until only the root remains, popping fragmentStack once per entry so both keep
     * the same height. Example: with 3 entries it pops twice, leaving the root on top of both.
     */
    private void popToRootFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        while(fragmentManager.getBackStackEntryCount() > 1){// we have to be aware of the rootFragment, so do not remove it!
            fragmentManager.popBackStackImmediate();
            fragmentStack.pop();
        }
        Intent intent = new Intent();
        intent.setAction("com.dorrerex.prayer.REFRESH_UI");
        sendBroadcast(intent);
    }

    /**
     * Shows titles in the custom header label; calls made before the label is bound are ignored.
     */
    @Override
    public void setTitle(CharSequence title) {
        if(null != lblHeader){
            lblHeader.setText(title);
        }
    }

    /**
     * Back first unwinds the visible tab's own child back stack when the top fragment is a tab
     * host whose current tab has entries. Otherwise, with only the root left, a home root finishes
     * the activity and any other root switches to home through the drawer; with more entries it
     * pops this activity's top fragment.
     */
    @Override
    public void onBackPressed() {
        if(fragmentStack.peek() instanceof TabHostFragment
                && ((TabHostFragment)fragmentStack.peek()).getCurrentFragment().getChildFragmentManager() != null// may be a tab host
                && ((TabHostFragment)fragmentStack.peek()).getCurrentFragment().getChildFragmentManager().getBackStackEntryCount() > 0){// pop its inner fragments

            BaseFragment currentlyShownFragment = ((TabHostFragment)fragmentStack.peek()).getCurrentFragment();
            currentlyShownFragment.popFragment(currentlyShownFragment.getChildFragmentManager());
        }else{ // pop from my fragments

            if(getSupportFragmentManager().getBackStackEntryCount() == 1){ // only the root fragment is left


                if( (rootFragment instanceof TabHostFragment)
                        && (1 ==((TabHostFragment)rootFragment).getTabsValue())){ // root is the home tab: leave the app
                    finish();
                }else{
                    mNavigationDrawerFragment.selectItem(1);
                }
            }else{
                popFragment();
                Intent intent = new Intent();
                intent.setAction("com.dorrerex.prayer.REFRESH_UI");
                sendBroadcast(intent);
            }
        }

    }

    /**
     * Sets which header buttons show: 1 add-request only, 2 follow or unfollow for the profile on
     * top, 3 search only, anything else none. Each setVisibility runs only when the state differs,
     * and nothing happens if called before the buttons are bound.
     */
    public void showActionButton(int buttonIdentifier) {
        if(imgBtnAddRequest == null || imgBtnFollow == null || imgBtnUnFollow == null || imgBtnSearch == null){return;}
        switch(buttonIdentifier){
            case 1:
                if(imgBtnFollow.getVisibility() != View.GONE) {imgBtnFollow.setVisibility(View.GONE);}
                if(imgBtnUnFollow.getVisibility() != View.GONE) {imgBtnUnFollow.setVisibility(View.GONE);}
                if(imgBtnSearch.getVisibility() != View.GONE) {imgBtnSearch.setVisibility(View.GONE);}
                if(imgBtnAddRequest.getVisibility() != View.VISIBLE) {imgBtnAddRequest.setVisibility(View.VISIBLE);}
                break;
            case 2:
                if(imgBtnAddRequest.getVisibility() != View.GONE) {imgBtnAddRequest.setVisibility(View.GONE);}
                if(imgBtnFollow.getVisibility() != View.GONE) {imgBtnFollow.setVisibility(View.GONE);}
                if(imgBtnUnFollow.getVisibility() != View.GONE) {imgBtnUnFollow.setVisibility(View.GONE);}
                if(imgBtnSearch.getVisibility() != View.GONE) {imgBtnSearch.setVisibility(View.GONE);}
                // For set 2 every button stays hidden unless a BaseFragment on top reports a user
                // id that is non-empty and differs from the signed-in user's.
                if(fragmentStack == null){return;}
                if(fragmentStack.isEmpty() == true){return;}
                if(fragmentStack.peek() == null){return;}
                if(BaseFragment.class.isAssignableFrom(fragmentStack.peek().getClass())){
                    String currentUserId = AppState.getInstance(this).getCurrentUserId();
                    String followUserId = ((BaseFragment)fragmentStack.peek()).getUserId();
                    if(currentUserId.equalsIgnoreCase("") == false && currentUserId.equals(followUserId) == false
                            && followUserId.equals("") == false) {
                        // Load the following list first, then refresh the UI
                        if(User.followingUsers == null){
                            User.setupFollowers(this, currentUserId, new RESTRequester.RESTRequestCompletionListener() {
                                @Override
                                public void onRequestCompleted(RESTResult result) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.dorrerex.prayer.REFRESH_UI");
                                    sendBroadcast(intent);
                                }
                            });
                        }else{
                            // If I am not following that user then show follow button
                            boolean showFollow = true;
                            // Linear scan: a match shows unfollow and stops; no match leaves
                            // showFollow true so follow shows. Example: following ids a and b, a
                            // profile of b shows unfollow, a profile of c shows follow.
                            for(int i = 0; i < User.followingUsers.length; i++){
                                if(followUserId.equals(User.followingUsers[i].getUserId())){
                                    if(imgBtnUnFollow.getVisibility() != View.VISIBLE) {imgBtnUnFollow.setVisibility(View.VISIBLE);}
                                    showFollow = false;
                                    break;
                                }
                            }
                            if(showFollow == true){
                                if(imgBtnFollow.getVisibility() != View.VISIBLE) {imgBtnFollow.setVisibility(View.VISIBLE);}
                            }
                        }
                    }
                }
                break;
            case 3:
                if(imgBtnAddRequest.getVisibility() != View.GONE) {imgBtnAddRequest.setVisibility(View.GONE);}
                if(imgBtnFollow.getVisibility() != View.GONE) {imgBtnFollow.setVisibility(View.GONE);}
                if(imgBtnUnFollow.getVisibility() != View.GONE) {imgBtnUnFollow.setVisibility(View.GONE);}
                if(imgBtnSearch.getVisibility() != View.VISIBLE) {imgBtnSearch.setVisibility(View.VISIBLE);}
                break;
            default:
                if(imgBtnAddRequest.getVisibility() != View.GONE) {imgBtnAddRequest.setVisibility(View.GONE);}
                if(imgBtnFollow.getVisibility() != View.GONE) {imgBtnFollow.setVisibility(View.GONE);}
                if(imgBtnUnFollow.getVisibility() != View.GONE) {imgBtnUnFollow.setVisibility(View.GONE);}
                if(imgBtnSearch.getVisibility() != View.GONE) {imgBtnSearch.setVisibility(View.GONE);}
                break;
        }
    }

    /**
     * Only RESULT_OK replies do anything; cancelled ones leave the screen as it is.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            // Register the receivers again before refreshing the UI
            registerReceivers();
            Intent intent = new Intent();
            intent.setAction("com.dorrerex.prayer.REFRESH_UI");
            sendBroadcast(intent);
            // Request 1 from add-request needs nothing beyond the refresh; other codes, such as 2
            // from search, go to the superclass.
            switch(requestCode){
                case 1:
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Takes the title and button set from the top fragment when it is a BaseFragment; otherwise,
     * including an empty stack, falls back to the superclass version.
     */
    @Override
    public void refreshUI(){
        if(fragmentStack != null && fragmentStack.isEmpty() == false && fragmentStack.peek() != null
                && (fragmentStack.peek() instanceof BaseFragment)){
            setTitle(((BaseFragment)fragmentStack.peek()).getTitle());
            showActionButton(((BaseFragment)fragmentStack.peek()).getActionButton());
        }else{
            super.refreshUI();
        }
    }
}
