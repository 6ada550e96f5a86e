/*
 * Shows four notification toggles that mirror the tag set held by Urban Airship's PushManager. On
 * API 14 and up the layout's Switch widgets are used; below that its CheckBox widgets are used.
 * The same SDK_INT test appears in onCreateView, refreshNotifications and updateUrbanAirshipTags,
 * so each method touches only the widget group that was looked up. onResume goes through refreshUI
 * to copy the current tags into the widgets. Any click rebuilds the whole tag set from the four
 * widgets and hands it to PushManager.
 */
package com.dorrerex.prayer.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Switch;

import com.dorrerex.prayer.R;
import com.urbanairship.push.PushManager;

import java.util.HashSet;
import java.util.Set;

public class SettingsNotificationsFragment extends BaseFragment
{
	private static final long serialVersionUID = 4388865222402145321L;

	private ScrollView layoutSettingsNotificationsMain;

	/**
	 * These Switch fields are assigned only on API 14 and up, where the Switch widget exists; on
	 * older devices they stay null.
	 */
	private Switch swGeneral;
	private Switch swPrayerRequests;
	private Switch swEncouragements;
	private Switch swAnsweredPrayers;

	/**
	 * These CheckBox fields are assigned only below API 14; on newer devices they stay null.
	 */
	@SuppressWarnings("deprecation")
	private CheckBox chkGeneral;
	@SuppressWarnings("deprecation")
	private CheckBox chkPrayerRequests;
	@SuppressWarnings("deprecation")
	private CheckBox chkEncouragements;
	@SuppressWarnings("deprecation")
	private CheckBox chkAnsweredPrayers;

	/**
	 * Crea una nueva instancia de este fragmento de pantalla, especificando el titulo principal y el icono.
	 * @param title El titulo principal a mostrar.
	 * @param actionButton El icono a mostrar.
	 * @return Instancia del objeto de este fragmento.
	 */
    public static SettingsNotificationsFragment newInstance(String title, int actionButton)
    {
        SettingsNotificationsFragment instance = new SettingsNotificationsFragment();
        Bundle data = new Bundle();

        data.putString("params_title", title);
        data.putInt("params_action_button", actionButton);

        instance.setArguments(data);

        return instance;
    }

    /**
     * Constructor de la clase.
     */
    @Deprecated
    public SettingsNotificationsFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The fragment adds no items to the activity's options menu.
        setHasOptionsMenu(false);
    }

    /**
     * Método heredado del ciclo de vida del Fragment, utilizado para hacer la inicializacion y programación de
     * los controles de la interfaz.
     */
    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		layoutSettingsNotificationsMain = (ScrollView) inflater.inflate(R.layout.fragment_settings_notifications, container, false);

		// This test decides which widget group is initialized. The later methods repeat it, and
		// they would hit a null field if their branch did not match this one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			swGeneral = (Switch) layoutSettingsNotificationsMain.findViewById(R.id.swGeneral);
			// A click listener is used rather than a checked-change listener. The setChecked calls
			// in refreshNotifications fire no click, so loading the stored tags into the widgets
			// never writes them back.
			swGeneral.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					updateUrbanAirshipTags();
				}
			});

			swPrayerRequests = (Switch) layoutSettingsNotificationsMain.findViewById(R.id.swPrayerRequests);
			swPrayerRequests.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					updateUrbanAirshipTags();
				}
			});

			swEncouragements = (Switch) layoutSettingsNotificationsMain.findViewById(R.id.swEncouragements);
			swEncouragements.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					updateUrbanAirshipTags();
				}
			});

			swAnsweredPrayers = (Switch) layoutSettingsNotificationsMain.findViewById(R.id.swAnsweredPrayers);
			swAnsweredPrayers.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					updateUrbanAirshipTags();
				}
			});
		}
		else
		{
			chkGeneral = (CheckBox) layoutSettingsNotificationsMain.findViewById(R.id.chkGeneral);
			chkGeneral.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					updateUrbanAirshipTags();
				}
			});

			chkPrayerRequests = (CheckBox) layoutSettingsNotificationsMain.findViewById(R.id.chkPrayerRequests);
			chkPrayerRequests.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					updateUrbanAirshipTags();
				}
			});

			chkEncouragements = (CheckBox) layoutSettingsNotificationsMain.findViewById(R.id.chkEncouragements);
			chkEncouragements.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					updateUrbanAirshipTags();
				}
			});

			chkAnsweredPrayers = (CheckBox) layoutSettingsNotificationsMain.findViewById(R.id.chkAnsweredPrayers);
			chkAnsweredPrayers.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					updateUrbanAirshipTags();
				}
			});
		}

        return layoutSettingsNotificationsMain;
    }

	@Override
    public void onResume()
    {
    	super.onResume();
    	// The tags are reread every time the screen comes back, so a change stored elsewhere is
    	// shown.
    	refreshUI();
    }

	@Override
	public void refreshUI()
	{
		super.refreshUI();
		// The base refreshUI does nothing, so all the work is reading the tags into the widgets.
		refreshNotifications();
	}

	@SuppressWarnings("deprecation")
	private void refreshNotifications()
	{
		// Refrescar el estado de las notificaciones.
		Set<String> urbanTagList = PushManager.shared().getTags();

		// Obtener los valores actuales.
		boolean isGeneralEnabled = urbanTagList.contains("General");
		// These tag strings must match those written in updateUrbanAirshipTags exactly, including
		// case and spaces. Otherwise a stored preference would show as off.
		boolean isEncouragementsEnabled = urbanTagList.contains("Encouragements");
		boolean isPrayerRequestsEnabled = urbanTagList.contains("Prayer Requests");
		boolean isAnsweredPrayersEnabled = urbanTagList.contains("Answered Prayers");

		// Colocar los valores en los componentes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// These calls assume onCreateView has already run, because they use the widgets it
			// assigned.
			swGeneral.setChecked(isGeneralEnabled);
			swPrayerRequests.setChecked(isPrayerRequestsEnabled);
			swEncouragements.setChecked(isEncouragementsEnabled);
			swAnsweredPrayers.setChecked(isAnsweredPrayersEnabled);
		}
		else
		{
			chkGeneral.setChecked(isGeneralEnabled);
			chkPrayerRequests.setChecked(isPrayerRequestsEnabled);
			chkEncouragements.setChecked(isEncouragementsEnabled);
			chkAnsweredPrayers.setChecked(isAnsweredPrayersEnabled);
		}
	}

	private void updateUrbanAirshipTags()
	{
		// The set starts empty and is filled only from the widgets that are checked now. For
		// example, if only General and Encouragements are checked, the set becomes {"General",
		// "Encouragements"}. A tag outside these four is not carried into the new set.
		Set<String> updatedTagList = new HashSet<String>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if (swGeneral.isChecked())
			{
				updatedTagList.add("General");
			}
			if (swPrayerRequests.isChecked())
			{
				updatedTagList.add("Prayer Requests");
			}
			if (swEncouragements.isChecked())
			{
				updatedTagList.add("Encouragements");
			}
			if (swAnsweredPrayers.isChecked())
			{
				updatedTagList.add("Answered Prayers");
			}
		}
		else
		{
			if (chkGeneral.isChecked())
			{
				updatedTagList.add("General");
			}
			if (chkPrayerRequests.isChecked())
			{
				updatedTagList.add("Prayer Requests");
			}
			if (chkEncouragements.isChecked())
			{
				updatedTagList.add("Encouragements");
			}
			if (chkAnsweredPrayers.isChecked())
			{
				updatedTagList.add("Answered Prayers");
			}
		}

		// The rebuilt set is passed whole to setTags on every click, rather than adding or
		// removing the single tag that changed.
		PushManager.shared().setTags(updatedTagList);
	}
}
