/*
 * Holds one globally reachable holder that passes objects on to the application's
 * registerSingleton; getInsatnce returns null until the constructor has run.
 */
package com.bridatro.goalus;

public class SingletonHolder {
	private FiTApplication application;
	
	public SingletonHolder(FiTApplication application){
		self = this;
		this.application =application;
		this.application.registerSingleton(this);
	}
	private static volatile SingletonHolder self;
	public static  SingletonHolder getInsatnce(){
		return self;
	}
	public void registerSingleton(Object object){
		application.registerSingleton(object);
	}

}
