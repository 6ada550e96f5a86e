package com.dorrerex.prayer.model;

import java.io.Serializable;
import java.util.Stack;

/**
 * Fragment stack for abstracted Fragment object
 * manipulation.
 * @category Model
 */
public class FragmentStack extends Stack implements Serializable {

	/**
	 * Stack is already Serializable through Vector; this ID fixes the serialized form. It is a raw
	 * Stack, so callers cast what they pop.
	 */
	private static final long serialVersionUID = -2903253498839736704L;

}
