package com.selrarex.util.tuples;

/**
 * Two final fields. The constructor is protected; build instances with TupleFactory.
 */
public class Pair<T1, T2> {
	public final T1 t1;
	public final T2 t2;

	protected Pair(T1 t1, T2 t2)
	{
		this.t1 = t1;
		this.t2 = t2;
	}

	public T1 getT1()
	{
		return this.t1;
	}

	public T2 getT2()
	{
		return this.t2;
	}
}
