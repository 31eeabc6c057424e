/*
 * Extends Pair with a third final field, t3, set at construction.
 */
package com.selrarex.util.tuples;

public class Triple<T1, T2, T3> extends Pair<T1, T2> {
	public final T3 t3;

	protected Triple(T1 t1, T2 t2, T3 t3)
	{
		super(t1, t2);
		this.t3 = t3;
	}

	public T3 getT3()
	{
		return this.t3;
	}
}
