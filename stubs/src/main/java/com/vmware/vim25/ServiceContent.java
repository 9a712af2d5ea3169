/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * Keeps only seven of the many references the vim25 ServiceContent carries, so any other manager
 * reference has no getter in this stub.
 */
public class ServiceContent implements java.io.Serializable {
    private ManagedObjectReference rootFolder;
    private ManagedObjectReference propertyCollector;
    private ManagedObjectReference sessionManager;
    private ManagedObjectReference eventManager;
    private ManagedObjectReference fileManager;
    private ManagedObjectReference licenseManager;
    private AboutInfo about;

    public ManagedObjectReference getRootFolder() {
        return rootFolder;
    }

    public void setRootFolder(ManagedObjectReference rootFolder) {
        this.rootFolder = rootFolder;
    }

    public ManagedObjectReference getPropertyCollector() {
        return propertyCollector;
    }

    public void setPropertyCollector(ManagedObjectReference propertyCollector) {
        this.propertyCollector = propertyCollector;
    }

    public ManagedObjectReference getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager(ManagedObjectReference sessionManager) {
        this.sessionManager = sessionManager;
    }

    public ManagedObjectReference getEventManager() {
        return eventManager;
    }

    public void setEventManager(ManagedObjectReference eventManager) {
        this.eventManager = eventManager;
    }

    public ManagedObjectReference getFileManager() {
        return fileManager;
    }

    public void setFileManager(ManagedObjectReference fileManager) {
        this.fileManager = fileManager;
    }

    public ManagedObjectReference getLicenseManager() {
        return licenseManager;
    }

    public void setLicenseManager(ManagedObjectReference licenseManager) {
        this.licenseManager = licenseManager;
    }

    public AboutInfo getAbout() {
        return about;
    }

    public void setAbout(AboutInfo about) {
        this.about = about;
    }
}
