/*
 * Static create overloads return a Pair, Triple or Quadruple according to the number of arguments;
 * sharing the tuples package lets them reach the protected Triple and Quadruple constructors.
 */
package com.selrarex.util.tuples;

public class TupleFactory {
	public static <T1, T2> Pair<T1, T2> create(T1 t1, T2 t2)
	{
		return new Pair<T1, T2> (t1, t2);
	}	
	
	public static <T1, T2, T3> Triple<T1, T2, T3> create(T1 t1, T2 t2, T3 t3)
	{
		return new Triple<T1, T2, T3> (t1, t2, t3);
	}
	
	public static <T1, T2, T3, T4> Quadruple<T1, T2, T3, T4> create(T1 t1, T2 t2, T3 t3, T4 t4)
	{
		return new Quadruple<T1, T2, T3, T4> (t1, t2, t3, t4);
	}
}
