/*
 * Models one account's profile and keeps app-wide static lists of related people: followed
 * accounts, followers, merged friends, phone contacts and Facebook friends. The setup methods
 * start several loads at once. Each callback stores its list in a static array and sets a
 * collected flag. A finalize step runs when the last required flag turns true, or at once on a
 * failed request, and merges and sorts the arrays into friendUsers. The Gson query classes parse
 * server responses, UserGsonObject is the row type for every list, and PhoneContactsTask reads
 * device contacts off the main thread; since arrays and flags are static, overlapping setup calls
 * share them.
 */
package com.dorrerex.prayer.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;

import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.facebook.FacebookManager;
import com.dorrerex.prayer.net.BaseGsonQuery;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Instances hold one account's profile; the static members are the related-user lists that every
 * caller shares.
 */
public class User implements Cloneable
{
	/**
	 * Following, friends and contacts start as null, meaning "not loaded yet": the screens that
	 * read them load them on first use. Facebook friends load only with an open session, so that
	 * list starts empty.
	 */
	public static UserGsonObject[] followingUsers = null;
	/**
	 * Unlike following, the followers list starts as an empty array, and clearUserLists restores
	 * that same empty state.
	 */
	public static UserGsonObject[] followerUsers = new UserGsonObject[0];
	public static UserGsonObject[] friendUsers = null;
	public static UserGsonObject[] contactsUsers = null;
	public static UserGsonObject[] facebookUsers = new UserGsonObject[0];
	
	/**
	 * Each flag is cleared when a setup call starts and set by the callback of its own source. The
	 * finalizer waits until every flag that setup needs is true, so the last source to finish
	 * triggers it.
	 */
	private static boolean followersCollected = false,
						   followingCollected = false,
						   contactsCollected = false,
						   facebookCollected = false;
	
	private String userID,
				   firstName,
				   lastName,
				   email,
				   registerDate,
				   password,
				   facebookID,
				   lastUpdated;
	private boolean isReceivingEmailUpdates,
					isLoggedInWithFacebook;
	
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getRegisterDate() {
		return registerDate;
	}
	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public boolean isLoggedInWithFacebook() {
		return isLoggedInWithFacebook;
	}
	public void setLoggedInWithFacebook(boolean isLoggedInWithFacebook) {
		this.isLoggedInWithFacebook = isLoggedInWithFacebook;
	}
	public String getFacebookID() {
		// Returns the text "0" rather than null when no Facebook id is set, so callers can use the
		// value without a null check.
		return (facebookID == null) ? "0" : facebookID;
	}
	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}
	public boolean isReceivingEmailUpdates() {
		return isReceivingEmailUpdates;
	}
	public void setReceivingEmailUpdates(boolean isReceivingEmailUpdates) {
		this.isReceivingEmailUpdates = isReceivingEmailUpdates;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}
	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	
	/**
	 * Both name parts must be non-null, because equalsIgnoreCase is called on them. "Anonymous
	 * User" is returned only when both parts are empty; first "Ann" with last "" gives "Ann " with
	 * a trailing space.
	 */
	public String getFullName() {
		if (this.firstName.equalsIgnoreCase("") &&
				this.lastName.equalsIgnoreCase(""))
		{
			return "Anonymous User";
		} else {
			return this.firstName + " " + this.lastName;
		}
	}
	
	/**
	 * Builds a fresh User and copies each field by hand instead of calling super.clone, so no
	 * CloneNotSupportedException can arise. The String fields are shared, which is harmless
	 * because strings are immutable.
	 */
	public User clone()
	{
		User u = new User();
		u.userID = this.userID;
		u.firstName = this.firstName;
		u.lastName = this.lastName;
		u.password = this.password;
		u.email = this.email;
		u.facebookID = this.facebookID;
		u.isReceivingEmailUpdates = this.isReceivingEmailUpdates;
		u.lastUpdated = this.lastUpdated;
		u.registerDate = this.registerDate;
		u.isLoggedInWithFacebook = this.isLoggedInWithFacebook;
		return u;
	}
	
	/**
	 * Wraps a single-user response; data counts as present only when the entity parsed and the
	 * BaseGsonQuery result code is 0.
	 */
	public class UserGsonQuery extends BaseGsonQuery
	{
		public UserGsonObject entity;
				
		@Override
		public boolean hasEntityData()
		{
			return (entity != null && getResult() == 0);
		}
	}
	
	/**
	 * A response with count 0 reports no entity data, so the setup callbacks then look for error
	 * messages and otherwise store an empty list.
	 */
	public class FollowingUsersGsonQuery extends BaseGsonQuery
	{
		public UserGsonEntity entity;
		
		@Override
		public boolean hasEntityData()
		{
			return (entity != null && entity.count > 0 && getResult() == 0);
		}
		
		/**
		 * Gson fills these fields by matching their names to the JSON keys, so renaming one
		 * silently leaves it unset.
		 */
		public class UserGsonEntity
		{
			public int count;
			public UserGsonObject[] following;
			public String[] error_messages;
		}
	}
	
	/**
	 * Here the array sits at the top level of the response rather than inside an entity, and an
	 * empty array counts as no data.
	 */
	public class ContactsUsersGsonQuery extends BaseGsonQuery
	{
		public UserGsonObject[] contactsUsers;
		
		@Override
		public boolean hasEntityData()
		{
			return (contactsUsers != null && contactsUsers.length > 0 && getResult() == 0);
		}
		
		
	}
	
	/**
	 * Same shape as the following query, with the list under the "followers" key.
	 */
	public class FollowersUsersGsonQuery extends BaseGsonQuery
	{
		public UserGsonEntity entity;
		
		@Override
		public boolean hasEntityData()
		{
			return (entity != null && entity.count > 0 && getResult() == 0);
		}
		
		public class UserGsonEntity
		{
			public int count;
			public UserGsonObject[] followers;
			public String[] error_messages;
		}
	}
	
	/**
	 * Reads the device address book in doInBackground and hands the result to the listener in
	 * onPostExecute, which AsyncTask runs on the main thread.
	 */
	public static class PhoneContactsTask extends AsyncTask<Void, Void, RESTResult>
	{
		private Context con;
		/**
		 * Cleared after its single call in onPostExecute, so it must be non-null when the task
		 * finishes.
		 */
		private RESTRequester.RESTRequestCompletionListener completionListener;
		
		public PhoneContactsTask(Context con, RESTRequester.RESTRequestCompletionListener completionListener) {
			this.con = con;
			this.completionListener = completionListener;
		}

		public RESTRequester.RESTRequestCompletionListener getCompletionListener() {
			return completionListener;
		}

		public void setCompletionListener(
				RESTRequester.RESTRequestCompletionListener completionListener) {
			this.completionListener = completionListener;
		}

		@Override
		protected RESTResult doInBackground(Void... arg0) {
			ArrayList<UserGsonObject> listUsers = new ArrayList<UserGsonObject>();
			ContentResolver cr = con.getContentResolver();
			String[] contactProjection = new String[] {ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.HAS_PHONE_NUMBER};
			String[] phoneProjection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER};
			
			// Rows come back ordered by display name. The cursor can be null, which is why each
			// use below is guarded.
			Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, 
					contactProjection, null, null, ContactsContract.Contacts.DISPLAY_NAME);
			
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					UserGsonObject u;
					String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// Runs one query per contact for mobile numbers only. The contact id is bound
					// through the "?" argument, while the mobile type constant is joined into the
					// selection text.
					Cursor phonesCursor = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
							phoneProjection, 
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
							new String[]{id}, 
							null);
					
					u = new UserGsonObject();
					u.setUserId(id);
					// A contact without a display name is listed with an empty name
					u.setFullName(name != null ? name : "");
					u.setIsContactUser(true);
					
					// Only the first mobile number is kept. A contact with none is still listed,
					// and getPhoneNumber then returns "".
					if (phonesCursor != null && phonesCursor.moveToFirst())
					{
						u.setPhoneNumber(phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
					}
					
					listUsers.add(u);
					// Closed inside the loop, because one phone cursor is opened for each contact
					// row.
					if (phonesCursor != null)
					{
						phonesCursor.close();
					}
				} while (cursor.moveToNext());
			}
			
			if (cursor != null)
			{
				cursor.close();
			}
			
			// Sorts again by the split name, and String.compareTo is case-sensitive: "bob a" sorts
			// after "Zoe b" because uppercase letters come before lowercase.
			Collections.sort(listUsers, new Comparator<UserGsonObject>() {
				@Override
				public int compare(UserGsonObject lhs, UserGsonObject rhs) {
					return lhs.getFullName().compareTo(rhs.getFullName());
				}
			});
			
			// Stores the array in the static field and also serialises it as JSON. The listener in
			// setupFollowingAll parses that JSON back and reassigns contactsUsers.
			User.contactsUsers = listUsers.toArray(new UserGsonObject[listUsers.size()]);
			RESTResult.RESTSuccess successData;
			RESTResult result;
			
			successData = new RESTResult.RESTSuccess();
			successData.setResponseData(new GsonBuilder().create().toJson(contactsUsers));
					
			// Builds a result shaped like a successful HTTP reply with an OK code, so the listener
			// can handle it like a web service response.
			result = new RESTResult("", "");
			result.setSuccessful(true);
			result.setResponseCode(Enums.HttpStatusCode.OK.getCode());
			result.setSuccessData(successData);
			
			return result;
		}
		
		@Override
		protected void onPostExecute(RESTResult result)
		{
			completionListener.onRequestCompleted(result);
			completionListener = null;
		}
	}
	
	/**
	 * Serves both as the Gson mapping of a user in server JSON and as a list row. A row can be a
	 * section header, a phone contact or a Facebook friend, according to sectionHeader and the two
	 * flags.
	 */
	public static class UserGsonObject 
	{
		public String user_id,
						first_name,
						last_name,
						email,
						facebook_id,
						last_updated,
						phoneNumber,
						sectionHeader;
		public boolean receive_email_updates,
						isContactUser = false,
						isFacebookUser = false;
		public String[] error_messages;

		public UserGsonObject()
		{
			
		}
		
		/**
		 * Constructor for the section headers only
		 * @param sectionHeader
		 */
		public UserGsonObject(String sectionHeader)
		{
			this.sectionHeader = sectionHeader;
		}
		
		/**
		 * Splits on every space but keeps only the first two pieces: "Mary Ann Lee" gives first
		 * "Mary" and last "Ann". fullName must be non-null.
		 */
		public UserGsonObject(String userId, String fullName, String phoneNumber)
		{
			this.user_id = userId;
			
			String[] fullNameArray = fullName.split(" ");
			this.first_name = fullNameArray[0];
			this.last_name = (fullNameArray.length > 1) ? fullNameArray[1] : "";
			this.phoneNumber = phoneNumber;
		}
		

		public String getFirstName() {
			return first_name;
		}

		public void setFirstName(String first_name) {
			this.first_name = first_name;
		}

		public String getLastName() {
			return last_name;
		}

		public void setLastName(String last_name) {
			this.last_name = last_name;
		}

		public void setSectionHeader(String sectionHeader) {
			this.sectionHeader = sectionHeader;
		}
		
		/**
		 * Null ids read as "", like the other null-guarded getters here.
		 */
		public String getUserId() {
			return (this.user_id == null) ? "" : user_id;
		}

		public void setUserId(String user_id) {
			this.user_id = user_id;
		}
		
		/**
		 * No null guard: a null part is joined as the text "null", so a header row built by the
		 * section constructor yields "null null".
		 */
		public String getFullName()
		{
			return this.first_name + " " + this.last_name;
		}
		
		/**
		 * Splits at the first space only and keeps the rest: "Mary Ann Lee" gives "Mary" and "Ann
		 * Lee", and "Cher" gives "Cher" and "". fullName must be non-null.
		 */
		public void setFullName(String fullName)
		{
			if (!fullName.contains(" "))
			{
				this.setFirstName(fullName);
				this.setLastName("");
			} else {
				this.setFirstName(fullName.substring(0, fullName.indexOf(" ")));
				this.setLastName(fullName.substring(fullName.indexOf(" ") + 1, fullName.length()));
			}
		}
		
		public String getFacebookId()
		{
			return this.facebook_id == null ? "" : this.facebook_id;
		}
		

		
		public String getPhoneNumber() {
			return this.phoneNumber == null ? "" : phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public String getSectionHeader() {
			return this.sectionHeader == null ? "" : sectionHeader;
		}
		
		public boolean isContactUser()
		{
			return isContactUser;
		}
		
		public void setIsContactUser(boolean isContactUser)
		{
			this.isContactUser = isContactUser;
		}
		
		public boolean isFacebookUser()
		{
			return isFacebookUser;
		}
		
		public void setIsFacebookUser(boolean isFacebookUser)
		{
			this.isFacebookUser = isFacebookUser;
		}
	}
	
	/**
	 * Request body for a follow call. Gson turns the user_id field into {"user_id":"..."}, and by
	 * default leaves a null field out.
	 */
	public static class POST_UserFollow
	{
		String user_id;
		
		public POST_UserFollow(String userId)
		{
			this.user_id = userId;
		}
		
		public String toJSONString()
		{
			Gson gson = new Gson();
			return gson.toJson(this, this.getClass());
		}
	}
	
	/**
	 * Resets two flags and fires the following and followers requests together. Each callback
	 * finalizes at once on failure. On success it finalizes only if the other list has also
	 * arrived, so the reply that lands second supplies the result passed on.
	 */
	public static void setupFollowers(Context con, String userId, final RESTRequester.RESTRequestCompletionListener completionListener)
	{
		followersCollected = false;
		followingCollected = false;
		
		WebServiceAPI.getUsers_Following_All(userId, new RESTRequester.RESTRequestCompletionListener() {
			@Override
			public void onRequestCompleted(RESTResult result) 
			{
				if (result.isSuccessful()) 
				{
					Gson gson = new GsonBuilder().create();
					FollowingUsersGsonQuery gsonQuery = gson.fromJson(result.getSuccessData().getResponseData(), FollowingUsersGsonQuery.class);
					
					if (gsonQuery.hasEntityData())
					{
						// Array clone copies the array itself but shares its elements.
						User.followingUsers = gsonQuery.entity.following.clone();
					} else {
						// getError, from BaseGsonQuery, receives the entity's error messages, or
						// null when there is no entity. A non-null return turns this successful
						// HTTP result into a failure carrying that message.
						if (gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null) != null)
						{
							RESTResult.RESTError errorData = new RESTResult.RESTError();
							errorData.setMessage(gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null));
							result.setErrorData(errorData);
							result.setSuccessful(false);
							
							finalizeSetupFollowers(result, completionListener);
							return;
						} else {
							// No data and no error, for example count 0, is treated as an empty
							// list rather than a failure.
							User.followingUsers = new UserGsonObject[0];
						}
					}
					// Set only after the list is stored, so when both flags read true both arrays
					// are already in place.
					followingCollected = true;
					
					if (followingCollected && followersCollected)
					{
						finalizeSetupFollowers(result, completionListener);
					}
				} else {
					finalizeSetupFollowers(result, completionListener);
				}
			}
		});
				
		WebServiceAPI.getUsers_Followers_All(userId, new RESTRequester.RESTRequestCompletionListener() {
			@Override
			public void onRequestCompleted(RESTResult result) 
			{
				if (result.isSuccessful()) 
				{					
					Gson gson = new GsonBuilder().create();
					FollowersUsersGsonQuery gsonQuery = gson.fromJson(result.getSuccessData().getResponseData(), FollowersUsersGsonQuery.class);
					
					if (gsonQuery.hasEntityData())
					{
						User.followerUsers = gsonQuery.entity.followers.clone();
					} else {
						if (gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null) != null)
						{
							RESTResult.RESTError errorData = new RESTResult.RESTError();
							errorData.setMessage(gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null));
							result.setErrorData(errorData);
							result.setSuccessful(false);
							
							finalizeSetupFollowers(result, completionListener);
							return;
						} else {
							User.followerUsers = new UserGsonObject[0];
						}
					}
					followersCollected = true;
					
					if (followingCollected && followersCollected)
					{
						finalizeSetupFollowers(result, completionListener);
					}
				} else {
					finalizeSetupFollowers(result, completionListener);
				}
			}
		});
	}
	
	/**
	 * Does something only when AppState has a current user and a Facebook session is open;
	 * otherwise the listener is not called at all.
	 */
	public static void setupFacebookUsers(Context context, String userId, 
			final RESTRequester.RESTRequestCompletionListener completionListener)
	{
		facebookCollected = false;
		User currUser = AppState.getInstance(context).getCurrentUser();
		
		if (currUser != null)
		{
			final FacebookManager facebookManager = FacebookManager.getInstance(context);
			
			if (FacebookManager.isSessionOpened())
			{
				facebookManager.getFriends(new FacebookManager.FacebookFriendsRequestListener() {
					
					@Override
					public void onWaiting() {
						
					}
					
					@Override
					public void onSuccess(List<GraphUser> response) {
						ArrayList<UserGsonObject> listFacebookUsers = 
								new ArrayList<UserGsonObject>();
				
						// Each Facebook friend becomes a row whose user_id holds the Facebook id.
						for (GraphUser u : response)
						{
							 UserGsonObject facebookUser = new UserGsonObject();
							 facebookUser.setUserId(u.getId());
							 facebookUser.setFirstName(u.getFirstName());
							 facebookUser.setLastName(u.getLastName());
							 facebookUser.setIsFacebookUser(true);
							 listFacebookUsers.add(facebookUser);
						}
						
						Collections.sort(listFacebookUsers, new Comparator<UserGsonObject>() {
							@Override
							public int compare(UserGsonObject lhs, UserGsonObject rhs) {
								return lhs.getFullName().compareTo(rhs.getFullName());
							}
						});
						
						facebookUsers = listFacebookUsers.toArray(new UserGsonObject[listFacebookUsers.size()]);
						facebookCollected = true;
						
						// The success result carries no data; callers read the sorted
						// facebookUsers array instead.
						if (completionListener != null)
						{
							RESTResult result;
							result = new RESTResult("", "");
							result.setSuccessful(true);
							result.setResponseCode(Enums.HttpStatusCode.OK.getCode());
							completionListener.onRequestCompleted(result);
						}
					}
					
					@Override
					public void onFail(String cause, Exception exception) {
						if (completionListener != null) 
						{
							RESTResult.RESTError errorData;
							RESTResult result;
							errorData = new RESTResult.RESTError();
							errorData.setMessage(cause);
							result = new RESTResult("", "");
							result.setErrorData(errorData);
							result.setSuccessful(false);
							completionListener.onRequestCompleted(result);
						}
					} 
				});
			}
		}
	}
	
	/**
	 * Loads four sources in parallel: followed accounts, followers, phone contacts and Facebook
	 * friends. Everything is skipped when AppState has no current user.
	 */
	public static void setupFollowingAll(Context con, String userId, 
			final RESTRequester.RESTRequestCompletionListener completionListener)
	{
		User currUser = AppState.getInstance(con).getCurrentUser();
		
		if (currUser != null)
		{
			followersCollected = false;
			followingCollected = false;
			contactsCollected = false;
			facebookCollected = false;
			
			// Without an open session no Facebook load starts, so the flag is set up front and the
			// finalizer does not wait for it.
			if (!FacebookManager.isSessionOpened())
			{
				facebookCollected = true;
			}
			
			WebServiceAPI.getUsers_Following_All(userId, new RESTRequester.RESTRequestCompletionListener() {
				@Override
				public void onRequestCompleted(RESTResult result) 
				{
					if (result.isSuccessful()) 
					{
						Gson gson = new GsonBuilder().create();
						FollowingUsersGsonQuery gsonQuery = gson.fromJson(result.getSuccessData().getResponseData(), FollowingUsersGsonQuery.class);
						
						if (gsonQuery.hasEntityData())
						{
							User.followingUsers = gsonQuery.entity.following.clone();
						} else {
							if (gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null) != null)
							{
								RESTResult.RESTError errorData = new RESTResult.RESTError();
								errorData.setMessage(gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null));
								result.setErrorData(errorData);
								result.setSuccessful(false);
								
								finalizeSetupFollowingAll(result, completionListener);
								return;
							} else {
								User.followingUsers = new UserGsonObject[0];
							}
						}
						followingCollected = true;
						
						// All four flags must be true; whichever source finishes last passes its
						// own result to the finalizer.
						if (followingCollected && followersCollected && 
								contactsCollected && facebookCollected)
						{
							finalizeSetupFollowingAll(result, completionListener);
						}
					} else {
						//if request wasn't completed, still finalize and return error data to caller
						finalizeSetupFollowingAll(result, completionListener);
					}
				}
			});
					
			WebServiceAPI.getUsers_Followers_All(userId, new RESTRequester.RESTRequestCompletionListener() {
				@Override
				public void onRequestCompleted(RESTResult result) 
				{
					if (result.isSuccessful()) 
					{					
						Gson gson = new GsonBuilder().create();
						FollowersUsersGsonQuery gsonQuery = gson.fromJson(result.getSuccessData().getResponseData(), FollowersUsersGsonQuery.class);
						
						if (gsonQuery.hasEntityData())
						{
							User.followerUsers = gsonQuery.entity.followers.clone();
						} else {
							if (gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null) != null)
							{
								RESTResult.RESTError errorData = new RESTResult.RESTError();
								errorData.setMessage(gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null));
								result.setErrorData(errorData);
								result.setSuccessful(false);
								
								finalizeSetupFollowingAll(result, completionListener);
								return;
							} else {
								User.followerUsers = new UserGsonObject[0];
							}
						}
						followersCollected = true;
						
						if (followingCollected && followersCollected && 
								contactsCollected && facebookCollected)
						{
							finalizeSetupFollowingAll(result, completionListener);
						}
					} else {
						finalizeSetupFollowingAll(result, completionListener);
					}
				}	
			});
	
			//Collect all contacts from users phone
			PhoneContactsTask task = new PhoneContactsTask(con, new RESTRequester.RESTRequestCompletionListener() {
				
				@Override
				public void onRequestCompleted(RESTResult result) {
					if (result.isSuccessful())
					{
						Gson gson = new GsonBuilder().create();
						// Parses the task's JSON back into an array, replacing the array the task
						// already stored.
						contactsUsers = gson.fromJson(
								result.getSuccessData().getResponseData(), UserGsonObject[].class);
						contactsCollected = true;
						
						
						if (followingCollected && followersCollected && 
								contactsCollected && facebookCollected)
						{
							finalizeSetupFollowingAll(result, completionListener);
						}
					} else {
						finalizeSetupFollowingAll(result, completionListener);
					}
				}
			});

			// From Honeycomb on, execute() runs AsyncTasks one at a time, so the thread pool
			// executor lets this task run beside others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
	
			//Collect all users user has added as friends on Facebook
			final FacebookManager facebookManager = FacebookManager.getInstance(con);
			
			if (FacebookManager.isSessionOpened())
			{
				facebookManager.getFriends(new FacebookManager.FacebookFriendsRequestListener() {
					
					@Override
					public void onWaiting() {
						
					}
					
					@Override
					public void onSuccess(List<GraphUser> response) {
						ArrayList<UserGsonObject> listFacebookUsers = 
								new ArrayList<UserGsonObject>();
				
						for (GraphUser u : response)
						{
							 UserGsonObject facebookUser = new UserGsonObject();
							 facebookUser.setUserId(u.getId());
							 facebookUser.setFirstName(u.getFirstName());
							 facebookUser.setLastName(u.getLastName());
							 facebookUser.setIsFacebookUser(true);
							 listFacebookUsers.add(facebookUser);
						}
						
						// Left unsorted here, because finalizeSetupFollowingAll sorts
						// facebookUsers in place.
						facebookUsers = listFacebookUsers.toArray(new UserGsonObject[listFacebookUsers.size()]);
						facebookCollected = true;
						
						// The Facebook callback has no REST result of its own, so it builds a
						// successful OK result for the finalizer.
						if (followingCollected && followersCollected && 
								contactsCollected && facebookCollected)
						{
							RESTResult result;
							result = new RESTResult("", "");
							result.setSuccessful(true);
							result.setResponseCode(Enums.HttpStatusCode.OK.getCode());
							finalizeSetupFollowingAll(result, completionListener);
						}
					}
					
					// Reports the failure straight to the listener instead of going through
					// finalizeSetupFollowingAll.
					@Override
					public void onFail(String cause, Exception exception) {
						if (completionListener != null) 
						{
							RESTResult.RESTError errorData;
							RESTResult result;
							errorData = new RESTResult.RESTError();
							errorData.setMessage(cause);
							result = new RESTResult("", "");
							result.setErrorData(errorData);
							result.setSuccessful(false);
							completionListener.onRequestCompleted(result);
						}
					} 
				});
			}
		}
	}
	
	/**
	 * Rebuilds friendUsers from whatever the static lists hold, even when the request failed. It
	 * then passes the given result through unchanged. A failed load leaves an empty following list
	 * rather than null, so the screens waiting on it do not load it again in a loop.
	 */
	private static void finalizeSetupFollowers(RESTResult result, 
			final RESTRequester.RESTRequestCompletionListener completionListener)
	{
		ArrayList<UserGsonObject> listFriends = new ArrayList<UserGsonObject>();
		if (followingUsers == null)
		{
			followingUsers = new UserGsonObject[0];
		}
		
		if (followerUsers != null)
		{
			Collections.addAll(listFriends, followerUsers);
		}
		
		if (followingUsers != null)
		{
			Collections.addAll(listFriends, followingUsers);
		}
		
		Collections.sort(listFriends, new Comparator<UserGsonObject>() {
			@Override
			public int compare(UserGsonObject lhs, UserGsonObject rhs) {
				return lhs.getFullName().compareTo(rhs.getFullName());
			}
		});
		
		friendUsers = listFriends.toArray(new UserGsonObject[listFriends.size()]);
		
		if (completionListener != null) { completionListener.onRequestCompleted(result); }
	}

	/**
	 * On failure the given result goes straight to the listener, which must then be non-null. On
	 * success it merges followers and following into friendUsers and builds a sectioned list: each
	 * header row followed by its sorted rows. For example, 2 followers, 1 followed account, 0
	 * Facebook friends and 3 contacts give 1+3+1+0+1+3 = 9 rows, sent as a JSON array.
	 */
	private static void finalizeSetupFollowingAll(RESTResult result, 
			final RESTRequester.RESTRequestCompletionListener completionListener)
	{
		if (result != null)
	    {			
			if (!result.isSuccessful())
			{
				completionListener.onRequestCompleted(result);
			} else {
				ArrayList<UserGsonObject> listAllUsers = new ArrayList<UserGsonObject>();		
				ArrayList<UserGsonObject> listFollowingAndFollowers = new ArrayList<UserGsonObject>();
				
				//Combine the listFollowers and listFollowing to create the listFriends
				if (followerUsers != null)
				{
					Collections.addAll(listFollowingAndFollowers, followerUsers);
				}
				
				if (followingUsers != null)
				{
					Collections.addAll(listFollowingAndFollowers, followingUsers);
				}
								
				//Sort the three lists: followingAndFollowers (as one list), contactUsers, facebookUsers
				if (contactsUsers != null)
				{
					// Arrays.sort reorders the shared static arrays themselves, not copies.
					Arrays.sort(contactsUsers, new Comparator<UserGsonObject>() {
						@Override
						public int compare(UserGsonObject lhs, UserGsonObject rhs) {
							return lhs.getFullName().compareTo(rhs.getFullName());
						}
					});
				}
				
				if (facebookUsers != null)
				{
					Arrays.sort(facebookUsers, new Comparator<UserGsonObject>() {
						@Override
						public int compare(UserGsonObject lhs, UserGsonObject rhs) {
							return lhs.getFullName().compareTo(rhs.getFullName());
						}
					});
				}
				
				Collections.sort(listFollowingAndFollowers, new Comparator<UserGsonObject>() {
					@Override
					public int compare(UserGsonObject lhs, UserGsonObject rhs) {
						return lhs.getFullName().compareTo(rhs.getFullName());
					}
				});
				
				//Assign to friendUsers array
				friendUsers = listFollowingAndFollowers.toArray(new UserGsonObject[listFollowingAndFollowers.size()]);
				
				//create the section header user objects, and set them in the appropriate position in the listAllUsers list
				UserGsonObject userHeaderFollowing, userHeaderFacebook, userHeaderContacts;
				userHeaderFollowing = new UserGsonObject("FOLLOWING");
				userHeaderFacebook = new UserGsonObject("FACEBOOK");
				userHeaderContacts = new UserGsonObject("CONTACTS");
				
				//add Following + Followers to the listAllUsers list
				listAllUsers.add(userHeaderFollowing);
				// Headers are added even for empty sections, so a screen always receives all
				// three.
				if (listFollowingAndFollowers.size() > 0)
				{
					listAllUsers.addAll(listFollowingAndFollowers);
				}
				
				listAllUsers.add(userHeaderFacebook);
				// Every assignment to facebookUsers in this class gives it an array. contactsUsers
				// is set before contactsCollected turns true, so both are non-null when the flags
				// allow this call.
				if (facebookUsers.length > 0)
				{
					listAllUsers.addAll(Arrays.asList(facebookUsers));
				}
				
				listAllUsers.add(userHeaderContacts);
				if (contactsUsers.length > 0)
				{
					listAllUsers.addAll(Arrays.asList(contactsUsers));
				}
					
				if (completionListener != null) 
				{
					RESTResult.RESTSuccess successData;
					
					successData = new RESTResult.RESTSuccess();
					successData.setResponseData(new GsonBuilder().create().toJson(listAllUsers.toArray(new UserGsonObject[listAllUsers.size()])));
					
					// A fresh result replaces the one passed in, so the listener receives the
					// sectioned list rather than the last source's raw data.
					result = new RESTResult("", "");
					result.setSuccessful(true);
					result.setResponseCode(Enums.HttpStatusCode.OK.getCode());
					result.setSuccessData(successData);
					completionListener.onRequestCompleted(result);
				}
			}
				
		}
	}


	/**
	 * Resets the lists to their starting state, so the next user's lists load again.
	 */
	public static void clearUserLists()
	{
		// Only the lists are reset; the collected flags keep their values until the next setup
		// call clears them.
		followingUsers = null;
		followerUsers = new UserGsonObject[0];
		friendUsers = null;
		contactsUsers = null;
		facebookUsers = new UserGsonObject[0];
	}
	
	/**
	 * Empties only the Facebook list, for example after a Facebook logout, and leaves the other
	 * lists loaded.
	 */
	public static void clearFacebookUserList()
	{
		facebookUsers = new UserGsonObject[0];
	}
}
