package com.bralerex.service;

import android.content.Context;

/**
 * Hands out service instances. Each call builds a new CartografreeServiceImpl, so no instance is
 * shared.
 */
public class CartografreeServiceFactory {

	/**
	 * Implementation for CartografreeService when no context
	 * is available
	 */
	public static final CartografreeService getCartografreeService(){
		return new CartografreeServiceImpl();
	}
	
	/**
	 * Implementation for CartografreeService bound to the given context
	 */
	public static final CartografreeService getCartografreeService(Context context){
		return new CartografreeServiceImpl(context);
	}
	
	
}
