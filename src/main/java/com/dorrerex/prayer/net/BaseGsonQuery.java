/*
 * Base for query responses holding an integer result code, with defaults of no entity data and
 * page index 0.
 */
package com.dorrerex.prayer.net;

public abstract class BaseGsonQuery
{
	private int result;

	public BaseGsonQuery()
	{
		super();
	}

	public boolean hasEntityData()
	{
		return false;
	}

	public int getMaxPageIndex()
	{
		return 0;
	}

	/**
	 * @return int the result
	 */
	public int getResult()
	{
		return result;
	}

	public String getError(String[] aErrorMessages)
	{
		String aRetError = null;

		if (aErrorMessages != null)
		{
			aRetError = "It appears the following error(s) occurred:\n\n";
			for (String aMessage : aErrorMessages)
			{
				aRetError += aMessage + "\n";
			}
		}
		else
		{
			// Index 0 is skipped, so a zero result gives null, as does any code outside the table.
			if ((result > 0) && (result < WebServiceAPI.REST_ERRORS.length))
			{
				aRetError = WebServiceAPI.REST_ERRORS[result];
			}
		}

		return aRetError;
	}
}
