package com.dorrerex.prayer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dorrerex.prayer.BaseFragmentActivity;
import com.dorrerex.prayer.R;
import com.dorrerex.prayer.facebook.FacebookManager;
import com.dorrerex.prayer.interfaces.RefreshUIListener;

/**
 * Fragmento que despliega la opcion para conectarse a los servicios de Facebook.
 *
 */
public class FollowingConnectToFacebookFragment extends BaseFragment
{
	private static final long serialVersionUID = 1431113469904231297L;
	
	private FacebookManager facebookManager;
    private ImageButton imgBtnFacebookConnect;

	/**
	 * Crea una nueva instancia de este fragmento de pantalla, especificando el titulo principal y el icono.
	 * @param title El titulo principal a mostrar.
	 * @param actionButton El icono a mostrar.
	 * @return Instancia del objeto de este fragmento.
	 */
    public static FollowingConnectToFacebookFragment newInstance(String title, int actionButton)
    {
    	// A new Bundle is built on each call, so instances never share arguments.
    	return newInstance(new Bundle(), title, actionButton);
    }

    /**
	 * Crea una nueva instancia de este fragmento de pantalla, especificando el objeto Bundle, titulo principal e icono.
	 * @param data El objeto Bundle a utilizar.
	 * @param title El titulo principal a mostrar.
	 * @param actionButton El icono a mostrar.
	 * @return Instancia del objeto de este fragmento.
	 */
    public static FollowingConnectToFacebookFragment newInstance(Bundle data, String title, int actionButton)
    {
    	FollowingConnectToFacebookFragment instance = new FollowingConnectToFacebookFragment();

    	// The given Bundle is changed in place and becomes the arguments. Passing one Bundle to
    	// two instances makes them share it.
    	data.putString("params_title", title);
    	data.putInt("params_action_button", actionButton);

    	instance.setArguments(data);

    	return instance;
    }

    /**
     * Constructor de la clase.
     */
    @Deprecated
    public FollowingConnectToFacebookFragment()
    {
    }

    /**
     * Método heredado del ciclo de vida del Fragment, utilizado para hacer la inicializacion y programación de
     * los controles de la interfaz.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View view = inflater.inflate(R.layout.fragment_facebook_connect, container, false);

        // The fragment must be attached here, because the manager is built from the activity's
        // base context.
        facebookManager = FacebookManager.getInstance(getActivity().getBaseContext());

        imgBtnFacebookConnect = (ImageButton) view.findViewById(R.id.imgBtnFacebookConnect);
        imgBtnFacebookConnect.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				facebookManager.login(new FacebookManager.FacebookLoginListener()
				{
                    @Override
                    public void onLogin()
                    {
                        // Registrar los receptores de la actividad.
                        if (getActivity() instanceof BaseFragmentActivity)
                        {
                            ((BaseFragmentActivity) getActivity()).registerReceivers();

                            // Registrar el listener de refresco del fragmento padre a esta actividad.
                            if (getParentFragment() != null && getParentFragment() instanceof BaseFragment)
                            {
                                // The parent is registered only if it is not registered already,
                                // so it does not get refreshUI twice. The cast holds because
                                // BaseFragment implements RefreshUIListener.
                                if (!((BaseFragmentActivity) getActivity()).isRefreshUIListenerRegistered((RefreshUIListener) getParentFragment()))
                                {
                                    ((BaseFragment) getParentFragment()).registerRefreshUIListener();
                                }
                            }
                        }

                        // Envia un intent para refrescar la interfaz.
                        Intent refreshIntent = new Intent();
                        // This is the same action that BaseFragment.popFragment broadcasts, so the
                        // same receivers refresh the interface after login.
                        refreshIntent.setAction("com.dorrerex.prayer.REFRESH_UI");

                        // Sent through the button's context, which stays set when the fragment
                        // is detached before the login callback runs and getActivity is null.
                        v.getContext().sendBroadcast(refreshIntent);
                    }

                    // While login is waiting, or after it fails, the screen is left unchanged.
                    @Override
                    public void onWaiting()
                    {
                    }

                    @Override
                    public void onFail(String cause, Exception ex)
                    {
                    }
                });
			}
		});

        return view;
    }
}
