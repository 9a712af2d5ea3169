/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

import java.rmi.RemoteException;

/** The vim25 operations this project calls; the first argument is the managed object the call is made on. */
public interface VimPortType {
    /**
     * Only the calls this project makes are declared here, and each throws just RemoteException,
     * where the vim25 library's generated methods also list their vim25 faults; those faults
     * extend AxisFault, which is a RemoteException, so code that catches them still compiles.
     */
    ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RemoteException;

    void login(ManagedObjectReference _this, String userName, String password, String locale) throws RemoteException;

    void logout(ManagedObjectReference _this) throws RemoteException;

    void setLocale(ManagedObjectReference _this, String locale) throws RemoteException;

    ObjectContent[] retrieveProperties(ManagedObjectReference _this, PropertyFilterSpec[] specSet) throws RemoteException;

    ManagedObjectReference createFilter(ManagedObjectReference _this, PropertyFilterSpec spec, boolean partialUpdates) throws RemoteException;

    void destroyPropertyFilter(ManagedObjectReference _this) throws RemoteException;

    UpdateSet waitForUpdates(ManagedObjectReference _this, String version) throws RemoteException;

    void cancelWaitForUpdates(ManagedObjectReference _this) throws RemoteException;

    ConfigTarget queryConfigTarget(ManagedObjectReference _this, ManagedObjectReference host) throws RemoteException;

    VirtualMachineConfigOption queryConfigOption(ManagedObjectReference _this, String key, ManagedObjectReference host) throws RemoteException;

    ManagedObjectReference createVM_Task(ManagedObjectReference _this, VirtualMachineConfigSpec config, ManagedObjectReference pool, ManagedObjectReference host) throws RemoteException;

    ManagedObjectReference createChildVM_Task(ManagedObjectReference _this, VirtualMachineConfigSpec config, ManagedObjectReference host) throws RemoteException;

    ManagedObjectReference reconfigVM_Task(ManagedObjectReference _this, VirtualMachineConfigSpec spec) throws RemoteException;

    ManagedObjectReference rename_Task(ManagedObjectReference _this, String newName) throws RemoteException;

    ManagedObjectReference destroy_Task(ManagedObjectReference _this) throws RemoteException;

    ManagedObjectReference powerOnVM_Task(ManagedObjectReference _this, ManagedObjectReference host) throws RemoteException;

    ManagedObjectReference powerOffVM_Task(ManagedObjectReference _this) throws RemoteException;

    ManagedObjectReference resetVM_Task(ManagedObjectReference _this) throws RemoteException;

    ManagedObjectReference suspendVM_Task(ManagedObjectReference _this) throws RemoteException;

    void rebootGuest(ManagedObjectReference _this) throws RemoteException;

    void shutdownGuest(ManagedObjectReference _this) throws RemoteException;

    void standbyGuest(ManagedObjectReference _this) throws RemoteException;

    void mountToolsInstaller(ManagedObjectReference _this) throws RemoteException;

    ManagedObjectReference createSnapshot_Task(ManagedObjectReference _this, String name, String description, boolean memory, boolean quiesce) throws RemoteException;

    ManagedObjectReference revertToSnapshot_Task(ManagedObjectReference _this, ManagedObjectReference host, Boolean suppressPowerOn) throws RemoteException;

    ManagedObjectReference revertToCurrentSnapshot_Task(ManagedObjectReference _this, ManagedObjectReference host, Boolean suppressPowerOn) throws RemoteException;

    ManagedObjectReference removeSnapshot_Task(ManagedObjectReference _this, boolean removeChildren) throws RemoteException;

    ManagedObjectReference removeAllSnapshots_Task(ManagedObjectReference _this) throws RemoteException;

    DiskChangeInfo queryChangedDiskAreas(ManagedObjectReference _this, ManagedObjectReference snapshot, int deviceKey, long startOffset, String changeId) throws RemoteException;

    ManagedObjectReference searchDatastore_Task(ManagedObjectReference _this, String datastorePath, HostDatastoreBrowserSearchSpec searchSpec) throws RemoteException;

    ManagedObjectReference deleteDatastoreFile_Task(ManagedObjectReference _this, String name, ManagedObjectReference datacenter) throws RemoteException;

    void logUserEvent(ManagedObjectReference _this, ManagedObjectReference entity, String msg) throws RemoteException;

    ManagedObjectReference createCollectorForEvents(ManagedObjectReference _this, EventFilterSpec filter) throws RemoteException;

    void destroyCollector(ManagedObjectReference _this) throws RemoteException;

    LicenseAssignmentManagerLicenseAssignment[] queryAssignedLicenses(ManagedObjectReference _this, String entityId) throws RemoteException;
}
