package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.ConfigTarget;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.HostCpuIdInfo;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineCpuIdInfoSpec;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.VirtualMachinePowerState;

import java.net.URL;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/* The VMwarePropertyManager class is the connection every other manager works through. On top of
 * VMwareHostConnection it reads the inventory through the property collector, waits on tasks,
 * finds virtual machines by instance UUID and name, and offers the small helpers for datastore
 * paths and VM creation.
 *
 * Managed object ids (get_value()) are what the other classes compare: a datacenter is named by
 * its id, and so are resource pools and snapshots.
 */
public class VMwarePropertyManager extends VMwareHostConnection
{
    private static Logger log = Logger.getLogger(VMwarePropertyManager.class);

    /* Pause between two reads of a running task's state. */
    private static final long TASK_POLL_INTERVAL_MS = 200;

    /* Where the connection went, kept for the datastore file transfers of FileManager. */
    private URL connUrl = null;

    /* Whether the connection ignores the server's certificate, kept for FileManager too. */
    private boolean ignoreCert = false;

    /*
     * Builds the web service address, e.g. http://127.0.0.1:8085/sdk. A port of 0 leaves the port
     * out, so the protocol's default port is used.
     */
    public static String generateUrl(String protocol, String server, long port)
    {
        if(port > 0)
        {
            return protocol + "://" + server + ":" + port + "/sdk";
        }
        return protocol + "://" + server + "/sdk";
    }

    /* Connects as VMwareHostConnection does and remembers the address and the certificate choice for FileManager. */
    @Override
    public int makeConnection(String UrlString, String UserName, String Password, boolean ignoreCert) throws Exception
    {
        int return_code = super.makeConnection(UrlString, UserName, Password, ignoreCert);

        connUrl = new URL(UrlString);
        this.ignoreCert = ignoreCert;

        return return_code;
    }

    /* The web service address of the connection. */
    public URL getConnectionUrl()
    {
        return connUrl;
    }

    /* True when the connection was made with the server's certificate ignored. */
    public boolean isIgnoreCert()
    {
        return ignoreCert;
    }

    /*
     * ********************************************************************
     * Service objects and server facts
     * ********************************************************************
     */

    public ManagedObjectReference getRootFolder()
    {
        return _serviceContent.getRootFolder();
    }

    public ManagedObjectReference getPropertyCollector()
    {
        return _serviceContent.getPropertyCollector();
    }

    public ManagedObjectReference getEventManager()
    {
        return _serviceContent.getEventManager();
    }

    public ManagedObjectReference getFileManager()
    {
        return _serviceContent.getFileManager();
    }

    /* virtualCenter for a vCenter server, esxServer for a host agent, errorFault otherwise. */
    public VMwareServerType getVmwareServerType() throws Exception
    {
        String apiType = _serviceContent.getAbout().getApiType();
        log.debug("Server api type is " + apiType);
        if(apiType.equals("VirtualCenter"))
        {
            return VMwareServerType.virtualCenter;
        }
        if(apiType.equals("HostAgent"))
        {
            return VMwareServerType.esxServer;
        }
        return VMwareServerType.errorFault;
    }

    /* Product version of the connected server, e.g. "5.5.0". */
    public String GetESXServerVersion() throws Exception
    {
        return _serviceContent.getAbout().getVersion();
    }

    /*
     * ********************************************************************
     * Property collector
     * ********************************************************************
     */

    private TraversalSpec traversal(String name, String type, String path, String... selections)
    {
        TraversalSpec spec = new TraversalSpec();
        spec.setName(name);
        spec.setType(type);
        spec.setPath(path);
        spec.setSkip(Boolean.FALSE);
        SelectionSpec[] selectSet = new SelectionSpec[selections.length];
        for(int i = 0; i < selections.length; i++)
        {
            selectSet[i] = new SelectionSpec();
            selectSet[i].setName(selections[i]);
        }
        spec.setSelectSet(selectSet);
        return spec;
    }

    /*
     * The traversal from an inventory object down to what the look-ups ask for: folders,
     * datacenters (their host and vm folders), compute resources (hosts and root pool) and
     * resource pools (child pools and the VMs of vApps, which are in no folder).
     */
    private SelectionSpec[] buildFullTraversal()
    {
        return new SelectionSpec[] {
                traversal("visitFolders", "Folder", "childEntity", "visitFolders", "dcToHf", "dcToVmf", "crToH", "crToRp"),
                traversal("dcToHf", "Datacenter", "hostFolder", "visitFolders"),
                traversal("dcToVmf", "Datacenter", "vmFolder", "visitFolders"),
                traversal("crToH", "ComputeResource", "host"),
                traversal("crToRp", "ComputeResource", "resourcePool", "rpToRp", "rpToVm"),
                traversal("rpToRp", "ResourcePool", "resourcePool", "rpToRp", "rpToVm"),
                traversal("rpToVm", "ResourcePool", "vm")};
    }

    /* Retrieves the properties of the objects of the type found from obj (obj included) through the select set. */
    private ObjectContent[] retrieve(ManagedObjectReference collector, ManagedObjectReference obj, String type, String[] props,
            SelectionSpec[] selectSet) throws Exception
    {
        PropertySpec propSpec = new PropertySpec();
        propSpec.setType(type);
        propSpec.setAll(Boolean.FALSE);
        propSpec.setPathSet(props);

        ObjectSpec objSpec = new ObjectSpec();
        objSpec.setObj(obj);
        objSpec.setSkip(Boolean.FALSE);
        objSpec.setSelectSet(selectSet);

        PropertyFilterSpec filterSpec = new PropertyFilterSpec();
        filterSpec.setPropSet(new PropertySpec[] {propSpec});
        filterSpec.setObjectSet(new ObjectSpec[] {objSpec});

        return _service.retrieveProperties(collector, new PropertyFilterSpec[] {filterSpec});
    }

    /* The given properties of every object of the type below root (the root folder when null), root included. */
    private ObjectContent[] getDecendentContents(ManagedObjectReference root, String type, String[] props) throws Exception
    {
        ObjectContent[] contents = retrieve(getPropertyCollector(), (root == null) ? getRootFolder() : root, type, props, buildFullTraversal());
        return (contents == null) ? new ObjectContent[0] : contents;
    }

    /* The references of every object of the type below root (root folder when null). */
    public ArrayList<ManagedObjectReference> getDecendentMoRefs(ManagedObjectReference root, String type) throws Exception
    {
        ArrayList<ManagedObjectReference> morList = new ArrayList<ManagedObjectReference>();
        for(ObjectContent content : getDecendentContents(root, type, new String[] {"name"}))
        {
            morList.add(content.getObj());
        }
        return morList;
    }

    /* The first object of the type below root (root folder when null), or null. */
    public ManagedObjectReference getFirstDecendentMoRef(ManagedObjectReference root, String type) throws Exception
    {
        ArrayList<ManagedObjectReference> morList = getDecendentMoRefs(root, type);
        return morList.isEmpty() ? null : morList.get(0);
    }

    /* The first object of the type below root (root folder when null) whose name is name, or null. */
    public ManagedObjectReference getDecendentMoRef(ManagedObjectReference root, String type, String name) throws Exception
    {
        for(ObjectContent content : getDecendentContents(root, type, new String[] {"name"}))
        {
            if(propertyValue(content, "name").equals(name))
            {
                return content.getObj();
            }
        }
        return null;
    }

    /* Retrieves properties of one object through the collector (the session's collector when null); null for no object. */
    public ObjectContent[] getObjectProperties(ManagedObjectReference collector, ManagedObjectReference mor, String[] properties) throws Exception
    {
        if(mor == null)
        {
            return null;
        }
        return retrieve((collector == null) ? getPropertyCollector() : collector, mor, mor.getType(), properties, null);
    }

    /* The value of the named property in one object's content, or null when it is not there. */
    private Object propertyValue(ObjectContent content, String name)
    {
        if(content.getPropSet() != null)
        {
            for(DynamicProperty prop : content.getPropSet())
            {
                if(name.equals(prop.getName()))
                {
                    return prop.getVal();
                }
            }
        }
        return null;
    }

    /*
     * The value of one property (a path such as "config.hardware.device" is allowed) of an object,
     * or null when the object or the property is unset.
     */
    public Object getDynamicProperty(ManagedObjectReference mor, String propertyName) throws Exception
    {
        ObjectContent[] contents;
        try
        {
            contents = getObjectProperties(null, mor, new String[] {propertyName});
        }
        catch(Exception e)
        {
            // A property the object's type does not have is the same as an unset one here, which
            // is how the folder walks tell a folder (childEntity) from a virtual machine.
            if(e.getClass().getSimpleName().equals("InvalidProperty"))
            {
                log.debug("Property " + propertyName + " not available on " + mor.get_value());
                return null;
            }
            throw e;
        }
        if(contents == null || contents.length == 0)
        {
            return null;
        }
        return propertyValue(contents[0], propertyName);
    }

    /* A property holding a managed object reference, or null. */
    public ManagedObjectReference getMoRefProp(ManagedObjectReference mor, String propertyName) throws Exception
    {
        return (ManagedObjectReference) getDynamicProperty(mor, propertyName);
    }

    /* A text property, or null when it is unset or cannot be read; it never throws (the event monitor logs with it). */
    public String getProp(ManagedObjectReference mor, String propertyName)
    {
        try
        {
            return (String) getDynamicProperty(mor, propertyName);
        }
        catch(Exception e)
        {
            log.error("Unable to read property " + propertyName + ": " + e);
            return null;
        }
    }

    /* The managed object id, e.g. "vm-21". */
    public String getMorefID(ManagedObjectReference mor)
    {
        return mor.get_value();
    }

    /*
     * ********************************************************************
     * Inventory look-ups
     * ********************************************************************
     */

    public ManagedObjectReference getHostFolder(ManagedObjectReference dcmor) throws Exception
    {
        return getMoRefProp(dcmor, "hostFolder");
    }

    public ManagedObjectReference getVMFolder(ManagedObjectReference dcmor) throws Exception
    {
        return getMoRefProp(dcmor, "vmFolder");
    }

    /* The host of that name below the host folder, or null. */
    public ManagedObjectReference getHost(ManagedObjectReference hostFolder, String hostName) throws Exception
    {
        return getDecendentMoRef(hostFolder, "HostSystem", hostName);
    }

    /* The compute resource (or cluster) the host belongs to: its parent; null for no host. */
    public ManagedObjectReference getCRMor(ManagedObjectReference hostmor, ManagedObjectReference hostFolder) throws Exception
    {
        return getMoRefProp(hostmor, "parent");
    }

    /*
     * The id of the datacenter the VM belongs to, up its parents; a VM in a vApp has no parent
     * folder, so the walk starts at its resource pool.
     */
    public String GetDCNamefromVMMoref(ManagedObjectReference vmMor) throws Exception
    {
        ManagedObjectReference current = getMoRefProp(vmMor, "parent");
        if(current == null)
        {
            current = getMoRefProp(vmMor, "resourcePool");
        }
        while(!current.getType().equals("Datacenter"))
        {
            current = getMoRefProp(current, "parent");
        }
        return current.get_value();
    }

    /* The id of the datacenter holding a datastore of that name, or null. */
    public String GetDatacenterNameEx(String datastoreName) throws Exception
    {
        for(ManagedObjectReference dcmor : getDecendentMoRefs(null, "Datacenter"))
        {
            for(ManagedObjectReference dsmor : (ManagedObjectReference[]) getDynamicProperty(dcmor, "datastore"))
            {
                if(getProp(dsmor, "name").equals(datastoreName))
                {
                    return dcmor.get_value();
                }
            }
        }
        log.error("No datacenter found for datastore " + datastoreName);
        return null;
    }

    /*
     * ********************************************************************
     * Virtual machine look-ups
     * ********************************************************************
     */

    /* Every VM with its name and instance UUID. */
    private ObjectContent[] getAllVMs() throws Exception
    {
        return getDecendentContents(null, "VirtualMachine", new String[] {"name", "config.instanceUuid"});
    }

    /* The VM with that instance UUID, else the first VM with that name; null when nothing matches. */
    public ManagedObjectReference findVMInstUuid_vmname(String instUuid, String vmName) throws Exception
    {
        ManagedObjectReference byName = null;
        for(ObjectContent vm : getAllVMs())
        {
            if(instUuid != null && instUuid.equalsIgnoreCase((String) propertyValue(vm, "config.instanceUuid")))
            {
                return vm.getObj();
            }
            if(byName == null && propertyValue(vm, "name").equals(vmName))
            {
                byName = vm.getObj();
            }
        }
        return byName;
    }

    /*
     * The one VM with that instance UUID, or with that name when no UUID is given. No fall back
     * from UUID to name; null when no VM or more than one matches.
     */
    public ManagedObjectReference findUniqueVMByInstUuid_vmname(String instUuid, String vmName) throws Exception
    {
        ManagedObjectReference found = null;
        for(ObjectContent vm : getAllVMs())
        {
            boolean match = (instUuid == null || instUuid.length() == 0) ? propertyValue(vm, "name").equals(vmName)
                    : instUuid.equalsIgnoreCase((String) propertyValue(vm, "config.instanceUuid"));
            if(match && found != null)
            {
                log.error("More than one VM found with instance UUID " + instUuid + " and name " + vmName);
                return null;
            }
            if(match)
            {
                found = vm.getObj();
            }
        }
        return found;
    }

    /* The hardware version ("vmx-07" ...) of the VM found by instance UUID and name, or null. */
    public String findVMVersion(String instUuid, String vmName) throws Exception
    {
        ManagedObjectReference vmMor = findVMInstUuid_vmname(instUuid, vmName);
        if(vmMor == null)
        {
            log.error("Unable to find VM with " + instUuid + " and " + vmName);
            return null;
        }
        return getVMHardwareVersion(vmMor);
    }

    /* The hardware version ("vmx-07" ...) of the VM. */
    public String getVMHardwareVersion(ManagedObjectReference vmMor) throws Exception
    {
        return (String) getDynamicProperty(vmMor, "config.version");
    }

    /* The configuration of a VM or of a snapshot. */
    public VirtualMachineConfigInfo getVMConfigInfo(ManagedObjectReference mor) throws Exception
    {
        return (VirtualMachineConfigInfo) getDynamicProperty(mor, "config");
    }

    /* The configuration of the VM found by name and instance UUID, or null. */
    public VirtualMachineConfigInfo getVMConfigInfo(String vmName, String instUuid) throws Exception
    {
        ManagedObjectReference vmMor = findVMInstUuid_vmname(instUuid, vmName);
        if(vmMor == null)
        {
            log.error("Unable to find VM with " + instUuid + " and " + vmName);
            return null;
        }
        return getVMConfigInfo(vmMor);
    }

    private static String valueOrEmpty(Object value)
    {
        return (value == null) ? "" : value.toString();
    }

    /* A VM_Info of the VM from the given property paths; texts not read, or unset, are "". */
    private VM_Info readVMInfo(ManagedObjectReference vmMor, String[] paths) throws Exception
    {
        ObjectContent vm = getObjectProperties(null, vmMor, paths)[0];

        VM_Info vmInfo = new VM_Info();
        vmInfo.initialize();
        vmInfo.setVMName(valueOrEmpty(propertyValue(vm, "name")));
        vmInfo.setVMUUID(valueOrEmpty(propertyValue(vm, "config.uuid")));
        vmInfo.setvmInstanceUUID(valueOrEmpty(propertyValue(vm, "config.instanceUuid")));
        vmInfo.setvmGuestOS(valueOrEmpty(propertyValue(vm, "config.guestFullName")));
        vmInfo.setVmVersion(valueOrEmpty(propertyValue(vm, "config.version")));
        vmInfo.setVMVMX(valueOrEmpty(propertyValue(vm, "config.files.vmPathName")));
        vmInfo.setUEFI(isUefi((OptionValue[]) propertyValue(vm, "config.extraConfig")));
        vmInfo.setVMHostName(valueOrEmpty(propertyValue(vm, "guest.hostName")));
        vmInfo.setVMIP(valueOrEmpty(propertyValue(vm, "guest.ipAddress")));
        vmInfo.setPowerState(isPoweredOn(propertyValue(vm, "runtime.powerState")));
        vmInfo.setvmEsxHost(valueOrEmpty(getProp((ManagedObjectReference) propertyValue(vm, "runtime.host"), "name")));
        vmInfo.setVMresPool(valueOrEmpty(getProp((ManagedObjectReference) propertyValue(vm, "resourcePool"), "name")));
        return vmInfo;
    }

    /*
     * Everything VM_Info holds about the VM: names, UUIDs, vmx path, host, guest OS, power state, IP
     * address, resource pool, hardware version and UEFI firmware.
     */
    public VM_Info getVMInfo(ManagedObjectReference vmMor) throws Exception
    {
        return readVMInfo(vmMor, new String[] {"name", "config.uuid", "config.instanceUuid", "config.guestFullName", "config.version",
                "config.files.vmPathName", "config.extraConfig", "guest.hostName", "guest.ipAddress", "runtime.powerState",
                "runtime.host", "resourcePool"});
    }

    /* The name, instance UUID, guest OS and power state of the VM; with getAll everything getVMInfo reads. */
    public VM_Info getVMBasicInfo(ManagedObjectReference vmMor, boolean getAll) throws Exception
    {
        if(getAll)
        {
            return getVMInfo(vmMor);
        }
        return readVMInfo(vmMor, new String[] {"name", "config.instanceUuid", "config.guestFullName", "runtime.powerState"});
    }

    private static boolean isPoweredOn(Object state)
    {
        return (state != null) && ((VirtualMachinePowerState) state).getValue().equals("poweredOn");
    }

    private static boolean isUefi(OptionValue[] extraConfig)
    {
        if(extraConfig != null)
        {
            for(OptionValue option : extraConfig)
            {
                if(option.getKey().equals("firmware"))
                {
                    return "efi".equals(option.getValue());
                }
            }
        }
        return false;
    }

    /* The VM's power state; errorFault when it cannot be read. */
    public powerState getVMPowerState(ManagedObjectReference vmMor) throws Exception
    {
        VirtualMachinePowerState state = (VirtualMachinePowerState) getDynamicProperty(vmMor, "runtime.powerState");
        if(state == null)
        {
            log.error("Unable to read the power state");
            return powerState.errorFault;
        }
        return powerState.valueOf(state.getValue());
    }

    /* The version of the VMware Tools in the VM (config.tools.toolsVersion), 0 when none is known. */
    public int getVMToolsInfo(ManagedObjectReference vmMor) throws Exception
    {
        Integer version = (Integer) getDynamicProperty(vmMor, "config.tools.toolsVersion");
        return (version == null) ? 0 : version.intValue();
    }

    /* The device labels of the VM's network adapters, in device order. */
    public ArrayList<String> getVirtualNicLabels(ManagedObjectReference vmMor) throws Exception
    {
        ArrayList<String> labels = new ArrayList<String>();
        for(VirtualDevice device : getVMConfigInfo(vmMor).getHardware().getDevice())
        {
            if(device instanceof VirtualEthernetCard)
            {
                labels.add(device.getDeviceInfo().getLabel());
            }
        }
        return labels;
    }

    /* The disks of a VM's or snapshot's configuration, in device order; none for no object (an unknown snapshot). */
    private ArrayList<VirtualDisk> getVirtualDisks(ManagedObjectReference mor) throws Exception
    {
        ArrayList<VirtualDisk> disks = new ArrayList<VirtualDisk>();
        VirtualMachineConfigInfo config = getVMConfigInfo(mor);
        if(config == null)
        {
            return disks;
        }
        for(VirtualDevice device : config.getHardware().getDevice())
        {
            if(device instanceof VirtualDisk)
            {
                disks.add((VirtualDisk) device);
            }
        }
        return disks;
    }

    /* The file names ("[ds] folder/disk.vmdk") of the VM's disks, in device order. */
    public ArrayList<String> getVMDiskUrls(ManagedObjectReference vmMor) throws Exception
    {
        ArrayList<String> diskUrls = new ArrayList<String>();
        for(VirtualDisk disk : getVirtualDisks(vmMor))
        {
            diskUrls.add(((VirtualDeviceFileBackingInfo) disk.getBacking()).getFileName());
        }
        return diskUrls;
    }

    /*
     * One Disk_Info per disk of the VM, as SnapshotManager gives them for a snapshot: file name,
     * device key, unit number, capacity, change id, disk UUID, mode, compatibility mode
     * (raw device mappings) and datastore type.
     */
    public ArrayList<Disk_Info> getVMDiskInfo(ManagedObjectReference vmMor) throws Exception
    {
        ArrayList<Disk_Info> diskInfos = new ArrayList<Disk_Info>();
        for(VirtualDisk disk : getVirtualDisks(vmMor))
        {
            Disk_Info diskInfo = new Disk_Info();
            diskInfo.setDiskDeviceKey(disk.getKey());
            diskInfo.setDiskUnitNumber(disk.getUnitNumber());
            diskInfo.setSizeinKB(disk.getCapacityInKB());
            String datastoreType = GetDatastoreTypeFromvDisk(disk);
            diskInfo.setDatastoreType(datastoreType == null ? "" : datastoreType);
            if(disk.getBacking() instanceof VirtualDiskRawDiskMappingVer1BackingInfo)
            {
                VirtualDiskRawDiskMappingVer1BackingInfo rdm = (VirtualDiskRawDiskMappingVer1BackingInfo) disk.getBacking();
                diskInfo.setdiskURL(rdm.getFileName());
                diskInfo.setchangeID(rdm.getChangeId() == null ? "" : rdm.getChangeId());
                diskInfo.setUUID(rdm.getUuid());
                diskInfo.setDiskMode(rdm.getDiskMode());
                diskInfo.setDiskCompMode(rdm.getCompatibilityMode());
            }
            else
            {
                VirtualDiskFlatVer2BackingInfo flat = (VirtualDiskFlatVer2BackingInfo) disk.getBacking();
                diskInfo.setdiskURL(flat.getFileName());
                diskInfo.setchangeID(flat.getChangeId());
                diskInfo.setUUID(flat.getUuid());
                diskInfo.setDiskMode(flat.getDiskMode());
                diskInfo.setDiskCompMode("");
            }
            diskInfos.add(diskInfo);
        }
        return diskInfos;
    }

    /* The capacity in KB of the disk with that device key in a VM's or snapshot's configuration, 0 if absent. */
    public long getVMDiskCapacityInKB(ManagedObjectReference mor, Integer diskDeviceKey) throws Exception
    {
        for(VirtualDisk disk : getVirtualDisks(mor))
        {
            if(disk.getKey() == diskDeviceKey.intValue())
            {
                return disk.getCapacityInKB();
            }
        }
        log.error("No disk with device key " + diskDeviceKey);
        return 0;
    }

    /* The type ("VMFS", "NFS" ...) of the datastore holding the disk, or null. */
    public String GetDatastoreTypeFromvDisk(VirtualDisk vDisk) throws Exception
    {
        return (String) getDynamicProperty(((VirtualDeviceFileBackingInfo) vDisk.getBacking()).getDatastore(), "summary.type");
    }

    /*
     * ********************************************************************
     * Tasks
     * ********************************************************************
     */

    /* Waits for the task to end; true when it succeeded. A failure is logged with its message. */
    public boolean getTaskInfo(ManagedObjectReference taskMor) throws Exception
    {
        return "Success".equals(getTaskError(taskMor));
    }

    /* Waits for the task to end; "Success" when it succeeded, otherwise the task's error message. */
    public String getTaskError(ManagedObjectReference taskMor) throws Exception
    {
        String state = ((TaskInfoState) getDynamicProperty(taskMor, "info.state")).getValue();
        while(state.equals(TaskInfoState.queued.getValue()) || state.equals(TaskInfoState.running.getValue()))
        {
            Thread.sleep(TASK_POLL_INTERVAL_MS);
            state = ((TaskInfoState) getDynamicProperty(taskMor, "info.state")).getValue();
        }
        if(state.equals(TaskInfoState.success.getValue()))
        {
            log.debug("Task " + taskMor.get_value() + " succeeded");
            return "Success";
        }
        String message = ((LocalizedMethodFault) getDynamicProperty(taskMor, "info.error")).getLocalizedMessage();
        log.error("Task " + taskMor.get_value() + " failed: " + message);
        return message;
    }

    /*
     * ********************************************************************
     * Datastore paths
     * ********************************************************************
     */

    /* "ds" becomes "[ds]". */
    public String getDataStoreinBracket(String datastore)
    {
        return "[" + datastore + "]";
    }

    /* The datastore of a datastore path: "[ds] folder/vm.vmx" gives "ds". */
    public String getDataStoreFromPath(String path)
    {
        return path.substring(path.indexOf('[') + 1, path.indexOf(']'));
    }

    /* The datastore given for a disk: datastoreList[i] for the diskList[i] that is path, or null. */
    public String getDataStoreFromMatchingPath(String path, String[] diskList, String[] datastoreList)
    {
        for(int i = 0; i < diskList.length; i++)
        {
            if(path.equals(diskList[i]))
            {
                return datastoreList[i];
            }
        }
        return null;
    }

    /* The change tracking file beside a disk: "vm_000001.vmdk" gives "vm_000001-ctk.vmdk". */
    public String GetCTKFileName(String diskFileName)
    {
        return diskFileName.substring(0, diskFileName.lastIndexOf(".vmdk")) + "-ctk.vmdk";
    }

    /*
     * ********************************************************************
     * Helpers for creating a VM
     * ********************************************************************
     */

    /* The simple class name of a device or backing class name: "com.vmware.vim25.VirtualDisk" gives "VirtualDisk". */
    public String getDeviceType(String className)
    {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /*
     * The devices a new VM gets by default on this compute resource and host, from the environment
     * browser's config option. An empty array when they cannot be read (the callers do not throw).
     */
    public VirtualDevice[] getDefaultDevices(ManagedObjectReference computeResMor, ManagedObjectReference hostMor)
    {
        try
        {
            return _service.queryConfigOption(getMoRefProp(computeResMor, "environmentBrowser"), null, hostMor).getDefaultDevice();
        }
        catch(Exception e)
        {
            log.error("Unable to read the default devices: " + e);
            return new VirtualDevice[0];
        }
    }

    /* The networks, datastores ... that VMs on this host can use, from the environment browser. */
    public ConfigTarget getConfigTargetForHost(ManagedObjectReference computeResMor, ManagedObjectReference hostMor) throws Exception
    {
        return _service.queryConfigTarget(getMoRefProp(computeResMor, "environmentBrowser"), hostMor);
    }

    /* The CPU feature mask of a VM configuration as the specs that add it to a new VM; null for none. */
    public VirtualMachineCpuIdInfoSpec[] getCPUFeatureMask(HostCpuIdInfo[] cpuFeatureMask)
    {
        if(cpuFeatureMask == null)
        {
            return null;
        }
        VirtualMachineCpuIdInfoSpec[] specs = new VirtualMachineCpuIdInfoSpec[cpuFeatureMask.length];
        for(int i = 0; i < cpuFeatureMask.length; i++)
        {
            specs[i] = new VirtualMachineCpuIdInfoSpec();
            specs[i].setOperation("add");
            specs[i].setInfo(cpuFeatureMask[i]);
        }
        return specs;
    }

    /*
     * The file info placing a new VM's files on a datastore: "[ds]" as the vmx path, the server
     * choosing folder and file names.
     */
    public VirtualMachineFileInfo getVMFiles(String datastoreInfo)
    {
        VirtualMachineFileInfo files = new VirtualMachineFileInfo();
        files.setVmPathName(datastoreInfo);
        return files;
    }
}
