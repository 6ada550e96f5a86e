/*
 * Shows modal Android dialogs: plain notices, yes/no prompts, indeterminate progress spinners, and
 * confirmation flows for following or unfollowing a user. The follow flows read the current user
 * id from AppState and check the shared User.followingUsers array. If that array is null, they
 * first load it through User.setupFollowers and then call themselves again. On confirmation they
 * show a spinner, call WebServiceAPI, parse the reply with Gson into User.UserGsonQuery, reload
 * the follower list and broadcast the "com.dorrerex.prayer.REFRESH_UI" action so listening screens
 * can redraw. Every AlertDialog built here is non-cancelable, so only its buttons close it.
 */
package com.dorrerex.prayer.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.User;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;

public class MessageHelper
{

    /**
     * Single "OK" notice whose button only dismisses it, so the caller gets no callback when the
     * user closes it.
     */
    public static void showNeutralMessage(final Context con, String title, String description)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(description)
                .setCancelable(false)
                .setNeutralButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Same notice, but the caller chooses the button label and listener, so it can react when the
     * user closes the dialog.
     */
    public static void showNeutralMessage(final Context con, String title, String description, String neutralButtonText, DialogInterface.OnClickListener neutralClickListener)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(description)
                .setCancelable(false)
                .setNeutralButton(neutralButtonText, neutralClickListener);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Builds the text from a REST result in priority order: the server's error message, then the
     * description Enums.HttpStatusCode gives for the response code, then a generic apology.
     */
    public static void showNeutralMessage(final Context con, String title, String descriptionPrefix, RESTResult result)
    {
        String message;
        // The prefix is joined with no separator, so callers include their own spacing; prefix
        // "Login failed: " plus server text "Bad password" gives "Login failed: Bad password".
        if( result.getErrorData() != null && result.getErrorData().getMessage() != null ) {
            message = descriptionPrefix + result.getErrorData().getMessage();
        }
        else if( result.getResponseCode() > -1 &&
                !Enums.HttpStatusCode.getDesc(result.getResponseCode()).equalsIgnoreCase("") ) {
            // Reached only when there is no server message, the code is not negative and its
            // description is non-empty; a response code of -1 skips straight to the generic text.
            message = descriptionPrefix + Enums.HttpStatusCode.getDesc(result.getResponseCode());
        } else {
            // With neither server text nor a known status, the exception's simple class name is
            // appended, e.g. "(IOException)", which helps tell failure kinds apart.
            if(result.getErrorData() != null && result.getErrorData().getException() != null ) {
                message = "We're sorry, an error occurred. Please try again later. ("
                        + result.getErrorData().getException().getClass().getSimpleName() + ")";
            } else {
                message = "We're sorry, an error occurred. Please try again later.";
            }
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * The empty prefix leaves just the server text, the status description or the generic apology.
     */
    public static void showNeutralMessage(final Context con, String title, RESTResult result)
    {
        showNeutralMessage(con, title, "", result);
    }

    /**
     * The negative button is set before the positive one, and both go straight to the caller's
     * listeners; setCancelable(false) means back and outside taps do not close it.
     */
    public static void showYNMessage(final Context con, String title, String description, String positiveButtonText, DialogInterface.OnClickListener positiveClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeClickListener)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(description)
                .setCancelable(false)
                .setNegativeButton(negativeButtonText, negativeClickListener)
                .setPositiveButton(positiveButtonText, positiveClickListener);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Returned so the caller can dismiss the indeterminate spinner when its background work
     * completes.
     */
    public static ProgressDialog showProgressDialog(final Context con, String title, String description)
    {
        return ProgressDialog.show(con, title, description, true);
    }

    /**
     * Passes an empty title, so only the message carries text.
     */
    public static ProgressDialog showProgressDialog(final Context con, String message)
    {
        return showProgressDialog(con, "", message);
    }


    /**
     * Asks whether to follow a user, but only when the current user id is non-empty and the target
     * is not already in the cached following list.
     */
    public static void showFollowMessage(final Context con, final String followUserId, final String followFullName)
    {
        // An empty id makes the whole method do nothing, with no dialog and no broadcast.
        final String currentUserId = AppState.getInstance(null).getCurrentUserId();
        if( !currentUserId.equalsIgnoreCase("") ) {

            // A null list means followers have not been loaded; the else branch loads them and
            // then re-enters.
            if( User.followingUsers != null) {
                for( int i = 0; i < User.followingUsers.length; i++ ) {
                    // An existing follow returns silently, so no prompt and no refresh broadcast
                    // are sent.
                    if( followUserId.equals(User.followingUsers[i].getUserId()) ) {
                        return;
                    }
                }

                DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The spinner stays up until the follow request calls back.
                        final ProgressDialog dialog = MessageHelper.showProgressDialog(con, "Collecting Following...");


                        WebServiceAPI.postFollowUser(currentUserId, followUserId, new RESTRequester.RESTRequestCompletionListener() {
                            @Override
                            public void onRequestCompleted(RESTResult result) {
                                // The spinner is dismissed before any result handling, so a
                                // following error dialog is not left under it.
                                dialog.dismiss();
                                
                                if( result.isSuccessful() ) {
                                    Gson gson = new GsonBuilder().create();
                                    User.UserGsonQuery gsonQuery =
                                            gson.fromJson(result.getSuccessData().getResponseData(), User.UserGsonQuery.class);

                                    // With entity data, the follower list is reloaded and a second
                                    // refresh is broadcast once that reload completes. Without it,
                                    // an error text from entity.error_messages is shown if
                                    // getError yields one.
                                    if( gsonQuery.hasEntityData() ) {

                                        User.setupFollowers(con, currentUserId, new RESTRequester.RESTRequestCompletionListener() {
                                            @Override
                                            public void onRequestCompleted(RESTResult result) {
                                                Intent intent = new Intent();
                                                intent.setAction("com.dorrerex.prayer.REFRESH_UI");
                                                con.sendBroadcast(intent);
                                            }
                                        });
                                    } else if (gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null) != null) {
                                        showNeutralMessage(con, "We're Sorry", gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null));
                                    }

                                } else {
                                    showNeutralMessage(con, "Follow User Failed", result);
                                }

                                // Broadcast on every outcome, including failure, immediately after
                                // the response and before the follower reload finishes.
                                Intent intent = new Intent();
                                intent.setAction("com.dorrerex.prayer.REFRESH_UI");
                                con.sendBroadcast(intent);
                            }
                        });
                    }
                };

                DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel also broadcasts a refresh, so listeners get the same signal
                        // whichever button is pressed.
                        dialogInterface.dismiss();

                        Intent intent = new Intent();
                        intent.setAction("com.dorrerex.prayer.REFRESH_UI");
                        con.sendBroadcast(intent);
                    }
                };

                MessageHelper.showYNMessage(con, "Follow " + followFullName, "Would you like to add " + followFullName + " to your following list?", "Follow", positiveClick, "Cancel", negativeClick);
            } else {
                // Loads the list and then calls this method again, so the membership check above
                // runs against the loaded data.
                User.setupFollowers(con, currentUserId, new RESTRequester.RESTRequestCompletionListener() {
                    @Override
                    public void onRequestCompleted(RESTResult result) {
                        MessageHelper.showFollowMessage(con, followUserId, followFullName);
                    }
                });
            }
        }
    }

    /**
     * Mirror of the follow flow: it prompts only when the target is found in the cached following
     * list.
     */
    public static void showUnFollowMessage(final Context con, final String followUserId, final String followFullName)
    {
        final String currentUserId = AppState.getInstance(null).getCurrentUserId();
        if( !currentUserId.equalsIgnoreCase("") ) {

            if( User.followingUsers != null) {
                boolean isCurrentlyFollowing = false;
                for( int i = 0; i < User.followingUsers.length; i++ ) {
                    if( followUserId.equals(User.followingUsers[i].getUserId()) ) {
                        isCurrentlyFollowing = true;
                        break;
                    }
                }

                // When the target is not followed, nothing is shown and nothing is broadcast.
                if( isCurrentlyFollowing ) {
                    DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final ProgressDialog dialog = MessageHelper.showProgressDialog(con, "Collecting Following...");

                            WebServiceAPI.deleteUnFollowUser(currentUserId, followUserId, new RESTRequester.RESTRequestCompletionListener() {
                                @Override
                                public void onRequestCompleted(RESTResult result) {
                                    // Dismissing first keeps any error dialog from appearing
                                    // behind the spinner.
                                    dialog.dismiss();

                                    if( result.isSuccessful() ) {
                                        Gson gson = new GsonBuilder().create();
                                        User.UserGsonQuery gsonQuery =
                                                gson.fromJson(result.getSuccessData().getResponseData(), User.UserGsonQuery.class);


                                        // A successful reply with entity data reloads the follower
                                        // list, and that reload triggers a second refresh
                                        // broadcast when it finishes.
                                        if( gsonQuery.hasEntityData() ) {
                                            User.setupFollowers(con, currentUserId, new RESTRequester.RESTRequestCompletionListener() {
                                                @Override
                                                public void onRequestCompleted(RESTResult result) {
                                                    Intent intent = new Intent();
                                                    intent.setAction("com.dorrerex.prayer.REFRESH_UI");
                                                    con.sendBroadcast(intent);
                                                }
                                            });

                                        } else if (gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null) != null) {
                                            showNeutralMessage(con, "Un-Follow User Failed", gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null));
                                        }

                                        // Unlike the follow flow, this refresh is sent only when
                                        // the request succeeded; a failed request shows the error
                                        // dialog and broadcasts nothing.
                                        Intent intent = new Intent();
                                        intent.setAction("com.dorrerex.prayer.REFRESH_UI");
                                        con.sendBroadcast(intent);
                                    } else {
                                        showNeutralMessage(con, "We're Sorry", result);
                                    }
                                }
                            });
                        }
                    };

                    DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            Intent intent = new Intent();
                            intent.setAction("com.dorrerex.prayer.REFRESH_UI");
                            con.sendBroadcast(intent);
                        }
                    };

                    MessageHelper.showYNMessage(con, "Stop Following " + followFullName + "?", "Would you like to remove " + followFullName + " from your following list?", "Remove", positiveClick, "Cancel", negativeClick);
                }
            } else {
                // Loads the follower list, then re-enters so the membership check can run.
                User.setupFollowers(con, currentUserId, new RESTRequester.RESTRequestCompletionListener() {
                    @Override
                    public void onRequestCompleted(RESTResult result) {
                        MessageHelper.showUnFollowMessage(con, followUserId, followFullName);
                    }
                });
            }
        }
    }
}
