package com.dorrerex.prayer.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.prayer.R;
import com.dorrerex.prayer.ui.ListItemLongBlueCell;

/**
 * Settings screen with the about text and two cells that open external pages in a browser.
 */
public class SettingsAboutFragment extends BaseFragment
{
	private static final long serialVersionUID = -7626852377651515711L;

	private RelativeLayout layoutSettingsAboutMain;
	private TextView lblPrayerTitle;
	private TextView lblAbout;
	private ListItemLongBlueCell lbcPrivacyPolicy;
	private ListItemLongBlueCell lbcTermsAndConditions;

	/**
	 * Crea una nueva instancia de este fragmento de pantalla, especificando el titulo principal y el icono.
	 * @param title El titulo principal a mostrar.
	 * @param actionButton El icono a mostrar.
	 * @return Instancia del objeto de este fragmento.
	 */
    public static SettingsAboutFragment newInstance(String title, int actionButton)
    {
        SettingsAboutFragment instance = new SettingsAboutFragment();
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
    public SettingsAboutFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Método heredado del ciclo de vida del Fragment, utilizado para hacer la inicializacion y programación de
     * los controles de la interfaz.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root of fragment_settings_about must be a RelativeLayout, or this cast throws
        // ClassCastException.
        layoutSettingsAboutMain = (RelativeLayout) inflater.inflate(R.layout.fragment_settings_about, container, false);

        lblPrayerTitle = (TextView) layoutSettingsAboutMain.findViewById(R.id.lblPrayerTitle);
        lblAbout = (TextView) layoutSettingsAboutMain.findViewById(R.id.lblAbout);
        // Both cells are cast to ListItemLongBlueCell, so the layout must declare them with that
        // type.
        lbcPrivacyPolicy = (ListItemLongBlueCell) layoutSettingsAboutMain.findViewById(R.id.lbcPrivacyPolicy);
        lbcTermsAndConditions = (ListItemLongBlueCell) layoutSettingsAboutMain.findViewById(R.id.lbcTermsAndConditions);

        lbcPrivacyPolicy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String urlString = "http://www.publisher.example/our-brands/privacy-policy/";
                // ACTION_VIEW with an http URI is handled by whatever browser app is installed. If
                // no activity can handle it, startActivity throws ActivityNotFoundException.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                startActivity(browserIntent);
            }
        });

        lbcTermsAndConditions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String urlString = "http://www.publisher.example/our-brands/terms-of-use/";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                startActivity(browserIntent);
            }
        });

        return layoutSettingsAboutMain;
	}

}
