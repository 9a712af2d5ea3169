/*
 * Watches a vSphere server for virtual machine events and passes the instance UUIDs of VMs that
 * were suspended, powered off or powered on to static queues of
 * CAVMwareVirtualInfrastructureManager. VMEventsMonitorInit must run first, copying the service
 * stub, event manager and property collector from a VMwarePropertyManager. monitorVMHB then
 * creates an event history collector, puts a property filter on it and loops on waitForUpdates,
 * passing each update through handleUpdate, handleObjectUpdate and handleChanges.
 * terminateMonitoring clears the volatile shouldRun flag shared with that loop and cancels the
 * pending wait, after which monitorVMHB destroys the filter and the collector.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.EventFilterSpec;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.ObjectUpdate;
import com.vmware.vim25.PropertyChange;
import com.vmware.vim25.PropertyChangeOp;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertyFilterUpdate;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RequestCanceled;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.UpdateSet;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VmEvent;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;

public class VMEventsMonitor {
	private VimPortType _service;
	private ManagedObjectReference _propCol;

	private VMwarePropertyManager vmPropManager = null;
	private ManagedObjectReference _eventManager;

	private ManagedObjectReference _eventHistoryCollector;
	private ManagedObjectReference propFilter;
	/**
	 * Set at construction, so a terminateMonitoring that comes before the loop starts still ends it.
	 */
	private volatile Boolean shouldRun = true;
	private static Logger log = Logger.getLogger(VMEventsMonitor.class);

	/**
	 * Must run before monitorVMHB, because every field used there is read from the manager here.
	 * The manager's _service field is read directly, not through a getter.
	 */
	void VMEventsMonitorInit(VMwarePropertyManager vmPropMgr)
	{
		vmPropManager = vmPropMgr;
		this._eventManager =
	            this.vmPropManager.getEventManager();
		this._propCol =
	            this.vmPropManager.getPropertyCollector();
		this._service =
	    		this.vmPropManager._service;
	}

    private void createEventHistoryCollector() throws Exception {
        //this event fitler spec will ensure we get all events henceforth.
        this._eventHistoryCollector = this._service.createCollectorForEvents(this._eventManager, new EventFilterSpec());
    }

    /**
     * Reads the type of _eventHistoryCollector, so createEventHistoryCollector must run first or
     * this throws NullPointerException. Only the latestPage property is watched, and the empty
     * select set means no traversal, so updates come from that one collector only.
     */
    private PropertyFilterSpec createEventFilterSpec() {
    	// Property Spec for retrieving from EventCollector Collector
        PropertySpec propSpec = new PropertySpec();
        propSpec.setAll(new Boolean(false));
        propSpec.setPathSet(new String[]{"latestPage"});
        propSpec.setType(this._eventHistoryCollector.getType());
        PropertySpec[] propSpecAry = {propSpec};
        
        // EventHistory Collector, object spec to retrieve updates from.
        ObjectSpec objSpec = new ObjectSpec();
        objSpec.setObj(_eventHistoryCollector);
        objSpec.setSkip(new Boolean(false));
        objSpec.setSelectSet(new SelectionSpec[0]);
        ObjectSpec[] objSpecAry = {objSpec};
        
        
        // Property Filter Spec. 
        PropertyFilterSpec spec = new PropertyFilterSpec();
        spec.setPropSet(propSpecAry);
        spec.setObjectSet(objSpecAry);
        return spec;
    }

    void handleUpdate(UpdateSet update) {
        // Keeps only object updates whose managed object type is exactly "EventHistoryCollector"
        // and drops the rest, so an update without such objects does nothing. The caller checks
        // getFilterSet for null first, because a null array would throw here.
        ArrayList vmUpdates = new ArrayList();
        PropertyFilterUpdate[] pfus = update.getFilterSet();
        for (int pfui = 0; pfui < pfus.length; pfui++) {
            ObjectUpdate[] ous = pfus[pfui].getObjectSet();
            for (int oui = 0; oui < ous.length; oui++) {
                // Get only the event history collector updates
                if (ous[oui].getObj().getType().equals("EventHistoryCollector")) {
                    vmUpdates.add(ous[oui]);
                }
            }
        }
        if (vmUpdates.size() > 0) {
            Iterator vmi = vmUpdates.iterator();
            while (vmi.hasNext()) {
                handleObjectUpdate((ObjectUpdate)vmi.next());
            }
        } else {
            return;
        }
    }

    void handleObjectUpdate(ObjectUpdate oUpdate) {
        this.handleChanges(oUpdate.getChangeSet());
    }
    
    void handleChanges(PropertyChange[] changes) {
        // A change is skipped if its value is null, its op is "remove" in any letter case, or its
        // value is not a VmEvent. Events seen after shouldRun turns false are not queued.
        for (int pci = 0; pci < changes.length; pci++) {
            Object value = changes[pci].getVal();
            PropertyChangeOp op = changes[pci].getOp();
            if (value != null) {
                if (!op.getValue().equalsIgnoreCase("remove")) {
                    VmEvent anEvent;
                    if((value instanceof VmEvent) && shouldRun)
                    {
                    	anEvent  = (VmEvent)value;
                    	// Event kinds are matched by exact class name. Suspended and powered-off
                    	// events put the VM's config.instanceUuid on pOffqueue, powered-on events
                    	// put it on pOnqueue, and every other VmEvent is ignored.
                    	if(anEvent.getClass().getName().contentEquals("com.vmware.vim25.VmSuspendedEvent"))
                    	{
                    		// getProp is called separately for each log line and for the queued
                    		// value, so each matching event makes three property reads.
                    		log.error("The target VM "+vmPropManager.getProp(anEvent.getVm().getVm(), "name")+" has been Suspended. Signal a failover");
							log.error("The target VM "+vmPropManager.getProp(anEvent.getVm().getVm(), "config.instanceUuid")+" has been Suspended. Signal a failover");							
							// If put is interrupted, the exception is swallowed, this UUID is not
							// queued and the remaining changes are still processed.
							try {
								CAVMwareVirtualInfrastructureManager.pOffqueue.put(vmPropManager.getProp(anEvent.getVm().getVm(), "config.instanceUuid"));
							} catch (InterruptedException e) {
							}
                    	}
                    	else
                    	{
                    		if(anEvent.getClass().getName().contentEquals("com.vmware.vim25.VmPoweredOffEvent"))
                    		{
								log.error("The target VM "+vmPropManager.getProp(anEvent.getVm().getVm(), "name")+" has been powered off. Signal a failover");								
								log.error("The target VM "+vmPropManager.getProp(anEvent.getVm().getVm(), "config.instanceUuid")+" has been powered off. Signal a failover");								
    							try {
									CAVMwareVirtualInfrastructureManager.pOffqueue.put(vmPropManager.getProp(anEvent.getVm().getVm(), "config.instanceUuid"));

								} catch (InterruptedException e) {
								}
                    		}
                    		else
                    		{
                    			if (anEvent.getClass().getName().contentEquals("com.vmware.vim25.VmPoweredOnEvent"))
                    			{
									log.error("The target VM "+vmPropManager.getProp(anEvent.getVm().getVm(), "name")+" has been powered On. ");								
									log.error("The target VM "+vmPropManager.getProp(anEvent.getVm().getVm(), "config.instanceUuid")+" has been powered on.");								
	                            	try {
										CAVMwareVirtualInfrastructureManager.pOnqueue.put(vmPropManager.getProp(anEvent.getVm().getVm(), "config.instanceUuid"));

									} catch (InterruptedException e) {
									}
                    			}
                    		}
                    	}
                    }
                }
            }
        }
    }

    void terminateMonitoring() {
        // The flag is cleared before the cancel, so whatever the cancelled wait returns or throws,
        // the do-while condition in monitorVMHB then fails. If the cancel throws, the flag still
        // stays false, and the loop stops after its current wait returns.
        this.shouldRun = false;
        try {
            // Cancel interaction used to wait-for-updates
            this._service.cancelWaitForUpdates(this._propCol);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Exception occured while cancelling updates");
        }
        
    }

	
    public void monitorVMHB()
    {
        try{
        	// Create the Event Collector
            createEventHistoryCollector();

            // Create the event filter specification
            PropertyFilterSpec eventFilterSpec =
                createEventFilterSpec();
            
            // Add the filter
            this.propFilter =
                this._service.createFilter(this._propCol,
                                           eventFilterSpec, true);
            String version = "";

            try{
                // Start with an empty string, version string will be
                // update during property collection.
                do {
                	try{
	                    // Blocks until a change after the given version, a cancel or a fault such
	                    // as a socket timeout.
	                    UpdateSet update = this._service.waitForUpdates(this._propCol, version);
	                    // A null update or one without a filter set leaves version unchanged, and
	                    // the loop waits again.
	                    if (update != null && update.getFilterSet() != null) {
	                        // advanced first, so an update whose handling fails is not reported again
	                        version = update.getVersion();
	                        this.handleUpdate(update);
	                    }
                	}
                	catch (Exception e) {
                		// socket timeouts are ignored and waiting continues
                		if (e instanceof AxisFault) {
							AxisFault fault = (AxisFault) e;
							String faultString = fault.getFaultString();
							// Only an AxisFault whose fault string lacks SocketTimeoutException
							// ends the loop. Timeouts are swallowed and every exception that is
							// not an AxisFault is logged, and waiting resumes.
							if (faultString.indexOf("java.net.SocketTimeoutException") == -1) {
								throw e;
							}                			
                		}
                		else {
                			log.error("Caught Exception :  Name : " + e.getClass().getName() + " Message : " + e.getMessage());
                		}
                	}
                } while (this.shouldRun);
            } catch (Exception e) {
                // A RequestCanceled that reaches here is logged as a user cancel, and any other
                // exception is logged by class and message. In both cases control falls through to
                // the cleanup below.
                if (e instanceof RequestCanceled) {
                    log.error("Monitoring cancelled by user");
                } else {
                    log.error("Caught Exception :  Name : " +
                               e.getClass().getName() +
                               " Message : " + e.getMessage() +
                               " Trace : ");
                }
            }

            // Cancel the property collector
            this._service.cancelWaitForUpdates(this._propCol);
            // If the cancel above throws, the filter and the collector are not destroyed and the
            // outer catch only logs.
            log.debug("Exiting the program performing required cleaning");            
            // Destroy the filters and the event collector
            this._service.destroyPropertyFilter(propFilter);
            this._service.destroyCollector(this._eventHistoryCollector);
        }
        catch (Exception e) {
            // Failures while creating the collector or the filter also land here, before any
            // waiting starts, so monitorVMHB returns without watching for events.
            log.error("Caught Exception :  Name : " +
                    e.getClass().getName() +
                    " Message : " + e.getMessage() +
                    " Trace : ");
        }        
    }
}
