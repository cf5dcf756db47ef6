package com.norvario.core.utility;

import android.util.Pair;

import java.util.HashMap;

/**
 * The arguments of a screen or dialog: one Serializable map of keys to values. Fragments store it
 * under "args" and read its keys through BaseFragment.arguments.
 */
public class OCVArgs extends HashMap<String, Object>
{
	public OCVArgs() {}

	public OCVArgs(String key, Object value)
	{
		put(key, value);
	}

	public OCVArgs(SerialPair<?, ?>... pairs)
	{
		for (SerialPair<?, ?> pair : pairs)
			put((String) pair.first, pair.second);
	}

	public OCVArgs(Pair<?, ?>... pairs)
	{
		for (Pair<?, ?> pair : pairs)
			put((String) pair.first, pair.second);
	}
}
