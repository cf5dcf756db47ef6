package com.norvario.core.utility;

import java.io.Serializable;

/**
 * A key and value that can be stored in a Bundle or cached on the device.
 */
public class SerialPair<A, B> implements Serializable
{
	public final A first;
	public final B second;

	public SerialPair(A first, B second)
	{
		this.first = first;
		this.second = second;
	}
}
