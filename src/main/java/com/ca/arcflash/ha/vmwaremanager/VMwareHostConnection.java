/*
 * Opens and closes a logged-in session against a vSphere web service endpoint using the Axis vim25
 * stubs, and hands out the resulting port. makeConnection builds a locator, fetches ServiceContent
 * for the fixed ServiceInstance reference, logs in through its session manager, and then marks the
 * state connected. disconnect logs out only if that state was reached. getServiceInstance shares
 * these fields and returns null before a connection or after disconnect. Certificate handling is
 * set through a JVM-wide system property and a static flag on the socket factory class, so the
 * choice applies to the whole process rather than to one connection.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimServiceLocator;

import java.net.URL;

import org.apache.log4j.Logger;

/* The VMwareHostConnection class encapsulates the methods to connect and disconnect
 * to the VMware end point.
 * 
 */

public class VMwareHostConnection
{
    protected VimServiceLocator _vim_Service = null;         //Web Service stub
    protected ServiceContent    _serviceContent = null;
    protected VimPortType       _service = null;
    /**
     * Holds ConnectionState_Connected or ConnectionState_Disconnected. disconnect reads it to
     * decide whether to log out.
     */
    protected int               _conState;
    protected ManagedObjectReference _svcRef;
    protected Exception ex_Local = null;
    
    public static int                 ConnectionState_Connected      = 0;
    public static int                 ConnectionState_Disconnected   = 1;
    
    private static Logger log = Logger.getLogger(VMwareHostConnection.class);
    
    public VMwareHostConnection()
    {
    	_conState = ConnectionState_Disconnected;
        // Fixed reference to the root ServiceInstance object, which retrieveServiceContent needs
        // before any login.
        _svcRef = new ManagedObjectReference();
        _svcRef.setType("ServiceInstance");
        _svcRef.set_value("ServiceInstance");
    }
    
    //This is to make the connection to the ESX back end server.
    public int makeConnection(String UrlString, String UserName, String Password, boolean ignoreCert) throws Exception
    {
        int return_code = 0;
        
        // A null URL, user or password throws. On success the return value is always 0.
        if((UrlString != null) && (UserName != null) && (Password != null))
        {
            // Reconnecting on the same object first tears down the previous session.
            if(_vim_Service != null)
            {
                disconnect();
                log.debug("Vim_Service already running ... restarting Vim_Service\n");
            }
            
            if(ignoreCert == true)
            {
                ignoreCertificates();
            }
            else
            {
                //Axis keeps the first https factory it makes, so it is named here too, checking certificates
                System.setProperty("org.apache.axis.components.net.SecureSocketFactory", "com.ca.arcflash.ha.vmwaremanager.FakeTrustSocketFactoryEx");
                FakeTrustSocketFactoryEx.trustAll = false;
            }

            if((_vim_Service = new VimServiceLocator()) != null)
            {
                // Keeps the HTTP session cookie between calls, so the login below applies to every
                // later request on this port.
                _vim_Service.setMaintainSession(true);
                
                _service = _vim_Service.getVimPort(new URL(UrlString));
                log.debug("Get Vim port successfull");

                // The ServiceContent gives the session manager used for login, locale and logout.
                _serviceContent = _service.retrieveServiceContent(_svcRef);
                log.debug("retrieveServiceContent successfull");

                if(_serviceContent.getSessionManager() != null)
                {
                    _service.login(_serviceContent.getSessionManager(), UserName, Password, null);
                    // The state becomes connected only after login returns, so a failed login
                    // leaves disconnect with nothing to log out.
                    _conState = ConnectionState_Connected;
                    //set the locale
                    String locale =  System.getProperty("user.language");
                    String country = System.getProperty("user.country");
                    // With language en and country US, the locale sent is en_US. If either
                    // property is missing, no locale is set.
                    if(locale != null && country != null)
                    {
                    	_service.setLocale(_serviceContent.getSessionManager(), locale + "_" + country);
                    }
                }
                else
                {
                    throw new Exception("Failed to establish service connection session manager\n");
                }
            }
            else
            {
                throw new Exception ("Failed to create the VimServiceLocator object\n");
            }
        }
        else
        {
            throw new Exception("Invalid parameter to Make Connection method\n");
        }
            
        return return_code;
    }

    public void ignoreCertificates() 
    {
      //This enables web service client to communicate with the server if the certificates are invalid
    	System.setProperty("org.apache.axis.components.net.SecureSocketFactory", "com.ca.arcflash.ha.vmwaremanager.FakeTrustSocketFactoryEx"); 
    	FakeTrustSocketFactoryEx.trustAll = true;
    }
    
    //This is to close the connection to the ESX back end server.
    public void disconnect() throws Exception 
    {
        // Does nothing when no port exists. _vim_Service is left as it is, so a later
        // makeConnection still calls disconnect, which then does nothing.
        if(_service != null)
        {
            if(_conState == ConnectionState_Connected)
            {
                _service.logout(_serviceContent.getSessionManager());
            }
            _service = null;
            _serviceContent = null;
            _conState = ConnectionState_Disconnected;
        }
    }

    public VimPortType getServiceInstance() 
    {
    	// Null until makeConnection succeeds and again after disconnect.
    	return this._service;
    }
   
}
