/*
 * Binds Java to the native library loaded below through native methods for initialization, online
 * mode, proxies, caching, downloads and library teardown. Native code reports download progress by
 * calling downloadcallback, which checks a softly held listener and posts the matching listener
 * call to the main thread through the shared handler. The proxy and developer-key setters are
 * public final wrappers over private native methods, and setDeveloperKey rejects null before
 * reaching native code.
 */
package com.zentatec.ngx;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;

public class SKMapsCore {

	static {
		// Runs once when the class initializes, so the library is loaded before any native method
		// here is called; if it cannot be found, the class fails to load.
		System.loadLibrary("ngnative");
	}
	
	public native void init(String mapresourcepath, String styleset, String visibstyleset, String visibstyleset2, String mapdata, String mapindex,
			String maptextures, String morphdata, String hybirddata, float dpi, int densityDPI, int autozoomlevel, boolean isTablet, int optioncount,
			boolean issecondscreen, int mobilecode, String advisorpath, int advisormobilecode,
            String poidetailpath, int advisorpoimobilecode, int maptype, int tmcoptioncount, String language, boolean startdownloads, String logpath, int logLevel, String modelName,
            String gsmParams, String gsmCarrierNCode, String hnimccCode, String mncCode);

	public native void initmaponly(String mapresourcepath, String styleset, String visibstyleset, String visibstyleset2, String mapdata, String mapindex,
			String maptextures, String morphdata, String hybirddata, float dpi, int densityDPI, int autozoomlevel, boolean isTablet, int optioncount,
			boolean issecondscreen, int mobilecode, String advisorpath, int advisormobilecode,
            String poidetailpath, int advisorpoimobilecode, int maptype, int tmcoptioncount, String language, boolean startdownloads, String logpath, int logLevel);

	public native void initadvisor(String advisorpath, String tmap1path,
			String tmcopt, int cachesize, String poicatalog);

	public native void initfcd(String outputfolderpath, String modelname,
			String countrycode, String user, String cookie, String weburl,
			String plainurl, String useragent, String featurescript,
			int cachesize, String version, String mapfile, String in);

	public native int setdownloadcallbacks(String classname, String methodname);
    
	public native void setrequestparameters(String[] names, String[] values);
    
    public native void setonline(boolean onlinemode);

    public native boolean getonline();

	public native boolean enablefcd(boolean enable);	
	
    public native boolean updatemapversion(int mapId);
    
    
    private native boolean setproxy( int proxytype, String proxyhost, String proxyport, int proxytimeout, boolean overwrite, String proxyusername, String proxypassword);
    
    public native boolean enableproxy(int proxytype, boolean enable);
    
    private native void setdeveloperkey(String key);
    
    public native int unzipfile(String zippedpath, String outputpath);

    public native void setneedonlineconnectiondelay(int delay);
    
    public native String getdeveloperkey();

    public native boolean setcachelimit(long cachesizeinbytes);

    private native void registercoredump(String crashfolder);

    private native int revisionnumber();
    
    
    public native boolean finalizelibrary();
    
    /**
     * Held softly, so the garbage collector may clear the listener under memory pressure;
     * callbacks then find null and do nothing.
     */
    public SoftReference<SKMapsDownloadListener> listenerRef;
    /**
     * Created on the main looper, so posted runnables run on the UI thread whichever thread native
     * code calls from.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    
    // Called from native code during map file download to notify the listener on the main thread.
	private void downloadcallback(final boolean running, final boolean downloading) {
        
		// Skips posting entirely when no listener is set or it has been cleared.
		if (getDownloadListener() == null) {
			return;
		}
		
        handler.post(new Runnable() {
			@Override
			public void run() {
				// Read again because the reference can be cleared or replaced between posting and
				// running.
				SKMapsDownloadListener listener = getDownloadListener();
				if (listener == null) {
					return;
				}
				// The flags map as follows: running and downloading gives onDownloading, running
				// without downloading gives onDownloadFailed, and not running gives
				// onDownloadFinished whatever downloading holds.
				if (running) {
			        if (downloading){
		                listener.onDownloading();
                    }
			        else{
		                listener.onDownloadFailed();
                    }
		        } else {
		        	listener.onDownloadFinished();
				}
				
			}
        });
	}
	
	public final SKMapsDownloadListener getDownloadListener() {
		if(listenerRef != null){
			// Null when no reference was assigned or its referent has been collected.
			return listenerRef.get();
		}
		
		return null;
	}
	
	/**
	 * Set the proxy information from the mobile application
	 * @param proxytype int type for Proxy
	 * @param proxyhost string proxy host for Proxy
	 * @param proxyport string proxy port for Proxy
	 * @param proxytimeout int timeout for Proxy
	 * @param overwrite boolean overwrite for Proxy
	 * @param proxyusername string proxy username for Proxy
	 * @param proxypassword string proxy password for Proxy
	 * @return boolean value if proxy setting is successful or not.
	 */
	public final boolean setProxy( int proxytype, String proxyhost, String proxyport, int proxytimeout, boolean overwrite, String proxyusername, String proxypassword)
	{
		// Passes every argument through unchanged; the boolean result comes straight from native
		// code.
		return setproxy( proxytype, proxyhost, proxyport, proxytimeout, overwrite, proxyusername, proxypassword);
	}
	
	public final void setDeveloperKey(String key)
    {
        // Rejecting null here keeps a null key from ever reaching the native setter.
        if (key == null)
        {
            throw new NullPointerException("Invalid parameter");
        }
        setdeveloperkey(key);
    }
}
