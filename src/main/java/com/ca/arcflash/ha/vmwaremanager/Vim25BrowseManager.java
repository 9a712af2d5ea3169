/*
 * Reads a vSphere inventory through the VIM 25 API for browsing: datacenters and their hosts,
 * datastores and their sizes, networks, resource pools, virtual machines and their network
 * adapters, host DNS and maintenance state. It can also delete the per-disk change-tracking files
 * of a VM. Every server call goes through the VMwarePropertyManager handed to init, which must be
 * set before any other method runs. Most methods that take an ESXNode repeat one path: find the
 * Datacenter whose managed-object id equals the node's data center, take its host folder, find the
 * HostSystem by the node's ESX name, then read properties of that host or of its compute resource.
 * getESXNodeList builds ESXNode values holding exactly that datacenter id, so the nodes it returns
 * can be passed back unchanged. Failures are mostly logged and reported as null, 0, false or an
 * empty array, but an absent datacenter list throws in the node-based lookups.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.vmware.vim25.ConfigTarget;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.FileInfo;
import com.vmware.vim25.FileQueryFlags;
import com.vmware.vim25.HostConfigManager;
import com.vmware.vim25.HostDatastoreBrowserSearchResults;
import com.vmware.vim25.HostDatastoreBrowserSearchSpec;
import com.vmware.vim25.HostDnsConfig;
import com.vmware.vim25.HostListSummary;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NetworkSummary;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualE1000;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConnectionState;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.VirtualMachineNetworkInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineUsageOnDatastore;
import com.vmware.vim25.VirtualPCNet32;
import com.vmware.vim25.VirtualVmxnet2;
import com.vmware.vim25.VirtualVmxnet3;
import com.vmware.vim25.VmfsDatastoreInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Browse manager built on the vim25 stubs; instances come from getVim25BrowseMgrObj or from the
 * default constructor followed by init. Apart from the property manager, the only instance state
 * is the pair of path strings that totalVMSize overwrites.
 */
public class Vim25BrowseManager implements VMwareBrowseManager
{
    /**
     * Source of every inventory lookup, property read, task wait and service call. It stays null
     * until init runs, so calling any other method first ends in a NullPointerException at the
     * first use.
     */
    private VMwarePropertyManager vmPropManager = null ;
    
    private static String dcName =null;
    /**
     * vmdataStore and vmFolder are scratch values that each totalVMSize call overwrites. They are
     * instance fields, so concurrent totalVMSize calls on one object write the same two fields.
     */
    private String vmdataStore = null;
    private String vmFolder= null;
    /**
     * Static logger shared by all instances, registered under FileManager's category, so these
     * messages appear under that class name.
     */
    private static Logger log = Logger.getLogger(FileManager.class); 
    
   
    /**
     * Returns null for a null property manager instead of building an object that would fail on
     * its first call. Otherwise it creates the instance and runs init before returning it.
     */
    public static Vim25BrowseManager getVim25BrowseMgrObj(VMwarePropertyManager vmPropManager)
    {
        if (vmPropManager == null)
            return null ;
        
        Vim25BrowseManager vim25BrowseMgr = new Vim25BrowseManager() ;
        vim25BrowseMgr.init(vmPropManager) ;
        return vim25BrowseMgr ;
    }
    
    /**
     * Replaces the property manager; every later call uses the new one. Objects built with the
     * default constructor need this call before anything else.
     */
    public void init(VMwarePropertyManager vmPropMgr)
    {
        this.vmPropManager = vmPropMgr ;
    }
    /**
     * query all the ESXNode objects.
     * 
     * @return ArrayList<ESXNode>
     * @throws Exception
     */
    @Override
    public ArrayList<ESXNode> getESXNodeList() throws Exception 
    {
        // Collects ESXNode values for every host in every datacenter. Stays null when there are no
        // datacenters, so callers get null rather than an empty list in that case; the list that
        // exists may still be empty when no datacenter has hosts.
        ArrayList<ESXNode> result= null;
        
        ManagedObjectReference rootFolder =  vmPropManager.getRootFolder(); 
        // Datacenter references are gathered below the root folder, and each one is expanded
        // separately by getESXNodeListPerDC.
        ArrayList<ManagedObjectReference>dcmors= vmPropManager.getDecendentMoRefs(rootFolder, "Datacenter");
        if(dcmors == null)
        {
            log.error("DC more is null");
            return null;
        }
        // The list is only allocated when at least one datacenter exists, which is what keeps the
        // no-datacenter result null.
        if(dcmors.size() > 0)
        {
            result = new ArrayList<ESXNode>();
        }
        for(int dcIndex=0; dcIndex < dcmors.size(); dcIndex++) 
        {
            ArrayList<ESXNode> esxNode = null;
            // Results are appended in datacenter order, and a datacenter without hosts returns
            // null and is skipped. Cluster de-duplication happens per call, so hosts of clusters
            // with the same name in two datacenters are each marked separately.
            esxNode = getESXNodeListPerDC(dcmors.get(dcIndex));
            if(esxNode != null)
            {
                result.addAll(esxNode);
            }
        } 
        return result;
    }
    
    /**
     * Resolves the node to a HostSystem reference and hands it to the overload that takes that
     * reference. A node with no data center or ESX name, or a datacenter id that is not found,
     * gives null; an absent datacenter list throws.
     */
    @Override
    public ArrayList<String> getESXHostDataStoreList(ESXNode host) throws Exception {
        if(host == null)
        {
            log.error("esxNode is null");
            return null ;
        }
        if (host.getDataCenter() == null || host.getEsxName() == null)
        {
            log.error("data center or esxhost is null");
            return null ;
        }
        else
        {
            String dcName = host.getDataCenter() ;
            ManagedObjectReference dcmor = null;
            // Datacenters are matched by managed-object id from get_value, not by display name,
            // and that id is what getESXNodeListPerDC stores in the node's data center field.
            // Passing a display name here finds nothing and returns null.
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("Datacenter " + dcName + " not found.");
                return null ;
            }
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            // The host is looked up by ESX name inside the datacenter's host folder. The reference
            // is passed on as is, and the overload returns null for a null reference.
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            return getESXHostDataStoreList(hostmor)  ;
        }
        
    }
    /**
     * Follows the same datacenter and host lookup as getESXHostDataStoreList and ends in the
     * product version string from the host summary. A host reference that does not resolve gives
     * null through the overload's null check.
     */
    public String getESXHostVersion(ESXNode host) throws Exception {
        if(host == null)
        {
            log.error("esxNode is null");
            return null ;
        }
        
        if (host.getDataCenter() == null || host.getEsxName() == null)
        {
            log.error("data center or esxhost is null");
            return null ;
        }
        else
        {
            String dcName = host.getDataCenter() ;
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("Datacenter " + dcName + " not found.");
                return null ;
            }
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            return getESXHostVersion(hostmor)  ;
        }
        
    }
    /**
     * Follows the same resolution path but reports every non-result as 0: a bad node, an unknown
     * datacenter, a datastore name not on the host, or a datastore that is not VMFS.
     */
    @Override
    public int getDataStoreBlockSize(ESXNode host, String dataStoreName) throws Exception 
    {
        if(host == null)
        {
            log.error("esxNode is null");
            return 0 ;
        }
        if (host.getDataCenter() == null || host.getEsxName() == null)
        {
            log.error("data center or esxhost is null");
            return 0 ;
        }
        else
        {
            String dcName = host.getDataCenter() ;
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("Datacenter " + dcName + " not found.");
                return 0 ;
            }
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            return getDataStoreBSize(hostmor, dataStoreName) ;
        }
    }

    /**
     * Counterpart of getDataStoreBlockSize that returns the VMFS major version instead of the
     * block size, with 0 in the same failure cases.
     */
    public int getDataStoreVMFSVersion(ESXNode host, String dataStoreName) throws Exception 
    {
        if(host == null)
        {
            log.error("esxNode is null");
            return 0 ;
        }
        if (host.getDataCenter() == null || host.getEsxName() == null)
        {
            log.error("data center or esxhost is null");
            return 0 ;
        }
        else
        {
            String dcName = host.getDataCenter() ;
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("Datacenter " + dcName + " not found.");
                return 0 ;
            }
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            return getDataStoreVMFS(hostmor, dataStoreName) ;
        }
    }
    
    /**
     * Lists the display names of the host's datastores that report themselves accessible. Returns
     * null when the reference is null or the host has no datastores, and an empty list when every
     * datastore is inaccessible.
     */
    public ArrayList<String> getESXHostDataStoreList(ManagedObjectReference hostMor)throws Exception
    {
        if(hostMor == null)   
        {
            return null;
        }
        ArrayList<String> result = null;
        // The datastore property of a HostSystem is an array of datastore references; each element
        // costs further property reads below.
        ManagedObjectReference[] datastores = (ManagedObjectReference[])vmPropManager.getDynamicProperty(hostMor, "datastore");
        if(datastores == null || datastores.length == 0)
            return result;
        else
            result = new ArrayList<String>();
        for(int i =0; i < datastores.length; i++)
        {
            // Each datastore costs two reads, summary and then name. Inaccessible datastores are
            // dropped before their name is fetched, and a null name is also left out.
            DatastoreSummary summary = (DatastoreSummary) vmPropManager.getDynamicProperty(datastores[i], "summary");
            if (!summary.isAccessible())
                continue;
            String dsName = (String) vmPropManager.getDynamicProperty(datastores[i], "name");
            if(dsName != null)
            {
                result.add(dsName);
            } 
        } 
        return result;
    }
    
    /**
     * Reads the host's summary and returns config.product.version from it. Each step is
     * dereferenced directly, so the summary, its config and its product must all be present.
     */
    public String getESXHostVersion(ManagedObjectReference hostMor)throws Exception
    {
        if(hostMor == null)   
        {
            return null;
        }
        HostListSummary Summary =   (HostListSummary)vmPropManager.getDynamicProperty(hostMor, "summary");
        return Summary.getConfig().getProduct().getVersion();
    }
    
    /**
     * Follows host, configManager, networkSystem and dnsConfig in turn and returns null at the
     * first link that is missing. Only the host name and domain name are copied into the new
     * ESXDNSConfig.
     */
    public ESXDNSConfig getESXDnsConfig(ManagedObjectReference hostMor)throws  Exception
    {
        ESXDNSConfig config = new ESXDNSConfig();
        if(hostMor == null)
            return null;
        // configManager is a data object of references to the host's manager objects; only its
        // network system is used here.
        HostConfigManager configManager =(HostConfigManager) vmPropManager.getDynamicProperty(hostMor, "configManager");
        if(configManager == null)
        {
            log.error("configManager is null"); 
            return null;
        }
        ManagedObjectReference networkSystem = configManager.getNetworkSystem();
        if(networkSystem == null)
        {
            log.error("networkSystem is null"); 
            return null;
        }
        HostDnsConfig dnsConfig  = (HostDnsConfig) vmPropManager.getDynamicProperty(networkSystem, "dnsConfig");
        if(dnsConfig == null)
        {
            log.error("dnsConfig is null"); 
            return null;
        }
        config.setHostName(dnsConfig.getHostName());
        config.setDomainName(dnsConfig.getDomainName());
        return config;
    }

    
    /**
     * Scans the host's datastores for the first one whose name matches exactly (contentEquals,
     * case-sensitive) and stops there, even if a later datastore has the same name. The block size
     * comes from the VMFS info; an NFS datastore, for example, gives 0.
     */
    public int getDataStoreBSize(ManagedObjectReference hostMor, String datastoreName) throws Exception
    {
        int blockSize = 0 ;
        if(hostMor == null)   
        {
            return 0 ;
        }
        ManagedObjectReference[] datastores = (ManagedObjectReference[])vmPropManager.getDynamicProperty(hostMor, "datastore");
        if(datastores == null || datastores.length == 0)
            return blockSize ;
        for(int i =0; i < datastores.length; i++)
        {
            String dsName = (String) vmPropManager.getDynamicProperty(datastores[i], "name");
            // The null test comes first because contentEquals is called on the server value. A
            // null datastoreName argument makes contentEquals throw once a name is present.
            if(dsName != null && dsName.contentEquals(datastoreName))
            {
                DatastoreSummary dsSummary =   (DatastoreSummary)vmPropManager.getDynamicProperty(datastores[i], "summary");
                // The type is compared ignoring case, so VMFS and vmfs both pass; only then is the
                // info property read.
                if(dsSummary.getType().equalsIgnoreCase("VMFS"))
                {
                    // The cast to VmfsDatastoreInfo is reached only after the type check, because
                    // other datastore kinds return other info classes.
                    VmfsDatastoreInfo dsInfo = (VmfsDatastoreInfo)vmPropManager.getDynamicProperty(datastores[i], "info");
                    if(dsInfo != null)
                    {
                        // Block size in megabytes, taken from the VMFS volume record inside the
                        // datastore info.
                        blockSize = dsInfo.getVmfs().getBlockSizeMb() ;
                    }
                }
                else
                {
                    blockSize = 0;
                }
                break ;
            }
        }
       return blockSize ;
    }

    /**
     * Performs the same search as getDataStoreBSize but returns the matched datastore's VMFS major
     * version, for example 5 for a VMFS-5 volume. It gives 0 when no datastore has the name or the
     * datastore is not VMFS.
     */
    public int getDataStoreVMFS(ManagedObjectReference hostMor, String datastoreName) throws Exception
    {
        int vmfsVersion= 0 ;
        if(hostMor == null)   
        {
            return 0 ;
        }
        ManagedObjectReference[] datastores = (ManagedObjectReference[])vmPropManager.getDynamicProperty(hostMor, "datastore");
        if(datastores == null || datastores.length == 0)
            return vmfsVersion ;
        for(int i =0; i < datastores.length; i++)
        {
            String dsName = (String) vmPropManager.getDynamicProperty(datastores[i], "name");
            if(dsName != null && dsName.contentEquals(datastoreName))
            {
                DatastoreSummary dsSummary =   (DatastoreSummary)vmPropManager.getDynamicProperty(datastores[i], "summary");
                if(dsSummary.getType().equalsIgnoreCase("VMFS"))
                {
                    VmfsDatastoreInfo dsInfo = (VmfsDatastoreInfo)vmPropManager.getDynamicProperty(datastores[i], "info");
                    if(dsInfo != null)
                    {
                        // Only the major part of the VMFS version is returned; the info object's
                        // version string is not read.
                        vmfsVersion = dsInfo.getVmfs().getMajorVersion() ;
                    }
                }
                else
                {
                    vmfsVersion = 0;
                }
                break ;
            }
        }
       return vmfsVersion ;
    }

    
    /**
     * Builds one CAVirtualNICCard for each network adapter of the named VM in two passes over the
     * device list. The first pass counts qualifying devices to size the array; the second fills
     * the array in device order. Only E1000, PCNet32, Vmxnet2 and Vmxnet3 devices with a backing
     * qualify.
     */
    public CAVirtualNICCard [] getNicObjects(String vmName) throws Exception
    {
        CAVirtualNICCard [] nics;
        VirtualEthernetCardNetworkBackingInfo virtualethBckInfo ;
        // The VM is found by display name across the whole inventory with a null root, and its
        // full config is then read in one property call.
        ManagedObjectReference _virtualMachine = vmPropManager.getDecendentMoRef(null,"VirtualMachine",vmName);
        VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) vmPropManager.getDynamicProperty(_virtualMachine, "config");
        int nicCount = 0;
        VirtualDevice[] devices;
        devices = vmConfigInfo.getHardware().getDevice();
        for(int i=0;i < vmConfigInfo.getHardware().getDevice().length;i++)
        {
            // This condition has to stay in step with the four branches below. A device counted
            // here but not filled leaves a null slot, and a device filled but not counted overruns
            // the array. Example: devices disk, E1000 with backing and Vmxnet3 without backing
            // give a count of 1.
            if((devices[i].getBacking()!=null && devices[i] instanceof VirtualE1000) || ((devices[i].getBacking() != null && devices[i] instanceof VirtualPCNet32))||(devices[i].getBacking()!=null && devices[i] instanceof VirtualVmxnet2)||(devices[i].getBacking() != null && devices[i] instanceof VirtualVmxnet3))
                nicCount++;
        }

        // nicIndex advances only when a branch fills a slot, so it ends equal to nicCount when
        // both passes agree.
        nics= new CAVirtualNICCard[nicCount];
        int nicIndex = 0;
        
        virtualethBckInfo = new VirtualEthernetCardNetworkBackingInfo();

        for(int i=0;i < vmConfigInfo.getHardware().getDevice().length;i++)
        {
            if((devices[i].getBacking()!=null && devices[i] instanceof VirtualE1000))
            {
                nics[nicIndex] = new CAVirtualNICCard();
                // Adapter classes map to the labels E1000, Flexible, VMXNET2 and VMXNET3. The
                // label comes from the device's display info, the address type from the device and
                // the network name from the backing's device name.
                nics[nicIndex].setadapterType("E1000");
                nics[nicIndex].setLabel(devices[i].getDeviceInfo().getLabel());
                VirtualE1000  nic = new VirtualE1000();
                nic = (VirtualE1000) devices[i];
                nics[nicIndex].setAddressType(nic.getAddressType());
                // The backing is read through the network-backing class to get the name of the
                // network the adapter is attached to.
                virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) devices[i].getBacking();
                nics[nicIndex].setNetworkName(virtualethBckInfo.getDeviceName());
                nicIndex++;
            } 
            else if (((devices[i].getBacking() != null && devices[i] instanceof VirtualPCNet32)))
            {
                nics[nicIndex] = new CAVirtualNICCard();
                // PCNet32 devices are reported under the label Flexible rather than their class
                // name.
                nics[nicIndex].setadapterType("Flexible");
                nics[nicIndex].setLabel(devices[i].getDeviceInfo().getLabel());
                VirtualPCNet32 nic = new VirtualPCNet32();
                nic = (VirtualPCNet32) devices[i];
                nics[nicIndex].setAddressType(nic.getAddressType());
                virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) devices[i].getBacking();
                nics[nicIndex].setNetworkName(virtualethBckInfo.getDeviceName());
                nicIndex++;
                
            }
            else if((devices[i].getBacking() !=null && devices[i] instanceof VirtualVmxnet2))
            {
                nics[nicIndex] = new CAVirtualNICCard();
                nics[nicIndex].setadapterType("VMXNET2");
                nics[nicIndex].setLabel(devices[i].getDeviceInfo().getLabel());
                VirtualVmxnet2 nic = new VirtualVmxnet2();
                nic =(VirtualVmxnet2) devices[i];
                nics[nicIndex].setAddressType(nic.getAddressType());
                virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) devices[i].getBacking();
                nics[nicIndex].setNetworkName(virtualethBckInfo.getDeviceName());
                nicIndex++;
                
            }
            else if((devices[i].getBacking() != null && devices[i] instanceof VirtualVmxnet3))
            {
                nics[nicIndex] = new CAVirtualNICCard();
                nics[nicIndex].setadapterType("VMXNET3");
                nics[nicIndex].setLabel(devices[i].getDeviceInfo().getLabel());
                VirtualVmxnet3 nic = new VirtualVmxnet3();
                nic = (VirtualVmxnet3) devices[i];
                nics[nicIndex].setAddressType(nic.getAddressType());
                virtualethBckInfo = (VirtualEthernetCardNetworkBackingInfo) devices[i].getBacking();
                nics[nicIndex].setNetworkName(virtualethBckInfo.getDeviceName());
                nicIndex++;
            }
            
        }

        
        return nics;
    }

    /**
     * Resolves the host and its compute resource, asks for the config target of that pair and
     * returns the name of each network it lists, in that order. Bad input, an unknown datacenter,
     * a missing compute resource or a config target without a network array give null; an empty
     * network array gives an empty list.
     */
    @Override
    public ArrayList<String> getVirtualNetworkList(ESXNode host)throws Exception
    {
        if(host == null)
        {
            log.error("esxNode is null");
            return null ;
        }
        if (host.getDataCenter() == null || host.getEsxName() == null)
        {
            log.error("data center or esxhost is null");
            return null ;
        }
        else
        {
            String dcName = host.getDataCenter() ;
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("Datacenter " + dcName + " not found.");
                return null ;
            }
            
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            
            //get host compute resource mor.
            ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor)  ;
            if (crmor == null) 
            {
                log.error("No Compute Resource Found On Specified Host");
                return null ;
            }
            
            // The config target is queried for this compute resource and host together, so the
            // list reflects the networks a VM placed on that host could use.
            ConfigTarget configTarget = vmPropManager.getConfigTargetForHost(crmor, hostmor);
            ArrayList<String> networkNames = null;
            // Both branches return the same variable, so null here means the config target carried
            // no network array at all.
            if (configTarget.getNetwork() != null)
            {
                networkNames = new ArrayList<String>();
                for (int i = 0; i < configTarget.getNetwork().length; i++) 
                {
                    VirtualMachineNetworkInfo netInfo = configTarget.getNetwork(i);
                    NetworkSummary netSummary = netInfo.getNetwork();
                    networkNames.add(netSummary.getName());            
                }
                return networkNames ;
            }
            else
                return networkNames ;
        }
    }

    
    
    /**
     * Turns every HostSystem under the datacenter into an ESXNode with the host name, the
     * datacenter id and a cluster name. All but the first host of each cluster get skipNode true.
     * Returns null when the datacenter has no hosts.
     */
    public ArrayList<ESXNode> getESXNodeListPerDC(ManagedObjectReference  dcMoRef)throws Exception 
    {
        ArrayList<ESXNode> result   = null;
        // Cluster names already seen in this datacenter. It starts empty on every call, so
        // de-duplication never reaches across datacenters.
        ArrayList<String> clusterList = new ArrayList<String>() ;
        ArrayList<ManagedObjectReference> hostmors = vmPropManager.getDecendentMoRefs(dcMoRef, "HostSystem") ;
        
        if((hostmors == null) || (hostmors.size() <= 0))
            return null;
        
        result=new ArrayList<ESXNode>();
        
        for(int hostIndex =0 ; hostIndex < hostmors.size(); hostIndex++) 
        {
           // skip marks a host whose cluster was already listed; isCluster marks a host whose
           // parent is a cluster. Both start afresh for each host.
           boolean skip = false;
           boolean isCluster=false;
           String clusterName=null;
            // Get host Mor for cluster name.
            ManagedObjectReference hostMor = hostmors.get(hostIndex);
            // A host's parent is either a plain ComputeResource for a standalone host or a
            // ClusterComputeResource. Example: hosts h1 and h2 in cluster C and standalone h3 give
            // C with skip false, C with skip true, and an empty name with skip false.
            ManagedObjectReference clusterMor = (ManagedObjectReference) vmPropManager.getDynamicProperty(hostMor, "parent");
            if (clusterMor != null && clusterMor.getType() != null)
            {
                   if (clusterMor.getType().contains("ClusterComputeResource"))
                   {
                       isCluster = true;
                       clusterName = (String)vmPropManager.getDynamicProperty(clusterMor, "name");
                       
                       // Names are compared with contentEquals, so two clusters with the same
                       // display name are treated as one and only the first host across both is
                       // left unskipped.
                       if (clusterList.size() !=0)
                       {      
                           //Check if cluster already added in list.
                           for (String clustName : clusterList)
                           {
                               if (clustName.contentEquals(clusterName))
                               {
                                   skip = true;
                                   break;
                               }
                           }
                           if (!skip)
                                clusterList.add(clusterName);
                       }  
                       else
                            clusterList.add(clusterName);
                       
                   }
                 
            }
            else
            {
                log.info("Vim25BrowseManager:getESXNodeListPerDC clusterMor = null" );
            }
               
            
            if (hostMor != null)
            {
                String esxName =(String) vmPropManager.getDynamicProperty(hostMor, "name");
                // The node stores the datacenter's managed-object id, which is the key that the
                // node-based methods later match against.
                String dcName = dcMoRef.get_value();
                
                // A node is added when either the host name or the datacenter id is non-null, so a
                // host whose name read returns null can still produce a node.
                if(esxName != null || dcName != null)
                {
                    ESXNode esxNode=new ESXNode();
                    esxNode.setEsxName(esxName);
                    esxNode.setDataCenter(dcName);
                    if (isCluster)
                        esxNode.setClusterName(clusterName);
                    else
                           esxNode.setClusterName("") ;          
                    if(skip)
                           esxNode.setSkipNode(true);
                      else
                       esxNode.setSkipNode(false);
                        // Despite their indentation these two assignments are not part of the else
                        // branch; they run for every node that is added.
                        clusterName=null;
                        skip=false;
                    result.add(esxNode);
                }
            }
         
         }   
        return result;
    }
    
    /**
     * Lists the VMs in the resource pools of the host's compute resource, one VM_Info per VM from
     * getVMBasicInfo. A missing datacenter or compute resource throws, and an empty result is
     * returned as null.
     */
    @Override
    public ArrayList<VM_Info> getVMNames(ESXNode host, boolean getAll)throws Exception
    {
        ArrayList<VM_Info> result = null ;
        if(host == null)
        {
            log.error("esxNode is null");
            return null ;
        }
        String esxName = host.getEsxName() ;
        if (esxName == null)
        {
            log.error("esxhost is null");
            return null ;
        }
        String dcName = host.getDataCenter() ;
        if (dcName == null)
        {
            log.error("datacenter is null");
            return null ;
        }
        ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("createVMwareVM Failed : Datacenter " + dcName + " not found.");
                throw new Exception ("createVMwareVM Failed. Datacenter name not found");
            }
    
            
            //  get host mor.
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            // Fallback: when the named host is not found, the first HostSystem under the
            // datacenter is used, so the listing may come from a host other than the one named.
            if (hostmor == null)
                hostmor = vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
            
            //  get host compute resource mor
            ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor)  ;
            if (crmor == null) 
            {
                log.error("Virtual Machine Creation Failed: Computer Resource not found.");
                throw new Exception("Virtual Machine Creation Failed. Computer Resource is  not found");
            }
            
        // Starts from the compute resource's root resource pool; VMs are then collected pool by
        // pool from the pools that getDecendentMoRefs returns under it.
        ManagedObjectReference resourcePool = vmPropManager.getMoRefProp(crmor, "resourcePool");
        if(resourcePool != null)
        {
            ArrayList<ManagedObjectReference>resPools= vmPropManager.getDecendentMoRefs(resourcePool, "ResourcePool");
            if(resPools != null)
            {
                result = new ArrayList<VM_Info>();
                for(int  index=0; index < resPools.size() ;index++) 
                {
                    ManagedObjectReference resPool = resPools.get(index);
                    ManagedObjectReference[] vmMore=  (ManagedObjectReference[])vmPropManager.getDynamicProperty(resPool, "vm");
                    if(vmMore != null  && vmMore.length != 0)
                    {
                        for(int i  =0; i < vmMore.length; i++)
                        {
                            // getAll is passed through unchanged, so getVMBasicInfo decides how
                            // much each VM_Info holds. Pools without VMs are skipped, and VMs are
                            // added in pool order.
                            VM_Info vminf = vmPropManager.getVMBasicInfo(vmMore[i],getAll) ;
                            result.add(vminf) ;
                        }
                    }               
                }
            }
        }
        // An empty listing is reported as null, not as an empty list, the same as when no root
        // pool or no pool list was found.
        if (result != null && result.size()  > 0)
            return result;
        else
            return null;
    }

    
    /**
     * Returns one ResPool_Info for each resource pool under the host's compute resource, with its
     * id, name and parent pool id. Lookups fail as in getVMNames: a missing datacenter or compute
     * resource throws, and an unknown host name falls back to the first host.
     */
    @Override
    public ArrayList<ResPool_Info> getresPools(ESXNode host)throws Exception
    {
        ArrayList<String> poolNames = null ;
        ResPool_Info poolValue= null;
        ArrayList<ResPool_Info> poolList = null;
        if(host == null)
        {
            log.error("esxNode is null");
            return null ;
        }
        String esxName = host.getEsxName() ;
        if (esxName == null)
        {
            log.error("esxhost is null");
            return null ;
        }
        String dcName = host.getDataCenter() ;
        if (dcName == null)
        {
            log.error("datacenter is null");
            return null ;
        }
        ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("Datacenter " + dcName + " not found.");
                throw new Exception ("Datacenter name not found");
            }
    
            
            //  get host mor.
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            // The ESX name read into esxName is used for the lookup, and the first HostSystem of
            // the datacenter stands in when it is not found.
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, esxName);
            if (hostmor == null)
                hostmor = vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
            
            //  get host compute resource mor
            ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor)  ;
            if (crmor == null) 
            {
                log.error("Virtual Machine Creation Failed: Computer Resource not found.");
                throw new Exception("Virtual Machine Creation Failed. Computer Resource is  not found");
            }
            
        ManagedObjectReference resourcePool = vmPropManager.getMoRefProp(crmor, "resourcePool");
        if(resourcePool != null)
        {
            ArrayList<ManagedObjectReference>resPools= vmPropManager.getDecendentMoRefs(resourcePool, "ResourcePool");
            if(resPools != null)
            {
                poolNames = new ArrayList<String>();
                poolList = new ArrayList<ResPool_Info>();
                for(int  index=0; index < resPools.size() ;index++) 
                {
                    ManagedObjectReference resPool = resPools.get(index);
                    poolValue = new ResPool_Info();
                    String resPoolName = (String) vmPropManager.getDynamicProperty(resPool, "name");
                    ManagedObjectReference owner = (ManagedObjectReference) vmPropManager.getDynamicProperty(resPool, "owner");
                    ManagedObjectReference parent = (ManagedObjectReference) vmPropManager.getDynamicProperty(resPool, "parent");
                    // The root pool's parent is the compute resource that owns it, so owner equal
                    // to parent marks the root, which is then recorded as its own parent. Example:
                    // root pool p1 owned by c1 gets parent p1, and child pool p2 under p1 also
                    // gets parent p1. Ids are compared by get_value.
                    if (owner.get_value().contentEquals(parent.get_value()))
                    {
                        poolValue.setparentPoolMoref(resPool.get_value());
                        poolValue.setpoolMoref(resPool.get_value());
                        poolValue.setpoolName(resPoolName);
                    }
                    else
                    {
                        poolValue.setparentPoolMoref(parent.get_value());
                        poolValue.setpoolMoref(resPool.get_value());
                        poolValue.setpoolName(resPoolName);
                    }
                    poolList.add(poolValue);
                    poolNames.add(resPoolName) ;
                }
            }
        }
        if (poolList != null && poolList.size()  > 0)
                return poolList ;
        else
            return null;
    }

    
    
    
    
    /**
     * Lists the VMs under the datacenter's VM folder that run on the node's host and have no VCM
     * key in extraConfig, using getnonVCMVMDetails. Bad input or an unknown datacenter gives null;
     * an absent datacenter list throws.
     */
    public ArrayList<VM_Info> getnonVCMVMNames(ESXNode host)throws Exception
    {
        ArrayList<VM_Info> result = null ;
        if(host == null)
        {
            log.error("esxNode is null");
            return null ;
        }
        if (host.getDataCenter() == null || host.getEsxName() == null)
        {
            log.error("data center or esxhost is null");
            return null ;
        }
        else
        {
            String dcName = host.getDataCenter() ;
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("Datacenter " + dcName + " not found.");
                return null ;
            }
            
            // Walks the VM folder tree rather than the resource pools, so VMs are found by folder
            // placement and then filtered by the host they run on.
            ManagedObjectReference vmfmor = vmPropManager.getVMFolder(dcmor );
           
            result = getnonVCMVMDetails(vmfmor, host.getEsxName());
            return result;
        }
        
    }

    
    /**
     * Walks a folder tree depth first. A child whose childEntity read is non-null is treated as a
     * folder and recursed into; any other child is treated as a VM. A VM is kept only if its
     * current host's name equals esxHost ignoring case, and missing values become empty strings.
     */
    private ArrayList<VM_Info> getVMDetails(ManagedObjectReference vmfmor,String esxHost)
    {
        ArrayList<VM_Info> result = null ;
        
        // Any exception at this level is logged and the list built so far is returned. A failure
        // part-way therefore gives a partial list instead of an error, and a failing subfolder
        // loses only its own remaining entries.
        try
        {           
            ManagedObjectReference [] childMors =(ManagedObjectReference[]) vmPropManager.getDynamicProperty(vmfmor, "childEntity");
            
            if(childMors == null)
                return null;
            
            // An empty folder returns null, which the recursive caller skips instead of adding.
            if(childMors.length == 0)
                return null;

            result = new ArrayList<VM_Info>();
          
            for(int i=0; i < childMors.length;i++) 
            {
                // childEntity is read for every child just to tell folders from VMs, so each child
                // costs one read before any VM property is fetched.
                if (vmPropManager.getDynamicProperty(childMors[i], "childEntity") != null)
                {
                    ArrayList<VM_Info> res = null;
                    res = getVMDetails(childMors[i], esxHost);
                    if (res != null)
                        result.addAll(res);
                }
                else
                {  
                    VM_Info vminf = new VM_Info();
                    //skip the VM if running on other ESX server.
                    ManagedObjectReference hostMor = (ManagedObjectReference)vmPropManager.getDynamicProperty(childMors[i], "runtime.host");
                    String esxSrver = (String)vmPropManager.getDynamicProperty(hostMor, "name");
                    if((esxSrver != null) && (esxSrver.equalsIgnoreCase(esxHost)))
                    {
                        VirtualMachineFileInfo vmFiles = null;
                        String vmName = (String)vmPropManager.getDynamicProperty(childMors[i], "name");
                        String vmUUID = (String)vmPropManager.getDynamicProperty(childMors[i], "config.uuid");
                        String hostName = (String)vmPropManager.getDynamicProperty(childMors[i], "guest.hostName");
                        String hostIP = (String)vmPropManager.getDynamicProperty(childMors[i], "guest.ipAddress");
                        vmFiles = (VirtualMachineFileInfo)vmPropManager.getDynamicProperty(childMors[i], "config.files");
                        String vmInstanceUUID = (String)vmPropManager.getDynamicProperty(childMors[i], "config.instanceUuid");
                        // The recorded ESX host is the requested name, not the name read from the
                        // server, so its letter case follows the caller.
                        String vmEsxHost = esxHost;
                        String vmGuestOS = (String)vmPropManager.getDynamicProperty(childMors[i], "config.guestFullName");
                        VirtualMachinePowerState powerState = (VirtualMachinePowerState) vmPropManager.getDynamicProperty(childMors[i], "runtime.powerState");
                        
                        if (vmName != null)
                            vminf.setVMName(vmName);
                        else
                            vminf.setVMName("");
                   
                        // Only the state poweredOn counts as on; poweredOff and suspended both
                        // give false.
                        if (powerState != null && powerState.getValue().equalsIgnoreCase("poweredOn"))
                            vminf.setPowerState(true);
                        else
                            vminf.setPowerState(false);
                        
                        if ((vminf != null) &&(hostName != null))
                                vminf.setVMHostName(hostName);
                         else
                                vminf.setVMHostName("");
              
                        if ((vminf != null) &&(hostIP != null))
                                vminf.setVMIP(hostIP);  
                        else
                            vminf.setVMIP("");
                        
                        if (vmInstanceUUID != null)
                            vminf.setvmInstanceUUID(vmInstanceUUID);
                        else
                            vminf.setvmInstanceUUID("");
                        
                        if (vmGuestOS != null)
                            vminf.setvmGuestOS(vmGuestOS);
                        else
                            vminf.setvmGuestOS("");
                        
                        if (vmEsxHost != null)
                            vminf.setvmEsxHost(vmEsxHost);
                        else
                            vminf.setvmEsxHost("");
                        
                        
                        
                        if ((vminf != null) && (vmFiles != null))
                            vminf.setVMVMX(vmFiles.getVmPathName());
                        else
                            vminf.setVMVMX("");
                            
                        if ((vminf != null) && (vmUUID != null))
                            vminf.setVMUUID(vmUUID);
                        else
                            vminf.setVMUUID("");
                        
                        if (vminf != null)
                            result.add(vminf);
                        
                    }
                    
                }
            }            
        }
        catch(Exception e)
        {
            log.error(e.getMessage());
        }
        return result; 
    }
      
    /**
     * Like getVMDetails, but it drops any VM whose extraConfig has the key "VCM", in this folder and
     * in its subfolders alike.
     */
    private ArrayList<VM_Info> getnonVCMVMDetails(ManagedObjectReference vmfmor,String esxHost)
    {
        // Follows getVMDetails step for step, adding one extraConfig read per VM on the requested
        // host before any other property of that VM is fetched.
        ArrayList<VM_Info> result = null ;
        
        try
        {           
            ManagedObjectReference [] childMors =(ManagedObjectReference[]) vmPropManager.getDynamicProperty(vmfmor, "childEntity");
            
            if(childMors == null)
                return null;
            
            if(childMors.length == 0)
                return null;

            result = new ArrayList<VM_Info>();
          
            for(int i=0; i < childMors.length;i++) 
            {
                if (vmPropManager.getDynamicProperty(childMors[i], "childEntity") != null)
                {
                    ArrayList<VM_Info> res = null;
                    res = getnonVCMVMDetails(childMors[i], esxHost);
                    if (res != null)
                        result.addAll(res);
                }
                else
                {  
                     
                    // The VM_Info is created before the host check and simply dropped when the VM
                    // runs elsewhere or carries the VCM key.
                    VM_Info vminf = new VM_Info();
                    //skip the VM if running on other ESX server.
                    ManagedObjectReference hostMor = (ManagedObjectReference)vmPropManager.getDynamicProperty(childMors[i], "runtime.host");
                    String esxSrver = (String)vmPropManager.getDynamicProperty(hostMor, "name");
                    if((esxSrver != null) && (esxSrver.equalsIgnoreCase(esxHost)))
                    {
                        boolean bFound= false ;
                        // extraConfig holds the VM's advanced key/value options. Only the key is
                        // compared, exactly and case-sensitively, so keys such as vcm or VCM.x do
                        // not exclude the VM.
                        OptionValue[] optionValues = (OptionValue[])vmPropManager.getDynamicProperty(childMors[i], "config.extraConfig");
                        // The null test sits in the loop condition, so a VM without extraConfig is
                        // kept.
                        for(int j=0; optionValues != null && j < optionValues.length; j++)
                        {
                            if(optionValues[j].getKey().contentEquals("VCM"))
                            {   
                                bFound = true ;
                                break ;
                            }
                        }
                        if(bFound == false)
                        {
                            VirtualMachineFileInfo vmFiles = null;
                            String vmName = (String)vmPropManager.getDynamicProperty(childMors[i], "name");
                            String vmUUID = (String)vmPropManager.getDynamicProperty(childMors[i], "config.uuid");
                            String hostName = (String)vmPropManager.getDynamicProperty(childMors[i], "guest.hostName");
                            String hostIP = (String)vmPropManager.getDynamicProperty(childMors[i], "guest.ipAddress");
                            vmFiles = (VirtualMachineFileInfo)vmPropManager.getDynamicProperty(childMors[i], "config.files");
                            String vmInstanceUUID = (String)vmPropManager.getDynamicProperty(childMors[i], "config.instanceUuid");
                            String vmEsxHost = esxHost;
                            String vmGuestOS = (String)vmPropManager.getDynamicProperty(childMors[i], "config.guestFullName");
                            VirtualMachinePowerState powerState = (VirtualMachinePowerState) vmPropManager.getDynamicProperty(childMors[i], "runtime.powerState");

                            if (vmName != null)
                                vminf.setVMName(vmName);
                            else
                                vminf.setVMName("");

                            if (powerState != null && powerState.getValue().equalsIgnoreCase("poweredOn"))
                                vminf.setPowerState(true);
                            else
                                vminf.setPowerState(false);

                            if ((vminf != null) &&(hostName != null))
                                    vminf.setVMHostName(hostName);
                             else
                                    vminf.setVMHostName("");

                            if ((vminf != null) &&(hostIP != null))
                                    vminf.setVMIP(hostIP);  
                            else
                                vminf.setVMIP("");

                            if (vmInstanceUUID != null)
                                vminf.setvmInstanceUUID(vmInstanceUUID);
                            else
                                vminf.setvmInstanceUUID("");

                            if (vmGuestOS != null)
                                vminf.setvmGuestOS(vmGuestOS);
                            else
                                vminf.setvmGuestOS("");

                            if (vmEsxHost != null)
                                vminf.setvmEsxHost(vmEsxHost);
                            else
                                vminf.setvmEsxHost("");                    


                            if ((vminf != null) && (vmFiles != null))
                                vminf.setVMVMX(vmFiles.getVmPathName());
                            else
                                vminf.setVMVMX("");

                            if ((vminf != null) && (vmUUID != null))
                                vminf.setVMUUID(vmUUID);
                            else
                                vminf.setVMUUID("");

                            if (vminf != null)
                                result.add(vminf);
                        }
                    }
                }
            }            
        }
        catch(Exception e)
        {
            log.error(e.getMessage());
        }
        return result; 
    }
    
    /**
     * Reads CPU thread count and total memory from the summary of the compute resource that holds
     * the host, not from the host itself. For a cluster those summary values cover the whole
     * cluster. Bad input, an unknown datacenter or a missing compute resource give null.
     */
    public  Host_Info getPhysicalHostInfo(ESXNode host) throws Exception
    {
        if(host == null)
        {
            log.error("esxNode is null");
            return null ;
        }
        if (host.getDataCenter() == null || host.getEsxName() == null)
        {
            log.error("data center or esxhost is null");
            return null ;
        } 
        else
        {
            String dcName = host.getDataCenter() ;
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("Datacenter " + dcName + " not found.");
                return null ;
            }
            
            //  get host mor.
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            
            //get host compute resource mor.
            ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor)  ;
            if (crmor == null) 
            {
                log.error("No Compute Resource Found On Specified Host");
                return null ;
            }
            
            Host_Info info =  new Host_Info();
            // The thread count is capped at 8: a summary of 16 threads is stored as 8, while one
            // of 4 stays 4.
            Short cpuCount =(Short) vmPropManager.getDynamicProperty(crmor, "summary.numCpuThreads");
            if (cpuCount > 8)
                cpuCount = (short)8;
            info.setCpuCount(cpuCount.shortValue());

            
            // Total memory is passed on in the unit the compute resource summary uses, which is
            // bytes.
            Long memSize = (Long)vmPropManager.getDynamicProperty(crmor, "summary.totalMemory");
            info.setMemorySize(memSize);
            
            return info;
        }
    }
    
    
    /**
     * Returns the host's runtime.inMaintenanceMode flag. Bad input or an unknown datacenter gives
     * false, the same value as a host that is not in maintenance, while an absent datacenter list
     * throws.
     */
    public boolean checkifHostinMaintainenceMode(ESXNode host) throws Exception
    {
        
        if(host == null)
        {
            log.error("esxNode is null");
            return false ;
        }
        
        
        
        if (host.getDataCenter() == null || host.getEsxName() == null)
        {
            log.error("data center or esxhost is null");
            return false ;
        }
        else
        {
            String dcName = host.getDataCenter() ;
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("Datacenter " + dcName + " not found.");
                
                return false ;
            }
            
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            
            return (Boolean)vmPropManager.getDynamicProperty(hostmor, "runtime.inMaintenanceMode");
        }
        
    }
    
    /**
     * Reports size figures for the host's accessible datastores, either those named in
     * storageNames or all of them when the array is null or empty. The two modes split used space
     * differently. Example: with 100 total and 40 free, the named mode gives otherSize 60, while
     * the full listing gives otherSize 0 and cold standby size 60.
     */
    public VMwareStorage[] getVMwareStorages(ESXNode host, String[] storageNames) throws Exception
    {
        VMwareStorage[] EMPTY = new VMwareStorage[0];
        // A null from the datastore lookup becomes an empty array; the lookup's own input failures
        // already return an empty one.
        ManagedObjectReference[] datastores = getESXHostDataStoreMorfs(host);
            
        if (datastores == null)
            return EMPTY;
        
    
        List<VMwareStorage> storages = new ArrayList<VMwareStorage>();
        if(storageNames != null && storageNames.length != 0)
        {
            // The outer loop runs over the requested names and the inner loop over the datastores,
            // so results follow the order of storageNames and a name that matches nothing adds
            // nothing. Name and summary are read for every pair.
            for (String storageName : storageNames)
            {
                for(ManagedObjectReference datastore : datastores)
                {
                    String name = (String)vmPropManager.getDynamicProperty(datastore, "name");
                    DatastoreSummary summary = (DatastoreSummary)vmPropManager.getDynamicProperty(datastore, "summary");
                    
                    // The match is exact and case-sensitive. equals is called on the requested
                    // name, so a null name from the server simply does not match.
                    if (storageName.equals(name) && summary.isAccessible())
                    {
                        // Capacity and free space are read as separate summary properties, in
                        // bytes, even though the summary object is already in hand.
                        Long totalSize = (Long)vmPropManager.getDynamicProperty(datastore, "summary.capacity");
                        Long freeSize = (Long)vmPropManager.getDynamicProperty(datastore, "summary.freeSpace");
                        VMwareStorage storage = new VMwareStorage();
                        storage.setName(name);
                        storage.setTotalSize(totalSize);
                        storage.setFreeSize(freeSize);
                        storage.setOtherSize(totalSize - freeSize);
                        storages.add(storage);
                    }
                }
                
            }
        }else
        {
            for(ManagedObjectReference datastore : datastores)
            {
                DatastoreSummary summary = (DatastoreSummary)vmPropManager.getDynamicProperty(datastore, "summary");
                if(summary.isAccessible())
                {
                    String name = (String)vmPropManager.getDynamicProperty(datastore, "name");
                    
                    Long totalSize = (Long)vmPropManager.getDynamicProperty(datastore, "summary.capacity");
                    Long freeSize = (Long)vmPropManager.getDynamicProperty(datastore, "summary.freeSpace");
                    // In the full listing all used space is assigned to the cold standby size, so
                    // otherSize stays 0.
                    long otherSize = 0;                    
                    VMwareStorage storage = new VMwareStorage();
                    storage.setName(name);
                    storage.setTotalSize(totalSize);
                    storage.setFreeSize(freeSize);
                    storage.setOtherSize(otherSize);
                    storage.setColdStandySize(totalSize - freeSize - otherSize);
                    storages.add(storage);
                }
            }
        }
        // With results, toArray returns a new array of the right size; with none, it returns EMPTY
        // itself.
        return storages.toArray(EMPTY);
    }
    
    /**
     * For each datastore that both the VM uses and the host sees, reports total and free size, the
     * VM's share as cold standby size and the remaining used space as otherSize, floored at 0.
     * Example: 500 total, 200 free and 120 of VM files give 120 and 180; VM files of 350 would
     * give otherSize 0.
     */
    public  VMwareStorage[] getVMwareStoragesPerVM(ESXNode host, String vmuuid, String vmname) throws Exception
    {
        VMwareStorage[] EMPTY = new VMwareStorage[0];
        ManagedObjectReference[] datastoresMor = getESXHostDataStoreMorfs(host);
        if (datastoresMor == null || datastoresMor.length == 0)
            return EMPTY;
         
        // The VM is located by instance UUID and name. Its per-datastore usage list decides which
        // datastores appear in the result, and in what order.
        ManagedObjectReference vmmor = vmPropManager.findUniqueVMByInstUuid_vmname(vmuuid, vmname);
        VirtualMachineUsageOnDatastore[] dataStoresPerVM = (VirtualMachineUsageOnDatastore[])vmPropManager.getDynamicProperty(vmmor, "storage.perDatastoreUsage");
        if (dataStoresPerVM == null || dataStoresPerVM.length == 0)
            return EMPTY;
        
        List<VMwareStorage> storages = new ArrayList<VMwareStorage>();
        for(VirtualMachineUsageOnDatastore dataStorePerVM : dataStoresPerVM)
        {
            // Datastores are matched by display name between the VM's usage list and the host's
            // list. The first host datastore with that name is used, and the break ends the inner
            // loop.
            String storeNameTmp = (String)vmPropManager.getDynamicProperty(dataStorePerVM.getDatastore(),"name");
            for(ManagedObjectReference datastore : datastoresMor)
            {
                String name = (String)vmPropManager.getDynamicProperty(datastore, "name");
                if(!name.equals(storeNameTmp))
                    continue;
                
                Long totalSize = (Long)vmPropManager.getDynamicProperty(datastore, "summary.capacity");
                Long freeSize = (Long)vmPropManager.getDynamicProperty(datastore, "summary.freeSpace");
                // The VM's share comes from totalVMSize, which sums the file sizes in the VM's
                // folder on that datastore, so each reported datastore costs one datastore search.
                Long vmCommitedSize = totalVMSize(vmname, vmuuid,storeNameTmp);
                Long otherSize = totalSize - freeSize - vmCommitedSize;
                VMwareStorage storage = new VMwareStorage();
                storage.setName(name);
                storage.setTotalSize(totalSize);
                storage.setFreeSize(freeSize);
                storage.setColdStandySize(vmCommitedSize);
                // The floor at 0 covers the case where the VM's files exceed the used space that
                // is left, which would otherwise give a negative otherSize.
                if(otherSize >0)
                    storage.setOtherSize(otherSize);
                else
                    storage.setOtherSize(0L);
                storages.add(storage);
                break;
            }
        }
        return storages.toArray(new VMwareStorage[0]);
    }
    
    /**
     * Deletes the change-tracking file of each disk of the VM found by instance UUID and name. A
     * VM that cannot be found throws, and a null disk list is logged and ends the call.
     */
    public void delCTKFileForVM(ESXNode host, String vmuuid, String vmname) throws Exception
    {        
 
        ManagedObjectReference vmmor = vmPropManager.findUniqueVMByInstUuid_vmname(vmuuid, vmname);
        if ( vmmor == null)
        {
            throw new Exception("unable to get Vm  mor for VM.");
        }
        
        // Disk URLs are datastore paths of the form that deleteOneCTKfile splits at the last
        // slash.
        ArrayList<String> vmDiskURLs = vmPropManager.getVMDiskUrls(vmmor);
        if (vmDiskURLs == null)
        {
            log.error("vmDiskURLs is null");
            return;
        }
        // Each deletion's boolean result is ignored, so one failed deletion does not stop the
        // others and the caller learns of failures only from the log.
        for(String vmDiskURL : vmDiskURLs)
        {
            deleteOneCTKfile(vmDiskURL);
        }
    }
    
    /**
     * Splits a disk path at its last slash, gets from GetCTKFileName the tracking file name for
     * that disk, starts a datastore file deletion for it in the same folder and turns the task
     * into a result. Returns false when no task comes back.
     */
    public boolean deleteOneCTKfile(String vmDiskURL) throws Exception 
    {
        boolean result=false;
        // The disk URL must contain a slash: with none, lastIndexOf gives -1 and substring(0, -1)
        // throws. Example: [ds1] vm1/vm1.vmdk splits into [ds1] vm1 and vm1.vmdk.
        String datastorePath = vmDiskURL.substring(0, vmDiskURL.lastIndexOf("/")); //like: "[datastore1] vmfolder"
        String diskFilename =vmDiskURL.substring(vmDiskURL.lastIndexOf("/")+1); // like: vmname_000001.vmdk
        // The tracking file name is derived from the disk file name alone, and the folder part is
        // added back when the path is built.
        String ctkFileName = vmPropManager.GetCTKFileName(diskFilename);
        log.debug("Attempting to delete " + ctkFileName);
        // No datacenter is passed, so the file is named only by the bracketed datastore path plus
        // folder and file name.
        ManagedObjectReference taskmor = vmPropManager._service.deleteDatastoreFile_Task(vmPropManager.getFileManager(), datastorePath+"/"+ctkFileName, null);
        
        if (taskmor == null)
        {
            log.error("taskmor is null");
            return result;
        }
        // getTaskInfo turns the finished task into true or false; either outcome is only logged at
        // debug level.
        result = vmPropManager.getTaskInfo(taskmor);
        if (result)
            log.debug("Deleted ctk file " + ctkFileName );
        else
            log.debug("Ctk file deletion failed for " + ctkFileName );
        return result;
    }
    
        /**
     * get all data stores for this VMWare host.
     * @param host
     * @return -- array of datastore references.
     * @throws Exception
     */
    private ManagedObjectReference[] getESXHostDataStoreMorfs(ESXNode host)throws Exception
    {
        // Returns an empty array for bad input or an unknown datacenter, but may return null when
        // the host's datastore property is null; both callers test for null.
        ManagedObjectReference[] EMPTY = new ManagedObjectReference[0];
        if(host == null)
        {
            log.error("esxNode is null");
            return EMPTY ;
        }
        else if (host.getDataCenter() == null || host.getEsxName() == null)
        {
            log.error("data center or esxhost is null");
            return EMPTY ;
        }
        else
        {
            String dcName = host.getDataCenter() ;
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("Datacenter " + dcName + " not found.");
                return EMPTY ;
            }
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            
            // The host reference goes straight into the property read, and the datastore array
            // comes back as is.
            return (ManagedObjectReference[])vmPropManager.getDynamicProperty(hostmor, "datastore");
        }
    }
    
    /**
     * Sums the committed bytes of the VM's per-datastore usage entries whose datastore name equals
     * storage, and returns 0 when the VM reports no usage. Each entry's datastore name costs one
     * property read, and names are compared exactly.
     */
    private long getVirtualMachineUsageOnDatastore(ManagedObjectReference vmmor, String storage) throws Exception
    {
        VirtualMachineUsageOnDatastore[] dataStores = (VirtualMachineUsageOnDatastore[])vmPropManager.getDynamicProperty(vmmor, "storage.perDatastoreUsage");
        if(dataStores == null || dataStores.length == 0)
            return 0;
        long size = 0;
        for(VirtualMachineUsageOnDatastore dataStore :dataStores)
        {   
            String storeTmp = (String)vmPropManager.getDynamicProperty(dataStore.getDatastore(),"name");
            if(storage.equals(storeTmp))
            {
                size += dataStore.getCommitted();
            }
        }
        return size;
    }
 
    /**
     * True when the VM found by instance UUID and name has an extraConfig key exactly equal to
     * VCM, the same test getnonVCMVMDetails uses to exclude VMs. A VM without extraConfig gives
     * false.
     */
    public boolean checkifVCMvm(String vmname, String optUUID) throws Exception
    {
        int j;
        boolean bFound= false ;
        ManagedObjectReference vmmor = vmPropManager.findUniqueVMByInstUuid_vmname(optUUID, vmname);
        OptionValue[] optionValues = (OptionValue[])vmPropManager.getDynamicProperty(vmmor, "config.extraConfig");
        for(j=0; optionValues != null && j < optionValues.length; j++)
        {
            if(optionValues[j].getKey().contentEquals("VCM"))
            {   
                bFound = true ;
                break ;
            }
        }
        return bFound;
    }

    
    /**
     * Fetches VM properties for every VM under the host's compute resource in one
     * property-collector call, builds VM_Info objects and records counts on the ESXNode. getAll
     * widens the property set and the fields filled; forEdge narrows the result to Windows VMs
     * with a known hardware version other than vmx-04. VMs whose connection state is orphaned or
     * not returned are never added.
     */
    @Override
    public ArrayList<VM_Info> BrowseVMs(ESXNode host, boolean getAll, boolean forEdge) throws Exception
    {
        ArrayList<VM_Info> result = null ;
        VM_Info vminf = null;
        // windowsVM counts Windows VMs added to the result; nonWindowsVM counts every non-Windows
        // VM that had name, instance UUID and guest OS, added or not; hwIncompatable counts vmx-04
        // VMs and only in edge mode.
        int nonWindowsVM=0,windowsVM=0,hwIncompatable = 0 ;
        String vmName = null;
        String vmInstanceUUID=null;
        String vmxPath=null;
        String vmUUID=null;
        String vmHostName=null;
        VirtualMachinePowerState powerState =null;
        String vmEsxHost=null;
        String vmGuestOS= null;
        String vmHostIP=null;
        String vmResPool=null;
        String vmVersion=null;
        VirtualMachineConnectionState vmConnectionState = null;
        
        // Set to the number of objects the collector returns, so VMs later dropped for missing
        // fields or orphaned state still count here.
        int totalVMCount = 0;
    
        if(host == null)
        {
            log.error("esxNode is null");
            return null ;
        }
        String esxName = host.getEsxName() ;
        if (esxName == null)
        {
            log.error("esxhost is null");
            return null ;
        }
        
        String dcName = host.getDataCenter() ;
        ManagedObjectReference dcmor = null;
        ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
        if(dcMors == null)
        {
            log.error("No datacenters found.");
            throw new Exception("No datacenters found");
        }
        for(int i=0; i < dcMors.size(); i++)
        {
            if(dcMors.get(i).get_value().contentEquals(dcName))
            {
                dcmor =dcMors.get(i );
                break;
            }
        }
        if (dcmor == null) 
        {
            log.error("createVMwareVM Failed : Datacenter " + dcName + " not found.");
            throw new Exception ("createVMwareVM Failed. Datacenter name not found");
        }

        
        //  get host mor.
        ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
        ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, esxName);
        // As in getVMNames, a host name that is not found falls back to the first HostSystem in
        // the datacenter.
        if (hostmor == null)
            hostmor = vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
        
        //  get host compute resource mor
        ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor)  ;
        if (crmor == null) 
        {
            log.error("Virtual Machine Creation Failed: Computer Resource not found.");
            throw new Exception("Virtual Machine Creation Failed. Computer Resource is  not found");
        }
        
        // setAll(false) returns only the listed paths, so every property read in the loop below
        // must be in the path set chosen here. getAll fetches the full set, forEdge the edge set,
        // and otherwise only name, instance UUID, guest OS, power state and connection state.
        PropertySpec pSpec = new PropertySpec();
        
        pSpec.setType("VirtualMachine");
        pSpec.setAll(false);
        if (!getAll)
        {
            if (forEdge)
            {
                   pSpec.setPathSet(new String [] {"name","config.instanceUuid","config.guestFullName","guest.hostName","config.version","runtime.powerState","runtime.connectionState"});
            }          
            else
            {
                pSpec.setPathSet(new String [] {"name","config.instanceUuid","config.guestFullName","runtime.powerState","runtime.connectionState"});  
            }
        }
        else
        {
            pSpec.setPathSet(new String [] {"resourcePool","config.name","config.instanceUuid","config.uuid","config.files.vmPathName","guest.hostName","guest.ipAddress","runtime.powerState","runtime.host","config.guestFullName","config.version","runtime.connectionState"});
        }
        
        
        
        // Rec_Spec refers by name to the traversal called visitFolder, which is the compute
        // resource traversal below, so renaming either one breaks the link between them.
        SelectionSpec Rec_Spec = new SelectionSpec();
        Rec_Spec.setName("visitFolder");
        
        // ResPool2VM_Spec and ResPool2ResPool_Spec are name-only references to the traversals of
        // the same names. They let ResPool2ResPool_Tspec list itself and so descend through nested
        // pools to any depth.
        SelectionSpec ResPool2VM_Spec = new SelectionSpec();
        ResPool2VM_Spec.setName("ResPool2VM");

        SelectionSpec ResPool2ResPool_Spec = new SelectionSpec();
        ResPool2ResPool_Spec.setName("ResPool2ResPool");

        SelectionSpec comRes2ResPool_Spec = new SelectionSpec();
        comRes2ResPool_Spec.setName("comres2ResPool");

        TraversalSpec ResPool2VM_Tspec = new TraversalSpec();
        ResPool2VM_Tspec.setName("ResPool2VM");
        ResPool2VM_Tspec.setType("ResourcePool");
        // From a resource pool, follow vm to the pool's virtual machines; these are the objects
        // whose properties pSpec returns.
        ResPool2VM_Tspec.setPath("vm");
        ResPool2VM_Tspec.setSkip(false);
        ResPool2VM_Tspec.setSelectSet(new SelectionSpec [] {Rec_Spec});

        TraversalSpec ResPool2ResPool_Tspec = new TraversalSpec();
        ResPool2ResPool_Tspec.setName("ResPool2ResPool");
        ResPool2ResPool_Tspec.setType("ResourcePool");
        // From a resource pool, follow resourcePool to its child pools, and from each child again
        // to its own children and VMs.
        ResPool2ResPool_Tspec.setPath("resourcePool");
        ResPool2ResPool_Tspec.setSkip(false);
        ResPool2ResPool_Tspec.setSelectSet(new SelectionSpec [] {Rec_Spec,ResPool2ResPool_Spec,ResPool2VM_Spec});

        TraversalSpec comResToresPool_Tpec = new TraversalSpec();
        // Entry traversal from the compute resource to its root resource pool; from there the full
        // traversal objects for pool nesting and pool VMs are attached directly.
        comResToresPool_Tpec.setName("visitFolder");
        comResToresPool_Tpec.setType("ComputeResource");
        comResToresPool_Tpec.setPath("resourcePool");
        comResToresPool_Tpec.setSkip(false);
        comResToresPool_Tpec.setSelectSet(new SelectionSpec [] {Rec_Spec,ResPool2ResPool_Tspec,ResPool2VM_Tspec});

        ObjectSpec oSpec = new ObjectSpec();
        // skip true leaves the compute resource itself out of the results. Together with pSpec's
        // VirtualMachine type, this means every returned object is a VM.
        oSpec.setSkip(true);
        oSpec.setObj(crmor);
        oSpec.setSelectSet(new SelectionSpec [] {comResToresPool_Tpec});
    
        PropertyFilterSpec pfSpec = new PropertyFilterSpec();
        pfSpec.setPropSet(new PropertySpec [] {pSpec});
        pfSpec.setObjectSet(new ObjectSpec [] {oSpec});
    
        // One round trip retrieves the chosen properties of all VMs reached. With getAll, the
        // resource pool name and the host name still cost extra reads per VM.
        ObjectContent[]  objContents = vmPropManager._service.retrieveProperties(vmPropManager.getPropertyCollector(), new PropertyFilterSpec [] {pfSpec});
                        
        if(objContents != null)
        {
            result = new ArrayList<VM_Info>();
            // Every object returned by the collector is counted before any filtering.
            totalVMCount = objContents.length;
            for(int j =0; j < objContents.length; j++)
            {
                // Each VM starts with no values, so a property that this VM lacks is never taken
                // from the VM before it.
                vmName = vmInstanceUUID = vmxPath = vmUUID = vmHostName = vmEsxHost = vmGuestOS = vmHostIP = vmResPool = vmVersion = null;
                powerState = null;
                vmConnectionState = null;
                DynamicProperty[] vmPropSet =  objContents[j].getPropSet(); 
                if(vmPropSet != null && vmPropSet.length > 0)
                {
                    for(int i=0; i < vmPropSet.length; i++)
                    {
                        
                        // Names are matched by substring, so the order of branches matters.
                        // config.name, in the getAll set, lands in this first branch and fills
                        // vmName, while guest.hostName and config.guestFullName do not match
                        // because their N is upper case.
                        if (vmPropSet[i].getName().contains("name")){
                            vmName=(String) vmPropSet[i].getVal();
                        }
                        else if (vmPropSet[i].getName().contains("config.instanceUuid")){
                            vmInstanceUUID=(String) vmPropSet[i].getVal();

                        }
                        else if (vmPropSet[i].getName().contains("config.guestFullName")){
                            vmGuestOS=(String)vmPropSet[i].getVal();
                        }
                        else if (vmPropSet[i].getName().contains("runtime.powerState"))
                        {
                            powerState= (VirtualMachinePowerState) vmPropSet[i].getVal();

                        }
                        else if (vmPropSet[i].getName().contains("runtime.connectionState"))
                        {
                            vmConnectionState= (VirtualMachineConnectionState) vmPropSet[i].getVal();
                        }
                        else if (forEdge && vmPropSet[i].getName().contains("guest.hostName"))
                        {
                            vmHostName=(String)vmPropSet[i].getVal();
                        }
                        else if (forEdge && vmPropSet[i].getName().contains("config.version"))
                        {
                            vmVersion=(String)vmPropSet[i].getVal();
                        }
                        else if(getAll)
                        {
                            // A VM's resourcePool value is a reference, so its display name needs
                            // a separate read.
                            if(vmPropSet[i].getName().contains("resourcePool"))
                            {
                                ManagedObjectReference resPool = (ManagedObjectReference) vmPropSet[i].getVal() ;
                                vmResPool = (String) vmPropManager.getDynamicProperty(resPool, "name");
                            }
                            else if (vmPropSet[i].getName().contains("config.version"))
                            {
                                vmVersion=(String)vmPropSet[i].getVal();
                            }
                            else if (vmPropSet[i].getName().contains("guest.hostName"))
                            {
                                vmHostName=(String)vmPropSet[i].getVal();
                            }
                            else if (vmPropSet[i].getName().contains("guest.ipAddress"))
                            {
                                vmHostIP=(String)vmPropSet[i].getVal();
                            }
                            else if (vmPropSet[i].getName().contains("config.uuid"))
                            {
                                vmUUID=(String)vmPropSet[i].getVal();
                            }
                            else if (vmPropSet[i].getName().contains("config.files.vmPathName"))
                            {
                                vmxPath= (String)vmPropSet[i].getVal();
                            }
                            else if (vmPropSet[i].getName().contains("runtime.host"))
                            {
                                // runtime.host is also a reference. Its name comes from a
                                // one-property object read, and vmEsxHost stays null if that read
                                // returns nothing.
                                ManagedObjectReference hostMor = (ManagedObjectReference)vmPropSet[i].getVal();
                                if (hostMor != null){
                                    ObjectContent[] hostContents = vmPropManager.getObjectProperties(null,hostMor,new String[] { "name" } );
                                    if ((hostContents != null) && (hostContents.length > 0)){
                                        DynamicProperty[] hostPropSet =  hostContents[0].getPropSet(); 
                                        if ((hostPropSet != null) && (hostPropSet[0].getName().contains("name")))
                                            vmEsxHost = (String)hostPropSet[0].getVal();
                                    }
                                }
                            }
                        }
                    }
            
                    // A VM lacking any of name, instance UUID or guest OS is skipped without a
                    // message and counted only in totalVMCount.
                    if((vmInstanceUUID != null)&&(vmName != null)&&(vmGuestOS != null))
                    {
                        vminf = new VM_Info();
                        vminf.setVMName(vmName);
                        vminf.setvmInstanceUUID(vmInstanceUUID);
                        vminf.setvmGuestOS(vmGuestOS);
                        
                        // Only the state poweredOn counts as on; every other state, or no state at
                        // all, gives false.
                        if (powerState != null && powerState.getValue().equalsIgnoreCase("poweredOn"))
                            vminf.setPowerState(true);
                        else
                            vminf.setPowerState(false);
                      
                        // In edge mode the host name and hardware version are always set, to empty
                        // strings when missing, so the edge filter below can call length and
                        // contains on them.
                        if (forEdge)
                        {
                            if(vmHostName != null)
                                vminf.setVMHostName(vmHostName);
                            else
                                vminf.setVMHostName("");
                            if (vmVersion != null)
                                vminf.setVmVersion(vmVersion);
                            else
                                vminf.setVmVersion("");
                        }
            
                        if (getAll)
                        {       
                            if(vmVersion != null)
                                vminf.setVmVersion(vmVersion);
                            else
                                vminf.setVmVersion("");
                            
                            if(vmHostName != null)
                                vminf.setVMHostName(vmHostName);
                            else
                                vminf.setVMHostName("");
                            
                             if (vmResPool != null)
                                vminf.setVMresPool(vmResPool);
                            else
                                vminf.setVMresPool("");
                             
                            if(vmEsxHost != null)
                                vminf.setvmEsxHost(vmEsxHost);
                            else
                                vminf.setvmEsxHost("");
                            
                            if(vmHostIP != null)
                                vminf.setVMIP(vmHostIP);
                            else
                                vminf.setVMIP(""); 
                        
                            if(vmxPath != null)
                                vminf.setVMVMX(vmxPath);
                            else
                                vminf.setVMVMX("");
                        
                            if(vmUUID != null)
                                vminf.setVMUUID(vmUUID);
                            else
                                vminf.setVMUUID("");
                            
                            // These resets repeat the clearing done at the start of each VM, for
                            // the fields the getAll block has just used.
                            vmName = null;
                            vmInstanceUUID=null;
                            vmxPath=null;
                            vmUUID=null;
                            vmHostName=null;
                            powerState = null;
                            vmEsxHost = null;
                            vmGuestOS = null;
                            vmHostIP = null;
                            vmVersion = null;
                        }
                        // Cleared after use (after getAll has read them too) so the next VM does
                        // not inherit this VM's host name or hardware version.
                        vmHostName=null;
                        vmVersion= null;
                        // Edge filter: the guest OS text contains Microsoft Windows, the hardware
                        // version is non-empty and not exactly vmx-04, and the connection state is
                        // known and not orphaned. Example: a connected Windows VM at vmx-07 is
                        // added and counted; the same VM at vmx-04 is left out but raises
                        // hwIncompatable.
                        if (forEdge && vminf.getvmGuestOS().contains("Microsoft Windows") && vminf.getVmVersion().length() > 0  //avoid possible empty vmVersion
                                                        && !vminf.getVmVersion().contentEquals("vmx-04") && vmConnectionState != null && !vmConnectionState.getValue().equalsIgnoreCase("orphaned"))
                        {
                            result.add(vminf);
                            windowsVM++;
                        }
                        
                        // Outside edge mode every VM with a known connection state other than
                        // orphaned is added, whatever its guest OS; a VM whose connection state
                        // was not returned is left out.
                        if (!forEdge && vmConnectionState != null && !vmConnectionState.getValue().equalsIgnoreCase("orphaned"))
                        {
                            result.add(vminf);
                            if (vminf.getvmGuestOS().contains("Microsoft Windows"))
                                windowsVM++;
                        }
                        
                        //count non-Windows VMs and incompatible hardware versions.
                        if (!vminf.getvmGuestOS().contains("Microsoft Windows"))
                            nonWindowsVM++;
                        // Counted with contains rather than an exact match, so any version string
                        // holding vmx-04 counts here, while the edge filter above compares
                        // exactly.
                        if (forEdge && vminf.getVmVersion().contains("vmx-04"))
                            hwIncompatable++;
                    }
                }
            }
          // The counters are written to the caller's ESXNode, which is how callers receive them;
          // the node is left untouched when the collector returns null.
          host.setiNoncompatableHW(hwIncompatable);
          host.setiNonWindows(nonWindowsVM);
          host.setiTotalVMCount(totalVMCount);
          host.setiWindows(windowsVM);
        }
        else
        {
            log.error("Returning null vminfo");
        }
        return result ;
    }

    /**
     * True when resPoolRef equals the managed-object id of one of the resource pools under the
     * host's compute resource. The datacenter and compute resource lookups run before resPoolRef
     * is checked, so with a null ref they can still throw; after them a null ref gives false.
     */
    public boolean checkresPool(ESXNode host, String resPoolRef)throws Exception
    {
        boolean bFound = false;

        if(host == null)
        {
            log.error("esxNode is null");
            return false ;
        }
        String esxName = host.getEsxName() ;
        if (esxName == null)
        {
            log.error("esxhost is null");
            return false ;
        }
        String dcName = host.getDataCenter() ;
        if (dcName == null)
        {
            log.error("datacenter is null");
            return false ;
        }
        ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("Datacenter " + dcName + " not found.");
                throw new Exception ("Datacenter name not found");
            }
    
            
            //  get host mor.
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, esxName);
            if (hostmor == null)
                hostmor = vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
            
            //  get host compute resource mor
            ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor)  ;
            if (crmor == null) 
            {
                log.error("Virtual Machine Creation Failed: Computer Resource not found.");
                throw new Exception ("Virtual Machine Creation Failed. Computer Resource is  not found");
            }
            ManagedObjectReference resourcePool = null ;
            
        // The null test comes only after all lookups have succeeded, and it returns before the
        // pool list is read.
        if (resPoolRef == null)
            return false ;
        else
            resourcePool = vmPropManager.getMoRefProp(crmor, "resourcePool");
        if(resourcePool != null)
        {
            ArrayList<ManagedObjectReference> resPools= vmPropManager.getDecendentMoRefs(resourcePool, "ResourcePool");
            if(resPools == null)
                return false;
            for(int  index=0; index < resPools.size() ;index++) 
            {
                ManagedObjectReference resIndxPool = resPools.get(index);
                String trgtPool = resIndxPool.get_value() ;
                // Pools are compared by managed-object id, not name, exactly and case-sensitively.
                if(trgtPool.contentEquals(resPoolRef) == true)
                {
                    bFound = true ;
                    break ;
                }
            }
        }
        return bFound ;
    }
    
    /**
     * Sums the sizes of the files in the VM's folder on the named datastore, found with a
     * datastore browser search, and returns the total in bytes. The VM is looked up by UUID and
     * name; a datastore name not among the VM's datastores, a failed search task or a missing
     * result throws.
     */
    public long totalVMSize(String vmName, String vmUUID, String vmDStore)throws Exception
    {
        long bRet = 0;
        ManagedObjectReference dsMor = null;
        boolean result = false;
        ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID,vmName);
        ManagedObjectReference[] datastores = (ManagedObjectReference[])vmPropManager.getDynamicProperty(vmMor, "datastore");
        
        // Datastore names are compared exactly, and the first match is used.
        for(int i =0; i < datastores.length; i++)
        {
                String dataStoreName =vmPropManager.getProp(datastores[i],"name");
                if(dataStoreName.contentEquals(vmDStore))
                {
                    dsMor = datastores[i] ;
                    break ;
                }
        }
        if(dsMor == null)
        {
            log.error("Unable to search any files in the VM folder.");
            throw new Exception ("Unable to search any files in the VM folder.");
        }
        
        // Both path parts are stored in the instance fields vmdataStore and vmFolder, which each
        // call overwrites.
        vmdataStore = vmPropManager.getDataStoreinBracket(vmDStore);      
        VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo) vmPropManager.getDynamicProperty(vmMor, "config");
        VirtualMachineFileInfo files = vmConfigInfo.getFiles();
        String vmxPath = files.getVmPathName();
        // The folder is cut from the VMX path, from two characters after the closing bracket up to
        // the last slash. Example: [ds1] vm1/vm1.vmx gives vm1. The folder name always comes from
        // the VMX path, so on another datastore the search looks for a folder of the same name.
        int j = vmxPath.indexOf("]");
        vmFolder = vmxPath.substring(j+2,vmxPath.lastIndexOf("/"));
        vmFolder = vmdataStore + " " + vmFolder + "/";
        ManagedObjectReference DSBrowser =  vmPropManager.getMoRefProp(dsMor, "browser");
        
        // Size, type, owner and modification time are requested, but only the size is used below.
        // No match pattern is set, so every file in the folder is listed, and this search does not
        // descend into subfolders.
        HostDatastoreBrowserSearchSpec searchSpec = new HostDatastoreBrowserSearchSpec();
        FileQueryFlags flags = new FileQueryFlags();
        flags.setFileSize(true);
        flags.setFileType(true);
        flags.setFileOwner(true);
        flags.setModification(true);
        searchSpec.setDetails(flags);
        
        // The search runs as a task on the datastore's browser object, and getTaskInfo must report
        // success before the result is read.
        ManagedObjectReference taskmor = vmPropManager._service.searchDatastore_Task(DSBrowser, vmFolder, searchSpec);
        result = vmPropManager.getTaskInfo(taskmor);
        if (!result)
        {
            log.error("Unable to search any files in the VM folder.");
            throw new Exception ("Unable to search any files in the VM folder.");
        }
        // The result is read from the finished task's info.result as a single-folder result.
        HostDatastoreBrowserSearchResults searchResult = (HostDatastoreBrowserSearchResults)vmPropManager.getDynamicProperty(taskmor, "info.result");
        if(searchResult ==  null)
        {
            log.error("Unable to search any files in the VM folder.");
            throw new Exception ("Unable to search any files in the VM folder.");
        } 
        FileInfo[] fileInfo= searchResult.getFile();
        for(FileInfo fileInfo2 : fileInfo)
        {
            // Sizes are added as longs. Example: a 3,072-byte VMX file and a 42,949,672,960-byte
            // disk give 42,949,676,032.
            bRet += fileInfo2.getFileSize();
        }
        return bRet;
        
    }
    
    /**
     * query ESXNode DNS configuration.
     * 
     * @param host
     * @return ESXDNSConfig
     * @throws Exception
     */
    public  ESXDNSConfig getESXDNSConfig(ESXNode host) throws Exception
    {
        // Resolves the node to its HostSystem with the same datacenter lookup as the other
        // node-based methods. Bad input or an unknown datacenter gives null, and an absent
        // datacenter list throws.
        if(host == null)
        {
            log.error("esxNode is null");
            return null ;
        }
        else if (host.getDataCenter() == null || host.getEsxName() == null)
        {
            log.error("data center or esxhost is null");
            return null ;
        }
        else
        {
            String dcName = host.getDataCenter() ;
            ManagedObjectReference dcmor = null;
            ArrayList<ManagedObjectReference>dcMors= vmPropManager.getDecendentMoRefs(null, "Datacenter");
            if(dcMors == null)
            {
                log.error("No datacenters found.");
                throw new Exception("No datacenters found");
            }
            for(int i=0; i < dcMors.size(); i++)
            {
                if(dcMors.get(i).get_value().contentEquals(dcName))
                {
                    dcmor =dcMors.get(i );
                    break;
                }
            }
            if (dcmor == null) 
            {
                log.error("Datacenter " + dcName + " not found.");
                return null ;
            }
            ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
            ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, host.getEsxName());
            
            // The host reference is handed to getESXDnsConfig unchecked, and that method returns
            // null for a null reference.
            return getESXDnsConfig(hostmor) ;
        }
       
    }
}
