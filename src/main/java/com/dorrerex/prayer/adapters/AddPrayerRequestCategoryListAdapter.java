package com.dorrerex.prayer.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.model.Category;
import com.dorrerex.prayer.ui.ListItemAddRequestDetail;

import java.util.ArrayList;

/**
 * Checklist adapter for categories. sbaCheckedItems is keyed by list position, not category ID;
 * getSelectedCategoryIds maps positions back to IDs.
 */
public class AddPrayerRequestCategoryListAdapter extends BaseListAdapter
{
	private static final long serialVersionUID = -7949850336402012778L;
	private Context con;
	private Category[] categories;
	public SparseBooleanArray sbaCheckedItems;
	/**
	 * -1 means no limit. Any other value caps the checked count, but only in CHOICE_MODE_MULTIPLE.
	 */
	private int selectedItemLimit = -1;
	private int choiceMode = ListView.CHOICE_MODE_MULTIPLE;
	
	public AddPrayerRequestCategoryListAdapter(Context con, Category[] categories, int choiceMode, ArrayList<Integer> existingSelections)
	{
		this.con = con;
		this.categories = categories;
		this.choiceMode = choiceMode;
		// categories must be non-null here, since its length sizes the array.
		this.sbaCheckedItems = new SparseBooleanArray(categories.length);
		
		// set any checked items that we received (e.g. editing an existing request)
		if (existingSelections != null)
		{
			// for each checked item
			for (int checkedCategoryId : existingSelections)
			{
				// iterate over categories to find the one matching the checked item
				for (int i = 0; i < categories.length; i++)
				{
					// this is the category that matches our checked item; set sba to true for it
					if (categories[i].getCategoryId() == checkedCategoryId)
					{
						// IDs with no matching category are ignored. A duplicate ID just sets the
						// same position again.
						this.sbaCheckedItems.put(i, true);
						break;
					}
				}
			}
		}
	}	
	
	@Override
	public int getCount() 
	{
		return categories == null ? 0 : categories.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return categories == null ? null : categories[position];
	}

	@Override
	public long getItemId(int position) 
	{
		return categories == null ? 0 : categories[position].getCategoryId();
	}

	public View getView(final int position, View convertView, ViewGroup parent) 
	{		
		View v = null;
		
		if (categories != null && categories[position] != null)
		{
			ListItemAddRequestDetail listItem;
			
			if (convertView == null)
			{
				listItem = new ListItemAddRequestDetail(con);
				convertView = listItem;
			}
			else 
				listItem = (ListItemAddRequestDetail)convertView;
	
			// Load data in list item
			listItem.setTitle(categories[position].getTitle());
			
			// Set click event listener
			listItem.setOnCheckedChangeListener(new ListItemAddRequestDetail.OnCheckedChangeListener() 
			{		
				@Override
				public void onCheckedChanged(ListItemAddRequestDetail listItem, boolean isChecked) 
				{
					if (!isChecked)
					{
						// Unchecking removes the key instead of storing false, so every stored
						// value is true. getSelectedTitles and getSelectedCategoryIds rely on this
						// and read keys only.
						sbaCheckedItems.delete(position);
					}
					else
					{
						switch (choiceMode)
						{
						
							// The check is not recorded, so the row shows unchecked the next time
							// it is bound.
							case ListView.CHOICE_MODE_NONE:
								break;
							case ListView.CHOICE_MODE_SINGLE:
								// Other positions are cleared, and notifyDataSetChanged redraws
								// visible rows so their checkboxes clear too.
								sbaCheckedItems.clear();
		
								// Set current category checked
								sbaCheckedItems.put(position, isChecked);
								
								// refresh checkbox display
								notifyDataSetChanged();
								break;
							case ListView.CHOICE_MODE_MULTIPLE:
								// if we don't have a limit of checked items, simply mark checked as true
								if (selectedItemLimit == -1)
								{
									// add current category to checked items (we don't want to auto-clear checked items, we unmark individually)
									sbaCheckedItems.put(position, isChecked);
								}
								// else we have a selected item limit, so we need to count how many other items are already checked
								// before this one may be selected
								else
								{
									// number of other elements in sba currently marked as checked
									int checkedItemCount = 0;
									
									// The row's own position is skipped, so re-checking a checked
									// row never counts against itself. For example, with a limit
									// of 2 and positions 0 and 3 checked, a third row is refused.
									for (int i = 0; i < sbaCheckedItems.size(); i++)
									{
										if (sbaCheckedItems.keyAt(i) == position)
											continue;
										
										if (sbaCheckedItems.valueAt(i))
											checkedItemCount++;
									}
									
									// limit reached, alert user we cannot select more items
									if (checkedItemCount >= selectedItemLimit)
									{
										MessageHelper.showNeutralMessage(con, "We're Sorry", "Please select no more than " + selectedItemLimit + " categories");
					                    // Reverts the row's checkbox; its position was never
					                    // added.
					                    listItem.setChecked(false);
					                    break;
									}
									
									// add current category to checked items (we don't want to auto-clear checked items, we unmark individually)
									sbaCheckedItems.put(position, isChecked);
								}
								
								break;
						}
					}
				}
			});
			
			// Set checkbox
			listItem.setChecked(sbaCheckedItems.get(position));
								
			// reference the returnable context item
			v = convertView;
		}
				
		return v;
	}
	
	public String getSelectedTitles()
	{		
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < sbaCheckedItems.size(); i++)
		{
			// Titles come in ascending position order. The trailing ", " is trimmed, and an empty
			// selection gives "".
			sb.append(categories[sbaCheckedItems.keyAt(i)].getTitle()).append(", ");
		}
		
		if (sb.length() >= 2)
			sb.setLength(sb.length() - 2);
		
		return sb.toString();
	}
	
	public ArrayList<Integer> getSelectedCategoryIds()
	{
		ArrayList<Integer> returnable = new ArrayList<Integer>();
		
		// iterate over sba checked items
		for (int i = 0; i < sbaCheckedItems.size(); i++)
		{
			returnable.add(categories[sbaCheckedItems.keyAt(i)].getCategoryId());
		}
				
		return returnable;
	}
	
	public void setSelectedItemLimit(int selectedItemLimit)
	{
		this.selectedItemLimit = selectedItemLimit;
	}
}
