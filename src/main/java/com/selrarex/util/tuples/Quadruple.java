/*
 * Extends Triple with a fourth final field, t4, readable directly or through getT4.
 */
package com.selrarex.util.tuples;

public class Quadruple<T1, T2, T3, T4> extends Triple<T1, T2, T3> {
	public final T4 t4;

	protected Quadruple(T1 t1, T2 t2, T3 t3, T4 t4)
	{
		super(t1, t2, t3);
		this.t4 = t4;
	}

	public T4 getT4()
	{
		return this.t4;
	}
}
