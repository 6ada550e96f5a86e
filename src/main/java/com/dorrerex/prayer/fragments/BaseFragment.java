package com.dorrerex.prayer.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorrerex.prayer.BaseFragmentActivity;
import com.dorrerex.prayer.R;
import com.dorrerex.prayer.interfaces.RefreshUIListener;
import com.dorrerex.prayer.model.FragmentStack;

import java.io.Serializable;

/**
 * Clase con estructura basica para todos los fragmentos utilizados en el aplicativo.
 *
 */
public abstract class BaseFragment extends Fragment implements RefreshUIListener, Serializable
{
	/**
	 * The class is Serializable. Each subclass declares its own serialVersionUID.
	 */
	private static final long serialVersionUID = 7648962068598445147L;

	/**
	 * Stack de Fragments que es usado para acceder desde un fragmento creado desde otro, hasta el principal, y viceversa.
	 */
	protected FragmentStack fragmentStack;

	/**
	 * Titulo principal.
	 */
	protected String title = "";

	/**
	 * Id del icono.
	 */
	protected int actionButton = 0;
	
	/**
	 * Id del usuario.
	 */
	protected String userId = "";
	
	/**
	 * Nombre completo del usuario.
	 */
	protected String userFullName = "";

	/**
	 * Indice de la pagina para el paginado de data.
	 */
	protected int pageIndex = 1;

	/**
	 * Indice maximo de la pagina para el paginado de data.
	 */
	protected int maxPageIndex = Integer.MAX_VALUE;

	
	/**
	 * Método heredado del ciclo de vida del Fragment, que es disparado al haber realizado todas las configuraciones y
	 * validaciones de los datos, para mostrar la pantalla.
	 */
    @Override
    public void onResume()
    {
    	super.onResume();

    	// Registrar el fragmento en el listener de refresco de pantalla.
    	registerRefreshUIListener();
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
    	// getActivity returns null once the fragment is detached. In that case there is nothing to
    	// remove.
    	if (baseActivity != null)
    	{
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

	/**
	 * Método que se encarga de agregar este fragmento en el listener de refresco de pantalla de la actividad,
	 * si aun no esta registrado.
	 */
	public void registerRefreshUIListener()
	{
		BaseFragmentActivity baseActivity = (BaseFragmentActivity) getActivity();
    	if (baseActivity != null)
    	{
    		// The check stops the fragment from being added twice, since both onResume and the
    		// connect flow call this method.
    		if (!baseActivity.isRefreshUIListenerRegistered(this))
    		{
    			baseActivity.addRefreshUIListener(this);
    		}
    	}
	}

	/**
	 * Obtiene el titulo principal.
	 * @return Titulo principal, o cadena vacia si no existe.
	 */
	public String getTitle()
	{
		// A null title is returned as an empty string, so callers can use the value without
		// checking for null.
		if (title == null)
		{
			return "";
		}
		
		return title;
	}

	/**
	 * Obtiene el indice del icono.
	 * @return Indice del icono.
	 */
	public int getActionButton()
	{
		return actionButton;
	}
	
	/**
	 * Obtiene el Id del usuario.
	 * @return Id del usuario, o cadena vacia si no existe.
	 */
	public String getUserId()
	{
		if (userId == null)
		{
			return "";
		}
		
		return userId;
	}
	
	/**
	 * Obtiene el nombre completo del usuario.
	 * @return Nombre completo del usuario, o cadena vacia si no existe.
	 */
	public String getUserFullName()
	{
		if (userFullName == null)
		{
			return "";
		}
		
		return userFullName;
	}

	public void notifyDataSetChanged()
	{
	}

	/**
	 * Método que realiza un push de fragmento, desplazandose con una animación de derecha a izquierda.
	 * @param fragmentManager Administrador del Fragmento.
	 * @param nextFragment Fragmento a desplegar.
	 */
	public void pushFragment(FragmentManager fragmentManager, Fragment nextFragment)
	{
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.anim_slide_enter_rtl, R.anim.anim_slide_exit_rtl, R.anim.anim_slide_enter_rtl, R.anim.anim_slide_exit_rtl);
		fragmentTransaction.add(R.id.layoutFragmentListViewMain, nextFragment);
		fragmentTransaction.addToBackStack(null);
		// The fragment goes onto fragmentStack before the commit, and popFragment removes whatever
		// peek returns, so every push here must be matched by exactly one pop. This class never
		// assigns fragmentStack, so it must be set before this is called.
		fragmentStack.push(nextFragment);
		// The commit still goes through after the activity has saved its state, but such a change
		// may not be restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Método que realiza un pop de fragmento, desplazandose con una animación de izquierda a derecha.
	 * @param fragmentManager Administrador del Fragmento.
	 */
	public void popFragment(FragmentManager fragmentManager)
	{
		int numberOfCurrentFragments = fragmentManager.getBackStackEntryCount();
		// With an empty back stack nothing is removed and no refresh broadcast is sent.
		if (numberOfCurrentFragments > 0)
		{
			Fragment currentFragmentInStack = (Fragment) fragmentStack.peek();
			if (currentFragmentInStack != null)
			{
				FragmentTransaction transaction = fragmentManager.beginTransaction();

				transaction.setCustomAnimations(R.anim.anim_slide_enter_rtl, R.anim.anim_slide_exit_rtl, R.anim.anim_slide_enter_rtl, R.anim.anim_slide_exit_rtl);
				transaction.remove(currentFragmentInStack);
				// The back stack is popped at once, then fragmentStack is popped, and only then is
				// the removal transaction committed.
				fragmentManager.popBackStackImmediate();
				fragmentStack.pop();
				transaction.commitAllowingStateLoss();
			}

			// This broadcast is sent whenever the back stack was non-empty, even when peek
			// returned null. It needs the fragment to still be attached to an activity.
			Intent refreshIntent = new Intent();
			refreshIntent.setAction("com.dorrerex.prayer.REFRESH_UI");
			getActivity().sendBroadcast(refreshIntent);
		}
	}
}
