/*
 * Small functional interfaces; executeAsync runs IFunc, whose Func may throw a checked exception.
 */
package com.jalriren.helpers.wsdlsoap.ELDService;

public class FKFFunctions {
	public static interface IFunc<Res>{
		Res Func() throws Exception;
	}	
	public static interface IFunc1<T,Res>{
		Res Func(T arg);
	}
	public static interface IFunc2<T1,T2,Res>{
		Res Func(T1 arg1,T2 arg2);
	}
	public static interface IAction{
		void Action();
	}
	public static interface IAction1<T>{
		void Action(T arg);
	}
}
