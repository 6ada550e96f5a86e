/*
 * Groups plain holder classes, each keeping references to the widgets of one kind of list row so
 * they can be looked up once and stored with the row. HolderUser serves both a friend row and a
 * section-header row, holding a layout for each plus the header label and the action icons.
 */
package com.dorrerex.prayer.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolders {

    public static class HolderCategory {
        public TextView lblTableHeader;
    }

    public static class HolderPrayerRequest {
        public TextView lblTitle;
        public TextView lblDescription;
        public TextView lblExtra;
        public TextView lblPrayerCount;
        public TextView lblTime;
        public ImageView imgSideColor;
        public ImageView imgUnderlay;
    }

    public static class HolderEncouragement {
        public TextView lblTitle;
        public TextView lblDescription;
    }

    public static class HolderUser {
        public LinearLayout layoutListItemFriendMain;
        public LinearLayout layoutListItemFriendTableHeaderMain;

        public TextView lblTableHeader;
        public TextView lblName;

        public ImageView imgArrow;
        public ImageView imgInvite;
        public ImageView imgPlus;
        public ImageView imgMinus;
        public ImageView imgRemove;
    }
}
