package com.zentatec.ngx;

/**
 * Wrapper exposing selected {@link SKMapsCore} calls.
 */
public class SKMapsCoreWrapper 
{
	/**
	 * Not null-checked. Every method dereferences core, so it must be set before any call.
	 */
	public SKMapsCore core;
	
	public SKMapsCoreWrapper(SKMapsCore maps)
    {
        this.core = maps;
    }
	
    /**
 	* Set the proxy informations from the mobile application
 	* @param proxytype int proxy type for Proxy
 	* @param proxyhost string proxy host for Proxy
 	* @param proxyport string proxy port for Proxy
 	* @param proxytimeout int proxy timeout for Proxy
 	* @param overwrite boolen overwrite setting for Proxy
 	* @param proxyusername string proxy username for Proxy
 	* @param proxypassword string proxy password for Proxy
 	* @return boolen value of success of proxy setting
 	*/
    
    public final boolean setProxy( int proxytype, String proxyhost, String proxyport, int proxytimeout, boolean overwrite, String proxyusername, String proxypassword)
    {
    	// Delegates to SKMapsCore.setProxy, which forwards the values unchanged to native code.
    	return core.setProxy(proxytype, proxyhost, proxyport, proxytimeout, overwrite, proxyusername, proxypassword);
    }
    /**
    * Enable/disable online mode for maps component, to be used properly from the mobile application
    * @param On FALSE to set offline mode
    **/

    public final void setOnline(boolean On)
    {
    	core.setonline(On);
    }
    
    /**
    * Enable/disable proxy, the proxy information has to be set before
    * @param enable TRUE to enable proxy, FALSE to disable
    * @return true if procedure if executed, false otherwise
    **/
    
    public final boolean enableProxy(boolean enable)
    {
    	// Only proxy type 0 can be toggled through this wrapper. Its details must already have
    	// been given with setProxy.
    	return core.enableproxy(0, enable);
    }
    
    /**
    * Set the developer key
    * @param key developer key 
    **/
    
    public final void setDeveloperKey(String key)
    {
    	// A null key makes SKMapsCore.setDeveloperKey throw NullPointerException.
    	core.setDeveloperKey(key);
    }
    
}
