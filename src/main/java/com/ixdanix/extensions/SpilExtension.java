/*
 * Entry point of the second extension: every createContext call returns a fresh
 * SpilExtensionContext that is not kept here, and initialize and dispose only log.
 */
package com.ixdanix.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's start: the runtime creates it and asks it for the context that holds the functions.
 */
public class SpilExtension implements FREExtension
{
	@Override
	public FREContext createContext(String contextType)
	{
		Log.d(SpilExtensionContext.TAG, "Creating Extension Context");
		return new SpilExtensionContext();
	}

	@Override
	public void dispose()
	{
		Log.d(SpilExtensionContext.TAG, "Disposing Extension");
	}

	@Override
	public void initialize()
	{
		Log.d(SpilExtensionContext.TAG, "Initializing Extension");
	}
}
