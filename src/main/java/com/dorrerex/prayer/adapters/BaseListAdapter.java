package com.dorrerex.prayer.adapters;

import android.widget.BaseAdapter;

import java.io.Serializable;

/*
 * Base class for list adapters that are serializable and can therefore be saved as part of an Activity's data.
 * Extenders only need to write their own serialVersionUID.
 */
public abstract class BaseListAdapter extends BaseAdapter implements Serializable
{
	/**
	 * Each subclass declares its own serialVersionUID; this one covers only the base.
	 */
	private static final long serialVersionUID = -231301748939963758L;
}
