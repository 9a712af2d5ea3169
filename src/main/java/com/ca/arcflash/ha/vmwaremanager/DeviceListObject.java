/*
 * Works out the product's install path once, when the class loads. A static block sets default
 * paths, replaces D2DInstallPath with the registry value "Path" if it is non-empty, and then
 * copies that result into D2DHAInstallPath. Any exception from RegUtils is ignored, so the
 * defaults remain.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class DeviceListObject 
{

    private static final String D2DInstallPathKey = 
    	"SOFTWARE\\CA\\ARCserve Unified Data Protection\\Engine\\InstallPath";
    
	private static final String D2DREGISTRY_ROOT = 
			"SOFTWARE\\CA\\ARCserve Unified Data Protection\\Engine";
	

    public static String	D2DHAInstallPath;
    public static String D2DInstallPath;


    static 
    {
        D2DHAInstallPath = "..\\..\\";
        D2DInstallPath = "C:\\Program Files\\CA\\ARCserve Unified Data Protection\\Engine\\";
    	getAllRegistryItems_();
    	D2DHAInstallPath  = D2DInstallPath;
    	
    }	
		

    private static void getAllRegistryItems_()
    {
        String InstallPath = "";
        
        RegUtils utilsObj = new RegUtils();
        
        int  hKeyNode = 0;
    	try
    	{
    	       	
			    hKeyNode = utilsObj.openKey(D2DInstallPathKey);
			    InstallPath = utilsObj.getValue(hKeyNode, "Path");
			    utilsObj.closeKey(hKeyNode); 

				 // A trailing backslash is added if missing, so callers can append file names
				 // directly.
				 if(InstallPath != null && InstallPath.length() != 0)
				 {
					 int len = InstallPath.length();
					 if (InstallPath.charAt(len - 1) != '\\') 
					 {
						 InstallPath = InstallPath + "\\";
					 }
					D2DInstallPath = InstallPath;

				 }
				 
    	}
    	catch(Exception e)
    	{
    	}

    }
	
	
}
