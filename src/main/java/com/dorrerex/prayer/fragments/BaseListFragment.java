package com.dorrerex.prayer.fragments;

import android.support.v4.app.ListFragment;

import com.dorrerex.prayer.BaseFragmentActivity;
import com.dorrerex.prayer.interfaces.RefreshUIListener;

/**
 * Clase con estructura basica para todos los listfragment utilizados en el aplicativo.
 *
 */
public abstract class BaseListFragment extends ListFragment implements RefreshUIListener
{
	/**
	 * Método heredado del ciclo de vida del Fragment, que es disparado al haber realizado todas las configuraciones y
	 * validaciones de los datos, para mostrar la pantalla.
	 */
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	// Registrar el fragmento en el listener de refresco de pantalla.
    	BaseFragmentActivity baseActivity = (BaseFragmentActivity) getActivity();
    	// The activity is null when the fragment is not attached.
    	if (baseActivity != null)
    	{
    		// This adds the listener without first calling isRefreshUIListenerRegistered, unlike
    		// BaseFragment.registerRefreshUIListener.
    		baseActivity.addRefreshUIListener(this);
    	}
    }
    
    /**
     * Método heredado del ciclo de vida del Fragment, que es disparado al haber entrado en segundo plano la 
     * pantalla, para ocultarla.
     */
    @Override
    public void onPause()
    {
    	super.onPause();
    	
    	// Deregistrar el fragmento del listener de refresco de pantalla.
    	BaseFragmentActivity baseActivity = (BaseFragmentActivity) getActivity();
    	if (baseActivity != null)
    	{
    		// Paired with onResume, so refreshUI is only delivered while the list is resumed.
    		baseActivity.removeRefreshUIListener(this);
    	}
    }
    
    /**
	 * Método de la interfaz RefreshUIListener heredado, usado para refrescar la pantalla.
	 */
	@Override
	public void refreshUI()
	{
	}
}
