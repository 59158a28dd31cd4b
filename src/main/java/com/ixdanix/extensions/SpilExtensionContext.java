/*
 * Bridges an AIR native extension to the Spil SDK on Android. getFunctions gives the runtime a
 * table of named functions, and each function unpacks its FREObject arguments and forwards them to
 * a private method that calls the SDK and logs. ffiInitSpil must run first, because initSpil
 * creates the spilSdk reference that every other method uses. Every function returns null, so
 * results reach ActionScript only as status events sent through dispatchStatusEventAsync.
 */
package com.ixdanix.extensions;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.ads.NativeAdCallbacks;
import com.ixdanix.spilsdk.ads.OnAdsListener;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SpilExtensionContext extends FREContext
{
	/**
	 * Log tag shared by every message in this class, including those logged from the nested
	 * wrappers and callbacks.
	 */
	public static String TAG = "[SpilEx]";
	
	/**
	 * Static, so it is shared by all instances of this context; initSpil overwrites it with the
	 * current context's activity.
	 */
	private static Activity activity = null;

	/**
	 * Stays null until initSpil runs; every forwarding method below dereferences it without a
	 * check.
	 */
	private SpilSdk spilSdk = null;

	@Override
	public void dispose()
	{
		
	}

	/**
	 * Base for most function wrappers. It catches any exception thrown by callInternal, logs the
	 * message and stack trace, and returns null, so the runtime never sees the failure.
	 */
	private abstract class SPFREFunction implements FREFunction {

		protected SpilExtensionContext context = null;

		public SPFREFunction() {
			// Captures the enclosing context so subclasses can call its private methods through
			// the context field.
			context = SpilExtensionContext.this;
		}

		@Override
		public FREObject call(FREContext freContext, FREObject[] args) {
			FREObject fre = null;

			try {
				// A short args array throws ArrayIndexOutOfBoundsException here. A call made
				// before ffiInitSpil throws NullPointerException. Both are caught and logged
				// below.
				fre = callInternal(freContext, args);
			} catch (Exception e) {
				Log.d(TAG, "FFI Call failed-:" + e.getMessage());
				Log.e(TAG, String.valueOf(e.getMessage()));

				e.printStackTrace();
			}
			return fre;
		}

		/**
		 * Subclasses read their arguments by position, so the order the ActionScript caller passes
		 * them in must match the indexes used.
		 */
		protected abstract FREObject callInternal(FREContext freContext, FREObject[] args)
				throws FREWrongThreadException, IllegalStateException,
				FRETypeMismatchException, FREInvalidObjectException;

	}
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
	    // A new map is built on each call. Its keys are the exact names the ActionScript side uses
	    // to invoke these functions.
	    Map<String, FREFunction> map = new HashMap<String, FREFunction>();
	    
	    //Init Spil
	    map.put("ffiInitSpil", new FREFunction(){
	        // A plain FREFunction with no SPFREFunction wrapper, so an exception thrown inside
	        // initSpil is not caught here.
	        @Override
	        public FREObject call(FREContext freContext, FREObject[] args)
	        {
	            initSpil();
	            return null;
	        }
	    });
		//Register Spil Device
		map.put("ffiRegisterDevice", new SPFREFunction() {

			@Override
			protected FREObject callInternal(FREContext freContext,
					FREObject[] args) throws FREWrongThreadException,
					IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				context.registerDevice(args[0].getAsString());
				return null;
			}
		});
		
		//Track Spil Event
		map.put("ffiTrackSpilEvent", new FREFunction() {

			// Catches only the four checked FRE and state exceptions. Unchecked ones, such as a
			// missing argument or a call made before init, leave this method.
			@Override
			public FREObject call(FREContext freContext, FREObject[] args) {

				Log.d(TAG,"internal trackspilevent.");
				try {
					// args[0] is the event name and args[1] is a JSON object string of custom
					// data.
					trackSpilAppEvent(args[0].getAsString(),args[1].getAsString());
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (FRETypeMismatchException e) {
					e.printStackTrace();
				} catch (FREInvalidObjectException e) {
					e.printStackTrace();
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		
		// Start DFP
		map.put("ffiStartDFP", new SPFREFunction() {

			@Override
			protected FREObject callInternal(FREContext freContext,FREObject[] args) throws FREWrongThreadException,
					IllegalStateException, FRETypeMismatchException,FREInvalidObjectException {
				context.startDFP(args[0].getAsString());
				return null;
			}
		});
		
		// Start Fyber
		map.put("ffiStartFyber", new SPFREFunction(){
		    @Override
			protected FREObject callInternal(FREContext freContext, FREObject[] args) throws FREWrongThreadException,
            IllegalStateException, FRETypeMismatchException, FREInvalidObjectException
            {
                // args[0] is the app ID and args[1] is the security token, in that order.
                context.startFyber(args[0].getAsString(), args[1].getAsString());
                return null;
            }
		});
		
		//Request Ad
		map.put("ffiRequestAd", new SPFREFunction(){
		    @Override
		    protected FREObject callInternal(FREContext freContext, FREObject[] args) throws FREWrongThreadException, 
		                            IllegalStateException, FRETypeMismatchException, FREInvalidObjectException
		    {
		        context.requestAd(
		            args[0].getAsString(), //adNetwork
		            args[1].getAsString(), //adType
		            args[2].getAsBool());  //Parental Gate
            return null;
		    }
		});

		// PlayInterstitial
		map.put("ffiPlayInterstitial", new SPFREFunction()
		{
		    @Override
		    protected FREObject callInternal(FREContext freContext, FREObject[] args) throws FREWrongThreadException, IllegalStateException, FRETypeMismatchException, FREInvalidObjectException
		    {
		        context.playInterstitial();
		        return null;
		    }
		});
		
		//RequestReward
		map.put("ffiRequestRewardVideo", new SPFREFunction()
		{
            @Override
            protected FREObject callInternal(FREContext freContext, FREObject[] args) throws FREWrongThreadException, IllegalStateException, FRETypeMismatchException, FREInvalidObjectException
            {
                context.requestRewardVideo();
                return null;
            }
		});
		
		map.put("ffiRequestMoreApps", new SPFREFunction()
		{
            @Override
            protected FREObject callInternal(FREContext freContext, FREObject[] args) throws FREWrongThreadException, IllegalStateException, FRETypeMismatchException, FREInvalidObjectException
            {
                context.requestMoreApps();
                return null;
            }
		});
		map.put("ffiPlayMoreApps", new SPFREFunction()
		{
            @Override
            protected FREObject callInternal(FREContext freContext, FREObject[] args) throws FREWrongThreadException, IllegalStateException, FRETypeMismatchException, FREInvalidObjectException
            {
                context.playMoreApps();
                return null;
            }
		});
		
		map.put("ffiPlayVideo", new SPFREFunction()
		{
            @Override
            protected FREObject callInternal(FREContext freContext, FREObject[] args) throws FREWrongThreadException, IllegalStateException, FRETypeMismatchException, FREInvalidObjectException
            {
                context.playVideo();
                return null;
            }
		});
		
		
		// ffiOnActivate and ffiOnDeactivate map the app's focus changes onto the SDK's resume and
		// pause calls.
		map.put("ffiOnActivate", new SPFREFunction(){
		    @Override
		    protected FREObject callInternal(FREContext freContext, FREObject[] args) throws FREWrongThreadException, IllegalStateException, FRETypeMismatchException, FREInvalidObjectException
		    {
		        context.onActivate();
		        return null;
		    }
		});
		map.put("ffiOnDeactivate", new SPFREFunction(){
		    @Override
		    protected FREObject callInternal(FREContext freContext, FREObject[] args) throws FREWrongThreadException, IllegalStateException, FRETypeMismatchException, FREInvalidObjectException
		    {
		        context.onDeactivate();
		        return null;
		    }
		});
		// Forwards a back-button press to the SDK.
		map.put("ffiOnBack", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext freContext, FREObject[] args) throws FREWrongThreadException, IllegalStateException, FRETypeMismatchException, FREInvalidObjectException
			{
				context.onBack();
				return null;
			}
		});
	    return map;  
	}
	
	private void initSpil() {
		Log.d(TAG, "init Spil");

		// Uses the activity hosting this extension context; the SDK instance is obtained for that
		// activity.
		activity = this.getActivity();
		Log.d(TAG, "Activity reference:" + activity);
		spilSdk = SpilSdk.getInstance(activity);
		// Runs onCreate, onStart and onResume in that order, the sequence an Android activity goes
		// through, because the SDK is started after the activity is already running.
		spilSdk.onCreate();
		spilSdk.onStart();
		spilSdk.onResume();

		// Register Native Callbacks
        final NativeAdCallbacks adCallbacks = new NativeAdCallbacks(new OnAdsListener()
        {

            @Override
            public void AdStart()
            {
                // AD_STARTED carries the fixed payload "{}"; the other three callbacks pass the
                // SDK's event string through unchanged.
                SpilExtensionContext.this.dispatchStatusEventAsync("AD_STARTED","{}");
            }

            @Override
            public void AdNotAvailable(String event)
            {
                SpilExtensionContext.this.dispatchStatusEventAsync("AD_NOT_AVAILABLE", event);
            }

            @Override
            public void AdFinished(String event) {
                SpilExtensionContext.this.dispatchStatusEventAsync("AD_FINISHED", event);
            }

            @Override
            public void AdAvailable(String event) {
                SpilExtensionContext.this.dispatchStatusEventAsync("AD_AVAILABLE", event);
            }
        });
        // Ad lifecycle events reach ActionScript only through these callbacks, so ads requested
        // before initSpil has run produce no status events.
        spilSdk.setNativeAdCallbacks(adCallbacks);

		spilSdk.setOnEventReceived(new EventActionListener()
		{
			@Override
			public void onResponse(ResponseEvent response)
			{
				// Responses that arrive through this listener are only logged; nothing is
				// dispatched to ActionScript.
				Log.d(TAG,"ONRESPONSE: " +response.toJSONString());
			}
		});

		Log.d(TAG, "Spil initialized.");
	}

	private void registerDevice(String gameId)
	{
		spilSdk.registerDevice(gameId);
		Log.d(TAG, "Requested Spil Device registration.");
	}

	/**
	 * Builds an Event named eventname and copies every top-level key of custom_data into it as a
	 * string value. For example, '{"level":"3"}' adds custom data level=3.
	 */
	private void trackSpilAppEvent(String eventname, String custom_data) {
		Log.d(TAG,"Track Spil Event: " + eventname +", " +custom_data);
		Event event = new Event();
		event.setName(eventname);
		try {
			// If custom_data is not valid JSON, the exception is logged and the event is still
			// tracked without custom data. A failure partway through the loop keeps the keys added
			// before it.
			JSONObject cData = new JSONObject(custom_data);
			Iterator<String> keys = cData.keys();

		    while(keys.hasNext() ) {
		        String key = keys.next();
		        Log.d(TAG, "KEY:" + key);
		        String value = cData.getString(key);
		        Log.d(TAG, "VAL:" + value);
		        event.addCustomData(key, value);
		    }
		} catch (Exception e) {
			Log.d(TAG, "Event Parsing Failed");
			e.printStackTrace();
		}
		
		// The response listener sends the response's custom data to ActionScript as an
		// APP_EVENT_RESPONSE status event.
		spilSdk.trackEvent(event,new EventActionListener() {
			@Override
			public void onResponse(ResponseEvent event) {
				Log.d(TAG,"respond app event");
				dispatchStatusEventAsync("APP_EVENT_RESPONSE", event.customData.toString());
			}
		});
		Log.d(TAG, "Spil tracked event.");
	}
	
	private void startFyber(String appID, String securityToken)
	{
	    // Passes null as the third argument to the SDK.
	    spilSdk.startFyber(appID, securityToken, null);
	    Log.d(TAG,"Spil Fyber started.");
	}
	
	private void startDFP(String adUnitID)
	{
	    spilSdk.startDFP(adUnitID,null);
	    Log.d(TAG,"Spil DFP Started.");
	}
	
	private void requestAd(String adNetwork, String adType, boolean parentalGate)
	{
	    // parentalGate is passed through as is, taken from the boolean args[2] of ffiRequestAd.
	    spilSdk.requestAd(adNetwork, adType, parentalGate);
	    Log.d(TAG,"Spil requested " + adNetwork +"+"+adType+", "+parentalGate);
	}

	private void requestRewardVideo()
	{
	    spilSdk.requestRewardVideo();
	    Log.d(TAG,"Request reward video requested.");
	}
	
	private void playInterstitial()
	{
	    spilSdk.playInterstitial();
	    Log.d(TAG,"Spil played interstital.");
	}

	private void playVideo()
	{
	    spilSdk.playVideo();
	    Log.d(TAG,"Spil played video.");
	}
	
	private void requestMoreApps()
	{
	    spilSdk.requestMoreApps();
	    Log.d(TAG,"Spil request more apps.");
	}

	private void playMoreApps()
	{
	    spilSdk.playMoreApps();
	    Log.d(TAG,"Spil Play More Apps.");
	}
	
	private void onActivate()
	{
	    Log.d(TAG,"OnActivate");
	    // Only resumes the SDK; the create and start calls happen once, in initSpil.
	    spilSdk.onResume();
	}
	
	private void onDeactivate()
	{
	    Log.d(TAG,"OnDeactivate");
	    spilSdk.onPause();
	}

	private void onBack()
	{
		Log.d(TAG,"OnBack");
		spilSdk.onBackPressed();
	}
}
