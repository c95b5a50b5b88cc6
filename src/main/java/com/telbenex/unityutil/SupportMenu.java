/*
 * Singleton helper that shows dialogs and opens store, publisher, like and feedback pages on the
 * host Activity. Every Activity access goes through getContext, which asks the InAppUnityContainer
 * passed to Init, so Init must run before any other call. UI work is posted to a Handler on the
 * Activity's main looper after a null-Activity check. Methods that open a web or store page first
 * check for an active network and show a no-internet dialog instead if there is none. Store-type
 * strings map to the BUILD_TYPE constants, with Play as the fallback, and successful rate and like
 * launches are announced through GGNotificationCenter.
 */
package com.telbenex.unityutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.WindowManager;

public class SupportMenu{
	
	/**
	 * Only getBuildType reads this value; the URL builders take the store type as an argument
	 * instead.
	 */
	public void setBuildType(int buildType){
		this.buildType = buildType;
    }
	
	private static SupportMenu myInstance;
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static SupportMenu instance(){
		if(myInstance == null)
			myInstance = new SupportMenu();
		return myInstance;
	}
	
	public void Init(InAppUnityContainer unity){
		unityContainer = unity;
	}
		
	InAppUnityContainer unityContainer;
	private int buildType = BUILD_TYPE_PLAY;
	public static final int BUILD_TYPE_PLAY = 0;
	public static final int BUILD_TYPE_AMAZON = 1;
	public static final int BUILD_TYPE_SAMSUNG = 2;
	
	private String appIconUrl = "";
	
	/**
	 * Returns null if the package manager cannot find this app's own package; otherwise returns
	 * the app label.
	 */
	public String getApplicationName(Context context) {
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
		 ApplicationInfo applicationInfo;
	   try { 
		   applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
	   } catch (final PackageManager.NameNotFoundException e){
	       return null;
	   }
	   
	   return (String)packageManager.getApplicationLabel(applicationInfo);
	}

	/**
	 * Yes finishes the host Activity; No only lets the dialog close.
	 */
	public void showExit(){
    	if(getContext() == null)
    		return;
		Handler refresh = new Handler(getContext().getMainLooper());
		refresh.post(new Runnable(){

		    public void run()
		    {
		    	
		    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    	    @Override
		    	    public void onClick(DialogInterface dialog, int which) {
		    	        switch (which){
		    	        case DialogInterface.BUTTON_POSITIVE:
		    	            //Yes button clicked
		    	        	getContext().finish();
		    	            break;

		    	        case DialogInterface.BUTTON_NEGATIVE:
		    	            //No button clicked
		    	            break;
		    	        }
		    	    }
		    	};
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    	builder.setMessage("Exit?").setPositiveButton("Yes", dialogClickListener)
	    	    .setNegativeButton("No", dialogClickListener).show();
		    }

		});
    }
	
	/**
	 * The flag keeps the screen on while this Activity's window is visible.
	 */
	public void dissableScreenSleep(){
    	if(getContext() == null)
    		return;
		Handler refresh = new Handler(getContext().getMainLooper());
		refresh.post(new Runnable(){

		    public void run()
		    {
		    	getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    }
		});
    }        
    
    /**
     * Unlike the other methods, this one does not check getContext for null; it is reached after
     * the caller's own null check.
     */
    public void showNoInternetDialog(){
    	new Handler(getContext().getMainLooper()).post(new Runnable(){
			 public void run(){
				 AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			        builder.setTitle("No internet connection.");
			        builder.setMessage("Please connect to internet first.");
			        builder.setCancelable(true);
			 
			        builder.setNeutralButton(android.R.string.ok,
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                        dialog.cancel();
			                    }
			                });
			 
			        builder.create().show();
			 }
		});
    }
    
    public static final String EVENT_TYPE_RATE_SUCCESS = "Rate.Success";
    public static final String EVENT_TYPE_LIKE_SUCCESS = "Like.Success";
    
    /**
     * Matching ignores case, and any other value, including null, gives BUILD_TYPE_PLAY; for
     * example "Amazon" gives 1 and "kindle" gives 0.
     */
    public int buildTypeFromString(String buildType){
		if("play".equalsIgnoreCase(buildType))			
			return BUILD_TYPE_PLAY;
		else if("amazon".equalsIgnoreCase(buildType))
			return BUILD_TYPE_AMAZON;
		else if("samsung".equalsIgnoreCase(buildType))
			return BUILD_TYPE_SAMSUNG;
		else
			return BUILD_TYPE_PLAY;
	}
    

  /**
   * The rate event is sent only when startActivity does not throw, so it means the store page was
   * launched, not that the user rated.
   */
  public void showRateApp(final String buildType) {
  		if(getContext() == null)
  		return;
  	
  	if(!isNetworkConnected()){
  		showNoInternetDialog();
  		return;
  	}
  	Handler refresh = new Handler(getContext().getMainLooper());
      refresh.post(new Runnable(){
          public void run(){
          	try {
                   Uri uri = Uri.parse(getAppStoreUrl(getContext(), false, buildTypeFromString(buildType)));
                   Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                   getContext().startActivity(intent);
               } catch (ActivityNotFoundException anfe) {
                   return;
               } 
          	GGNotificationCenter.instance().send(EVENT_TYPE_RATE_SUCCESS);
          }
      });
   }
  
  public String getStoreUrl(String storeType, boolean moreApps){
	  return getAppStoreUrl(getPackageName(), moreApps, buildTypeFromString(storeType));
  }
  
  /**
   * A missing handler for the URI is swallowed silently, and no event is sent.
   */
  public void openStoreUrl(final String packageName, final String storeType){
	  if(getContext() == null)
	      return;
	  	
	  	if(!isNetworkConnected()){
	  		showNoInternetDialog();
	  		return;
	  	}
	  	Handler refresh = new Handler(getContext().getMainLooper());
      refresh.post(new Runnable(){
          public void run(){
          	try {
                   Uri uri = Uri.parse(getAppStoreUrl(packageName,false , buildTypeFromString(storeType)));
                   Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                   getContext().startActivity(intent);
               } catch (ActivityNotFoundException anfe) {
                   
               } 
          }
      });
  }
  
  public void openPublisherStoreUrl(final String publisherName, final String storeType){
	  if(getContext() == null)
	      return;
	  	
	  	if(!isNetworkConnected()){
	  		showNoInternetDialog();
	  		return;
	  	}
	  	Handler refresh = new Handler(getContext().getMainLooper());
      refresh.post(new Runnable(){
          public void run(){
          	try {
                   Uri uri = Uri.parse(getPublisherAppStoreUrl(publisherName, buildTypeFromString(storeType)));
                   Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                   getContext().startActivity(intent);
               } catch (ActivityNotFoundException anfe) {
                   
               } 
          }
      });
  }
  
  /**
   * getPackageInfo throws NameNotFoundException for a package that is not installed, which gives
   * false; a null Activity also gives false.
   */
  public boolean isAppInstalled(String packageName){
	  
	  if(getContext() == null)
	      return false;
	  
	  PackageManager pm = getContext().getPackageManager();
      boolean installed = false;
      try {
          pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
          installed = true;
      } catch (PackageManager.NameNotFoundException e) {
          installed = false;
      }
      return installed;    
  }
  
  /**
   * Like showRateApp, the like event is sent only when the viewer Activity actually launched.
   */
  public void showFacebookLike(){
		if(getContext() == null)
			return;
	
		if(!isNetworkConnected()){
			showNoInternetDialog();
			return;
		}
		Handler refresh = new Handler(getContext().getMainLooper());
		refresh.post(new Runnable(){
		    public void run(){
		    	try {
		            Uri uri = Uri.parse(getLikeUrl());
		            Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
		            getContext().startActivity(intent);
		        } catch (ActivityNotFoundException anfe) {
		        	return;
		        } 
		    	GGNotificationCenter.instance().send(EVENT_TYPE_LIKE_SUCCESS);
		    }
		});
	}
  
  
  public String getAppIconUrl(){
	  return appIconUrl;
  }
  
  public void setAppIconUrl(String url){
	  appIconUrl = url;
  }
  
  public String getAppStoreUrl(Context context, boolean moreApps, int storeType){
    return getAppStoreUrl(context.getPackageName(), moreApps, storeType);
  }
  
  /**
   * Builds the path from the package name if the files directory comes back null or empty.
   */
  public String getInternalPath(){
	  String path = getContext().getBaseContext().getFilesDir().getAbsolutePath(); 
	  if(path == null || path == "")
		  path = "/data/data/" + this.getPackageName() + "/" + "files";
	  return path;
  }
  
  public String getPackageName(){
	  return getContext().getPackageName();
  }

/**
 * Samsung goes to a seller page, Amazon to an s= search, and every other value to a Play pub:
 * search.
 */
public String getPublisherAppStoreUrl(String publisherName, int storeType) {
    if (storeType == BUILD_TYPE_SAMSUNG) {
      return String.format("samsungapps://SellerDetail/%s", publisherName);
    }
     else if (storeType == BUILD_TYPE_AMAZON) {
      return String.format("amzn://apps/android?s=%s", publisherName);
  }
  
  else {
      return String.format("market://search?q=pub:%s", publisherName);
  }
}

/** Returns Amazon, Samsung, Play web or Market uri for the given store type */
public String getAppStoreUrl(String appName, boolean moreApps,
        int storeType) {
  if (storeType == BUILD_TYPE_AMAZON) {
      return String.format("amzn://apps/android?p=%s", appName);
  } else if (moreApps || storeType != BUILD_TYPE_SAMSUNG) {
    if (moreApps) {
      return String.format(
          "https://play.google.com/store/apps/details?id=%s", appName);
    } else {
      return String.format("market://details?id=%s", appName);
    }
  } else {
      return String.format("samsungapps://ProductDetail/%s", appName);
  }
}

/**
 * Throws if Init has not been called, because unityContainer is still null.
 */
public Activity getContext(){
    return unityContainer.getActivity();
}

  public int getBuildType() {
  return buildType;
}

/**
 * Any active network counts, whether or not it can actually reach the internet.
 */
public boolean isNetworkConnected() {
  ConnectivityManager manager = (ConnectivityManager) this.getContext()
      .getSystemService(Context.CONNECTIVITY_SERVICE);
  NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
  return activeNetwork != null;
}

/**
 * True only when the active network is of type Wi-Fi.
 */
public boolean isWifiConnected() {
  ConnectivityManager connectivityManager = (ConnectivityManager) this
      .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
  NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
  if (activeNetInfo == null) {
      return false;
  }
  if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
      return true;
  }
  return false;
}

  public String getLikeUrl() {
  return "http://www.facebook.com/example.studio";
}
  
  /**
   * The URL is parsed exactly as given, and a failed launch is ignored.
   */
  public void showFeedbackWebPage(final String url){
	  if(getContext() == null)
		  	return;
	  	
  	if(!isNetworkConnected()){
  		showNoInternetDialog();
  		return;
  	}
  	Handler refresh = new Handler(getContext().getMainLooper());
      refresh.post(new Runnable(){
          public void run(){
          	try {
                   Uri uri = Uri.parse(url);
                   Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                   getContext().startActivity(intent);
               } catch (ActivityNotFoundException anfe) {
               } 
          }
      });
  }
}
