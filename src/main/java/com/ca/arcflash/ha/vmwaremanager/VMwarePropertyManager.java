package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.AboutInfo;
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
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigOption;
import com.vmware.vim25.VirtualMachineCpuIdInfoSpec;
import com.vmware.vim25.VirtualMachineFileInfo;
import com.vmware.vim25.VirtualMachinePowerState;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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

    public VMwarePropertyManager()
    {
        super();
    }

    /*
     * Builds the web service address, e.g. http://127.0.0.1:8085/sdk. A port of 0 or less leaves the
     * port out, so the protocol's default port is used.
     */
    public static String generateUrl(String protocol, String server, long port)
    {
        String host = server;
        // A literal IPv6 address needs brackets inside a URL.
        if(host != null && host.indexOf(':') != -1 && !host.startsWith("["))
        {
            host = "[" + host + "]";
        }
        if(port > 0)
        {
            return protocol + "://" + host + ":" + port + "/sdk";
        }
        return protocol + "://" + host + "/sdk";
    }

    /*
     * Connects as VMwareHostConnection does and remembers the address, which the datastore file
     * transfers (FileManager) need.
     */
    @Override
    public int makeConnection(String UrlString, String UserName, String Password, boolean ignoreCert) throws Exception
    {
        int return_code = super.makeConnection(UrlString, UserName, Password, ignoreCert);

        connUrl = new URL(UrlString);

        return return_code;
    }

    /* The web service address of the connection, null before makeConnection. */
    public URL getConnectionUrl()
    {
        return connUrl;
    }

    /*
     * ********************************************************************
     * Service objects
     * ********************************************************************
     */

    public ManagedObjectReference getRootFolder()
    {
        if(_serviceContent == null)
        {
            log.error("Not connected: no service content");
            return null;
        }
        return _serviceContent.getRootFolder();
    }

    public ManagedObjectReference getPropertyCollector()
    {
        if(_serviceContent == null)
        {
            log.error("Not connected: no service content");
            return null;
        }
        return _serviceContent.getPropertyCollector();
    }

    public ManagedObjectReference getEventManager()
    {
        if(_serviceContent == null)
        {
            log.error("Not connected: no service content");
            return null;
        }
        return _serviceContent.getEventManager();
    }

    public ManagedObjectReference getFileManager()
    {
        if(_serviceContent == null)
        {
            log.error("Not connected: no service content");
            return null;
        }
        return _serviceContent.getFileManager();
    }

    /*
     * ********************************************************************
     * Server facts
     * ********************************************************************
     */

    /* virtualCenter for a vCenter server, esxServer for a host agent, errorFault otherwise. */
    public VMwareServerType getVmwareServerType() throws Exception
    {
        AboutInfo about = (_serviceContent != null) ? _serviceContent.getAbout() : null;
        if(about == null || about.getApiType() == null)
        {
            log.error("Unable to read the server's about information");
            return VMwareServerType.errorFault;
        }
        String apiType = about.getApiType();
        log.debug("Server api type is " + apiType);
        if(apiType.equalsIgnoreCase("VirtualCenter"))
        {
            return VMwareServerType.virtualCenter;
        }
        if(apiType.equalsIgnoreCase("HostAgent"))
        {
            return VMwareServerType.esxServer;
        }
        return VMwareServerType.errorFault;
    }

    /* Product version of the connected server, e.g. "5.5.0", or null when unknown. */
    public String GetESXServerVersion() throws Exception
    {
        AboutInfo about = (_serviceContent != null) ? _serviceContent.getAbout() : null;
        if(about == null)
        {
            log.error("Unable to read the server's about information");
            return null;
        }
        return about.getVersion();
    }

    /*
     * ********************************************************************
     * Property collector
     * ********************************************************************
     */

    /*
     * The traversal from any inventory object down to everything below it: folders, datacenters
     * (their host, vm, datastore and network folders), compute resources (hosts and root pool),
     * resource pools (child pools and VMs) and hosts (their VMs).
     */
    private SelectionSpec[] buildFullTraversal()
    {
        TraversalSpec rpToVm = new TraversalSpec();
        rpToVm.setName("rpToVm");
        rpToVm.setType("ResourcePool");
        rpToVm.setPath("vm");
        rpToVm.setSkip(Boolean.FALSE);
        rpToVm.setSelectSet(new SelectionSpec[] {});

        TraversalSpec rpToRp = new TraversalSpec();
        rpToRp.setName("rpToRp");
        rpToRp.setType("ResourcePool");
        rpToRp.setPath("resourcePool");
        rpToRp.setSkip(Boolean.FALSE);
        rpToRp.setSelectSet(new SelectionSpec[] {selection("rpToRp"), selection("rpToVm")});

        TraversalSpec crToRp = new TraversalSpec();
        crToRp.setName("crToRp");
        crToRp.setType("ComputeResource");
        crToRp.setPath("resourcePool");
        crToRp.setSkip(Boolean.FALSE);
        crToRp.setSelectSet(new SelectionSpec[] {selection("rpToRp"), selection("rpToVm")});

        TraversalSpec crToH = new TraversalSpec();
        crToH.setName("crToH");
        crToH.setType("ComputeResource");
        crToH.setPath("host");
        crToH.setSkip(Boolean.FALSE);
        crToH.setSelectSet(new SelectionSpec[] {selection("HToVm")});

        TraversalSpec hToVm = new TraversalSpec();
        hToVm.setName("HToVm");
        hToVm.setType("HostSystem");
        hToVm.setPath("vm");
        hToVm.setSkip(Boolean.FALSE);
        hToVm.setSelectSet(new SelectionSpec[] {selection("visitFolders")});

        TraversalSpec dcToHf = new TraversalSpec();
        dcToHf.setName("dcToHf");
        dcToHf.setType("Datacenter");
        dcToHf.setPath("hostFolder");
        dcToHf.setSkip(Boolean.FALSE);
        dcToHf.setSelectSet(new SelectionSpec[] {selection("visitFolders")});

        TraversalSpec dcToVmf = new TraversalSpec();
        dcToVmf.setName("dcToVmf");
        dcToVmf.setType("Datacenter");
        dcToVmf.setPath("vmFolder");
        dcToVmf.setSkip(Boolean.FALSE);
        dcToVmf.setSelectSet(new SelectionSpec[] {selection("visitFolders")});

        TraversalSpec dcToDs = new TraversalSpec();
        dcToDs.setName("dcToDs");
        dcToDs.setType("Datacenter");
        dcToDs.setPath("datastoreFolder");
        dcToDs.setSkip(Boolean.FALSE);
        dcToDs.setSelectSet(new SelectionSpec[] {selection("visitFolders")});

        TraversalSpec dcToNet = new TraversalSpec();
        dcToNet.setName("dcToNet");
        dcToNet.setType("Datacenter");
        dcToNet.setPath("networkFolder");
        dcToNet.setSkip(Boolean.FALSE);
        dcToNet.setSelectSet(new SelectionSpec[] {selection("visitFolders")});

        TraversalSpec visitFolders = new TraversalSpec();
        visitFolders.setName("visitFolders");
        visitFolders.setType("Folder");
        visitFolders.setPath("childEntity");
        visitFolders.setSkip(Boolean.FALSE);
        visitFolders.setSelectSet(new SelectionSpec[] {selection("visitFolders"), selection("dcToHf"), selection("dcToVmf"),
                selection("dcToDs"), selection("dcToNet"), selection("crToH"), selection("crToRp"), selection("HToVm"),
                selection("rpToRp"), selection("rpToVm")});

        return new SelectionSpec[] {visitFolders, dcToHf, dcToVmf, dcToDs, dcToNet, crToH, crToRp, hToVm, rpToRp, rpToVm};
    }

    private SelectionSpec selection(String name)
    {
        SelectionSpec spec = new SelectionSpec();
        spec.setName(name);
        return spec;
    }

    /* A ClusterComputeResource is a ComputeResource and a VirtualApp a ResourcePool, as the property collector sees types. */
    private boolean isOfType(ManagedObjectReference mor, String type)
    {
        if(mor == null || mor.getType() == null || type == null)
        {
            return false;
        }
        if(mor.getType().equals(type))
        {
            return true;
        }
        return (type.equals("ComputeResource") && mor.getType().equals("ClusterComputeResource"))
                || (type.equals("ResourcePool") && mor.getType().equals("VirtualApp"));
    }

    /*
     * Retrieves the given properties of every object of the given type below root (the root folder
     * when root is null), root included when it has that type. Each object appears once.
     */
    private ObjectContent[] getDecendentContents(ManagedObjectReference root, String type, String[] props) throws Exception
    {
        if(root == null)
        {
            root = getRootFolder();
        }
        if(root == null || type == null)
        {
            return new ObjectContent[0];
        }

        PropertySpec propSpec = new PropertySpec();
        propSpec.setType(type);
        propSpec.setAll(Boolean.FALSE);
        propSpec.setPathSet(props);

        ObjectSpec objSpec = new ObjectSpec();
        objSpec.setObj(root);
        objSpec.setSkip(Boolean.FALSE);
        objSpec.setSelectSet(buildFullTraversal());

        PropertyFilterSpec filterSpec = new PropertyFilterSpec();
        filterSpec.setPropSet(new PropertySpec[] {propSpec});
        filterSpec.setObjectSet(new ObjectSpec[] {objSpec});

        ObjectContent[] contents = _service.retrieveProperties(getPropertyCollector(), new PropertyFilterSpec[] {filterSpec});
        if(contents == null)
        {
            return new ObjectContent[0];
        }

        ArrayList<ObjectContent> result = new ArrayList<ObjectContent>();
        Set<String> seen = new HashSet<String>();
        for(ObjectContent content : contents)
        {
            if(content == null || !isOfType(content.getObj(), type))
            {
                continue;
            }
            if(seen.add(content.getObj().getType() + ":" + content.getObj().get_value()))
            {
                result.add(content);
            }
        }
        return result.toArray(new ObjectContent[result.size()]);
    }

    /* The references of every object of the type below root (root folder when null); never null. */
    public ArrayList<ManagedObjectReference> getDecendentMoRefs(ManagedObjectReference root, String type) throws Exception
    {
        ArrayList<ManagedObjectReference> morList = new ArrayList<ManagedObjectReference>();
        ObjectContent[] contents = getDecendentContents(root, type, new String[] {"name"});
        for(ObjectContent content : contents)
        {
            morList.add(content.getObj());
        }
        log.debug("Found " + morList.size() + " objects of type " + type);
        return morList;
    }

    /* The first object of the type below root (root folder when null), or null. */
    public ManagedObjectReference getFirstDecendentMoRef(ManagedObjectReference root, String type) throws Exception
    {
        ArrayList<ManagedObjectReference> morList = getDecendentMoRefs(root, type);
        if(morList.size() == 0)
        {
            return null;
        }
        return morList.get(0);
    }

    /* The first object of the type below root (root folder when null) whose name is name, or null. */
    public ManagedObjectReference getDecendentMoRef(ManagedObjectReference root, String type, String name) throws Exception
    {
        if(name == null)
        {
            return null;
        }
        ObjectContent[] contents = getDecendentContents(root, type, new String[] {"name"});
        for(ObjectContent content : contents)
        {
            Object value = propertyValue(content, "name");
            if(value != null && name.equals(value.toString()))
            {
                return content.getObj();
            }
        }
        return null;
    }

    /*
     * Retrieves properties of one object through the given collector (the session's collector when
     * null). No property names, or an empty list, retrieves all of them.
     */
    public ObjectContent[] getObjectProperties(ManagedObjectReference collector, ManagedObjectReference mor, String[] properties) throws Exception
    {
        if(mor == null)
        {
            return null;
        }
        if(collector == null)
        {
            collector = getPropertyCollector();
        }

        PropertySpec propSpec = new PropertySpec();
        propSpec.setType(mor.getType());
        boolean all = (properties == null || properties.length == 0);
        propSpec.setAll(Boolean.valueOf(all));
        if(!all)
        {
            propSpec.setPathSet(properties);
        }

        ObjectSpec objSpec = new ObjectSpec();
        objSpec.setObj(mor);
        objSpec.setSkip(Boolean.FALSE);

        PropertyFilterSpec filterSpec = new PropertyFilterSpec();
        filterSpec.setPropSet(new PropertySpec[] {propSpec});
        filterSpec.setObjectSet(new ObjectSpec[] {objSpec});

        return _service.retrieveProperties(collector, new PropertyFilterSpec[] {filterSpec});
    }

    /* The value of the named property in one object's content, or null when it is not there. */
    private Object propertyValue(ObjectContent content, String name)
    {
        if(content == null || content.getPropSet() == null)
        {
            return null;
        }
        for(DynamicProperty prop : content.getPropSet())
        {
            if(prop != null && name.equals(prop.getName()))
            {
                return prop.getVal();
            }
        }
        return null;
    }

    /* The properties of one object's content by name. */
    private Map<String, Object> propertyMap(ObjectContent[] contents)
    {
        Map<String, Object> values = new HashMap<String, Object>();
        if(contents == null)
        {
            return values;
        }
        for(ObjectContent content : contents)
        {
            if(content == null || content.getPropSet() == null)
            {
                continue;
            }
            for(DynamicProperty prop : content.getPropSet())
            {
                if(prop != null && prop.getName() != null)
                {
                    values.put(prop.getName(), prop.getVal());
                }
            }
        }
        return values;
    }

    /*
     * The value of one property (a path such as "config.hardware.device" is allowed) of an object:
     * the object itself, arrays as arrays, or null when the object or the property is unset.
     */
    public Object getDynamicProperty(ManagedObjectReference mor, String propertyName) throws Exception
    {
        if(mor == null || propertyName == null)
        {
            return null;
        }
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
        Object value = propertyValue(contents[0], propertyName);
        if(value == null && contents[0].getPropSet() != null && contents[0].getPropSet().length == 1)
        {
            // Only one path was asked for, so a single property under another name is that one.
            value = contents[0].getPropSet()[0].getVal();
        }
        return value;
    }

    /* A property holding a managed object reference, or null. */
    public ManagedObjectReference getMoRefProp(ManagedObjectReference mor, String propertyName) throws Exception
    {
        Object value = getDynamicProperty(mor, propertyName);
        if(value instanceof ManagedObjectReference)
        {
            return (ManagedObjectReference) value;
        }
        if(value != null)
        {
            log.error("Property " + propertyName + " is not a managed object reference");
        }
        return null;
    }

    /*
     * A property as text, or null when it is unset or cannot be read. It never throws, so that the
     * event monitor can use it in its log lines.
     */
    public String getProp(ManagedObjectReference mor, String propertyName)
    {
        try
        {
            Object value = getDynamicProperty(mor, propertyName);
            if(value == null)
            {
                return null;
            }
            return value.toString();
        }
        catch(Exception e)
        {
            log.error("Unable to read property " + propertyName + ": " + (e.getMessage() == null ? e : e.getMessage()));
            return null;
        }
    }

    /* The managed object id, e.g. "vm-21". */
    public String getMorefID(ManagedObjectReference mor)
    {
        if(mor == null)
        {
            return null;
        }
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

    /* The host of that name (ignoring case) below the host folder, or null. */
    public ManagedObjectReference getHost(ManagedObjectReference hostFolder, String hostName) throws Exception
    {
        if(hostName == null)
        {
            return null;
        }
        ObjectContent[] contents = getDecendentContents(hostFolder, "HostSystem", new String[] {"name"});
        for(ObjectContent content : contents)
        {
            Object name = propertyValue(content, "name");
            if(name != null && hostName.equalsIgnoreCase(name.toString()))
            {
                return content.getObj();
            }
        }
        log.debug("Host " + hostName + " not found");
        return null;
    }

    /*
     * The compute resource (or cluster) the host belongs to: the host's parent, or else the compute
     * resource below the host folder that lists the host. Null when the host is null or not found.
     */
    public ManagedObjectReference getCRMor(ManagedObjectReference hostmor, ManagedObjectReference hostFolder) throws Exception
    {
        if(hostmor == null)
        {
            return null;
        }
        ManagedObjectReference parent = getMoRefProp(hostmor, "parent");
        if(isOfType(parent, "ComputeResource"))
        {
            return parent;
        }
        ObjectContent[] contents = getDecendentContents(hostFolder, "ComputeResource", new String[] {"host"});
        for(ObjectContent content : contents)
        {
            Object hosts = propertyValue(content, "host");
            if(hosts instanceof ManagedObjectReference[])
            {
                for(ManagedObjectReference host : (ManagedObjectReference[]) hosts)
                {
                    if(host != null && hostmor.get_value().equals(host.get_value()))
                    {
                        return content.getObj();
                    }
                }
            }
        }
        log.error("No compute resource found for host " + hostmor.get_value());
        return null;
    }

    /*
     * The id of the datacenter the VM belongs to: up its parents (the resource pool's parents for a
     * VM inside a vApp), or else the datacenter whose inventory holds it.
     */
    public String GetDCNamefromVMMoref(ManagedObjectReference vmMor) throws Exception
    {
        if(vmMor == null)
        {
            return null;
        }
        ManagedObjectReference current = getMoRefProp(vmMor, "parent");
        if(current == null)
        {
            current = getMoRefProp(vmMor, "resourcePool");
        }
        int depth = 0;
        while(current != null && depth < 64)
        {
            if("Datacenter".equals(current.getType()))
            {
                return current.get_value();
            }
            current = getMoRefProp(current, "parent");
            depth++;
        }

        ArrayList<ManagedObjectReference> dcMors = getDecendentMoRefs(null, "Datacenter");
        for(ManagedObjectReference dcmor : dcMors)
        {
            for(ManagedObjectReference vm : getDecendentMoRefs(dcmor, "VirtualMachine"))
            {
                if(vmMor.get_value().equals(vm.get_value()))
                {
                    return dcmor.get_value();
                }
            }
        }
        log.error("No datacenter found for VM " + vmMor.get_value());
        return null;
    }

    /* The id of the datacenter in which one of the hosts sees a datastore of that name, or null. */
    public String GetDatacenterNameEx(String datastoreName) throws Exception
    {
        if(datastoreName == null)
        {
            return null;
        }
        String dsName = stripBrackets(datastoreName);
        ArrayList<ManagedObjectReference> dcMors = getDecendentMoRefs(null, "Datacenter");
        for(ManagedObjectReference dcmor : dcMors)
        {
            for(ManagedObjectReference hostmor : getDecendentMoRefs(dcmor, "HostSystem"))
            {
                Object datastores = getDynamicProperty(hostmor, "datastore");
                if(!(datastores instanceof ManagedObjectReference[]))
                {
                    continue;
                }
                for(ManagedObjectReference dsmor : (ManagedObjectReference[]) datastores)
                {
                    if(dsName.equals(getProp(dsmor, "name")))
                    {
                        return dcmor.get_value();
                    }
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

    private static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    /*
     * Finds a VM by instance UUID, falling back to its name. A UUID shared by several VMs picks the
     * one with that name, else the first. When no VM has the UUID (or none is given), the first VM
     * with that name is returned. Null when nothing matches.
     */
    public ManagedObjectReference findVMInstUuid_vmname(String instUuid, String vmName) throws Exception
    {
        ObjectContent[] vms = getAllVMs();
        ManagedObjectReference byUuid = null;
        ManagedObjectReference byName = null;
        for(ObjectContent vm : vms)
        {
            Object uuid = propertyValue(vm, "config.instanceUuid");
            Object name = propertyValue(vm, "name");
            boolean nameMatch = !isEmpty(vmName) && name != null && vmName.equals(name.toString());
            if(!isEmpty(instUuid) && uuid != null && instUuid.equalsIgnoreCase(uuid.toString()))
            {
                if(nameMatch || isEmpty(vmName))
                {
                    return vm.getObj();
                }
                if(byUuid == null)
                {
                    byUuid = vm.getObj();
                }
            }
            if(nameMatch && byName == null)
            {
                byName = vm.getObj();
            }
        }
        if(byUuid != null)
        {
            return byUuid;
        }
        if(byName == null)
        {
            log.debug("No VM found with instance UUID " + instUuid + " and name " + vmName);
        }
        return byName;
    }

    /*
     * Finds the one VM with that instance UUID (narrowed by name when several share it), or by name
     * alone when no UUID is given. There is no fall back from UUID to name, and a match that is not
     * unique gives null.
     */
    public ManagedObjectReference findUniqueVMByInstUuid_vmname(String instUuid, String vmName) throws Exception
    {
        if(isEmpty(instUuid) && isEmpty(vmName))
        {
            return null;
        }
        ObjectContent[] vms = getAllVMs();
        ArrayList<ObjectContent> matches = new ArrayList<ObjectContent>();
        for(ObjectContent vm : vms)
        {
            Object uuid = propertyValue(vm, "config.instanceUuid");
            Object name = propertyValue(vm, "name");
            if(!isEmpty(instUuid))
            {
                if(uuid != null && instUuid.equalsIgnoreCase(uuid.toString()))
                {
                    matches.add(vm);
                }
            }
            else if(name != null && vmName.equals(name.toString()))
            {
                matches.add(vm);
            }
        }
        if(matches.size() > 1 && !isEmpty(instUuid) && !isEmpty(vmName))
        {
            ArrayList<ObjectContent> named = new ArrayList<ObjectContent>();
            for(ObjectContent vm : matches)
            {
                Object name = propertyValue(vm, "name");
                if(name != null && vmName.equals(name.toString()))
                {
                    named.add(vm);
                }
            }
            matches = named;
        }
        if(matches.size() == 1)
        {
            return matches.get(0).getObj();
        }
        if(matches.size() > 1)
        {
            log.error("More than one VM found with instance UUID " + instUuid + " and name " + vmName);
        }
        else
        {
            log.debug("No VM found with instance UUID " + instUuid + " and name " + vmName);
        }
        return null;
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

    /* The hardware version ("vmx-07" ...) of the VM, or null. */
    public String getVMHardwareVersion(ManagedObjectReference vmMor) throws Exception
    {
        Object version = getDynamicProperty(vmMor, "config.version");
        return (version == null) ? null : version.toString();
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

    /*
     * Everything VM_Info holds about the VM: names, UUIDs, vmx path, host, guest OS, power state, IP
     * address, resource pool, hardware version and UEFI firmware. Missing texts are "".
     */
    public VM_Info getVMInfo(ManagedObjectReference vmMor) throws Exception
    {
        if(vmMor == null)
        {
            return null;
        }
        ObjectContent[] contents = getObjectProperties(null, vmMor, new String[] {"name", "config", "guest.hostName",
                "guest.ipAddress", "runtime.powerState", "runtime.host", "resourcePool"});
        Map<String, Object> values = propertyMap(contents);

        VM_Info vmInfo = new VM_Info();
        vmInfo.initialize();

        VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) values.get("config");
        Object name = values.get("name");
        if(name == null && config != null)
        {
            name = config.getName();
        }
        vmInfo.setVMName(valueOrEmpty(name));
        vmInfo.setVMHostName(valueOrEmpty(values.get("guest.hostName")));
        vmInfo.setVMIP(valueOrEmpty(values.get("guest.ipAddress")));
        vmInfo.setPowerState(isPoweredOn(values.get("runtime.powerState")));

        if(config != null)
        {
            vmInfo.setVMUUID(valueOrEmpty(config.getUuid()));
            vmInfo.setvmInstanceUUID(valueOrEmpty(config.getInstanceUuid()));
            vmInfo.setvmGuestOS(valueOrEmpty(config.getGuestFullName()));
            vmInfo.setVmVersion(valueOrEmpty(config.getVersion()));
            if(config.getFiles() != null)
            {
                vmInfo.setVMVMX(valueOrEmpty(config.getFiles().getVmPathName()));
            }
            vmInfo.setUEFI(isUefi(config.getExtraConfig()));
        }

        Object hostMor = values.get("runtime.host");
        if(hostMor instanceof ManagedObjectReference)
        {
            vmInfo.setvmEsxHost(valueOrEmpty(getProp((ManagedObjectReference) hostMor, "name")));
        }
        Object poolMor = values.get("resourcePool");
        if(poolMor instanceof ManagedObjectReference)
        {
            vmInfo.setVMresPool(valueOrEmpty(getProp((ManagedObjectReference) poolMor, "name")));
        }
        return vmInfo;
    }

    /*
     * The name, instance UUID, guest OS and power state of the VM, the other texts left ""; with
     * getAll everything getVMInfo reads.
     */
    public VM_Info getVMBasicInfo(ManagedObjectReference vmMor, boolean getAll) throws Exception
    {
        if(getAll)
        {
            return getVMInfo(vmMor);
        }
        if(vmMor == null)
        {
            return null;
        }
        ObjectContent[] contents = getObjectProperties(null, vmMor, new String[] {"name", "config.instanceUuid",
                "config.guestFullName", "runtime.powerState"});
        Map<String, Object> values = propertyMap(contents);

        VM_Info vmInfo = new VM_Info();
        vmInfo.initialize();
        vmInfo.setVMName(valueOrEmpty(values.get("name")));
        vmInfo.setvmInstanceUUID(valueOrEmpty(values.get("config.instanceUuid")));
        vmInfo.setvmGuestOS(valueOrEmpty(values.get("config.guestFullName")));
        vmInfo.setPowerState(isPoweredOn(values.get("runtime.powerState")));
        return vmInfo;
    }

    private static boolean isPoweredOn(Object state)
    {
        return (state instanceof VirtualMachinePowerState)
                && "poweredOn".equalsIgnoreCase(((VirtualMachinePowerState) state).getValue());
    }

    private static boolean isUefi(OptionValue[] extraConfig)
    {
        if(extraConfig == null)
        {
            return false;
        }
        for(OptionValue option : extraConfig)
        {
            if(option != null && "firmware".equals(option.getKey()))
            {
                return "efi".equals(option.getValue());
            }
        }
        return false;
    }

    /* The VM's power state; errorFault when it cannot be read. */
    public powerState getVMPowerState(ManagedObjectReference vmMor) throws Exception
    {
        Object state = getDynamicProperty(vmMor, "runtime.powerState");
        if(!(state instanceof VirtualMachinePowerState))
        {
            log.error("Unable to read the power state");
            return powerState.errorFault;
        }
        String value = ((VirtualMachinePowerState) state).getValue();
        if("poweredOn".equalsIgnoreCase(value))
        {
            return powerState.poweredOn;
        }
        if("poweredOff".equalsIgnoreCase(value))
        {
            return powerState.poweredOff;
        }
        if("suspended".equalsIgnoreCase(value))
        {
            return powerState.suspended;
        }
        return powerState.errorFault;
    }

    /* The version of the VMware Tools in the VM (config.tools.toolsVersion), 0 when none is known. */
    public int getVMToolsInfo(ManagedObjectReference vmMor) throws Exception
    {
        Object version = getDynamicProperty(vmMor, "config.tools.toolsVersion");
        if(version instanceof Number)
        {
            return ((Number) version).intValue();
        }
        log.debug("No VMware Tools version known for the VM");
        return 0;
    }

    /* The device labels of the VM's network adapters, in device order; null without a configuration. */
    public ArrayList<String> getVirtualNicLabels(ManagedObjectReference vmMor) throws Exception
    {
        VirtualMachineConfigInfo config = getVMConfigInfo(vmMor);
        if(config == null || config.getHardware() == null)
        {
            return null;
        }
        ArrayList<String> labels = new ArrayList<String>();
        VirtualDevice[] devices = config.getHardware().getDevice();
        if(devices != null)
        {
            for(VirtualDevice device : devices)
            {
                if(device instanceof VirtualEthernetCard && device.getDeviceInfo() != null)
                {
                    labels.add(device.getDeviceInfo().getLabel());
                }
            }
        }
        return labels;
    }

    /* The VM's disks in device order. */
    private ArrayList<VirtualDisk> getVirtualDisks(VirtualMachineConfigInfo config)
    {
        ArrayList<VirtualDisk> disks = new ArrayList<VirtualDisk>();
        if(config == null || config.getHardware() == null || config.getHardware().getDevice() == null)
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

    /* The file names ("[ds] folder/disk.vmdk") of the VM's disks, in device order; null without a configuration. */
    public ArrayList<String> getVMDiskUrls(ManagedObjectReference vmMor) throws Exception
    {
        VirtualMachineConfigInfo config = getVMConfigInfo(vmMor);
        if(config == null)
        {
            log.error("Unable to read the VM configuration");
            return null;
        }
        ArrayList<String> diskUrls = new ArrayList<String>();
        for(VirtualDisk disk : getVirtualDisks(config))
        {
            if(disk.getBacking() instanceof VirtualDeviceFileBackingInfo)
            {
                diskUrls.add(((VirtualDeviceFileBackingInfo) disk.getBacking()).getFileName());
            }
        }
        return diskUrls;
    }

    /*
     * One Disk_Info per disk of the VM: file name, device key, capacity, change id, disk UUID, mode,
     * compatibility mode (raw device mappings) and datastore type. As for snapshot disks, the unit
     * number holds the device key, which is unique within the VM. Null without a configuration.
     */
    public ArrayList<Disk_Info> getVMDiskInfo(ManagedObjectReference vmMor) throws Exception
    {
        VirtualMachineConfigInfo config = getVMConfigInfo(vmMor);
        if(config == null)
        {
            log.error("Unable to read the VM configuration");
            return null;
        }
        ArrayList<Disk_Info> diskInfos = new ArrayList<Disk_Info>();
        for(VirtualDisk disk : getVirtualDisks(config))
        {
            Disk_Info diskInfo = new Disk_Info();
            diskInfo.setDiskDeviceKey(disk.getKey());
            diskInfo.setDiskUnitNumber(disk.getKey());
            diskInfo.setSizeinKB(disk.getCapacityInKB());
            String datastoreType = GetDatastoreTypeFromvDisk(disk);
            diskInfo.setDatastoreType(datastoreType == null ? "" : datastoreType);

            VirtualDeviceBackingInfo backing = disk.getBacking();
            if(backing instanceof VirtualDiskRawDiskMappingVer1BackingInfo)
            {
                VirtualDiskRawDiskMappingVer1BackingInfo rdm = (VirtualDiskRawDiskMappingVer1BackingInfo) backing;
                diskInfo.setdiskURL(rdm.getFileName());
                diskInfo.setchangeID(rdm.getChangeId() == null ? "" : rdm.getChangeId());
                diskInfo.setUUID(rdm.getUuid());
                diskInfo.setDiskMode(rdm.getDiskMode());
                diskInfo.setDiskCompMode(rdm.getCompatibilityMode());
            }
            else if(backing instanceof VirtualDiskFlatVer2BackingInfo)
            {
                VirtualDiskFlatVer2BackingInfo flat = (VirtualDiskFlatVer2BackingInfo) backing;
                diskInfo.setdiskURL(flat.getFileName());
                diskInfo.setchangeID(flat.getChangeId());
                diskInfo.setUUID(flat.getUuid());
                diskInfo.setDiskMode(flat.getDiskMode());
                diskInfo.setDiskCompMode("");
            }
            else if(backing instanceof VirtualDeviceFileBackingInfo)
            {
                diskInfo.setdiskURL(((VirtualDeviceFileBackingInfo) backing).getFileName());
                diskInfo.setDiskCompMode("");
            }
            diskInfos.add(diskInfo);
        }
        return diskInfos;
    }

    /* The capacity in KB of the disk with that device key in a VM's or snapshot's configuration, 0 if absent. */
    public long getVMDiskCapacityInKB(ManagedObjectReference mor, Integer diskDeviceKey) throws Exception
    {
        if(diskDeviceKey == null)
        {
            return 0;
        }
        VirtualMachineConfigInfo config = getVMConfigInfo(mor);
        for(VirtualDisk disk : getVirtualDisks(config))
        {
            if(disk.getKey() == diskDeviceKey.intValue())
            {
                return disk.getCapacityInKB();
            }
        }
        log.error("No disk with device key " + diskDeviceKey);
        return 0;
    }

    /*
     * The type ("VMFS", "NFS" ...) of the datastore holding the disk: the backing's datastore, or the
     * datastore named in the file name. Null when it cannot be told.
     */
    public String GetDatastoreTypeFromvDisk(VirtualDisk vDisk) throws Exception
    {
        if(vDisk == null || !(vDisk.getBacking() instanceof VirtualDeviceFileBackingInfo))
        {
            return null;
        }
        VirtualDeviceFileBackingInfo backing = (VirtualDeviceFileBackingInfo) vDisk.getBacking();
        ManagedObjectReference dsMor = backing.getDatastore();
        if(dsMor == null)
        {
            String dsName = getDataStoreFromPath(backing.getFileName());
            if(dsName == null)
            {
                return null;
            }
            ObjectContent[] contents = getDecendentContents(null, "Datastore", new String[] {"name"});
            for(ObjectContent content : contents)
            {
                Object name = propertyValue(content, "name");
                if(name != null && dsName.equals(name.toString()))
                {
                    dsMor = content.getObj();
                    break;
                }
            }
        }
        if(dsMor == null)
        {
            return null;
        }
        Object type = getDynamicProperty(dsMor, "summary.type");
        return (type == null) ? null : type.toString();
    }

    /*
     * ********************************************************************
     * Tasks
     * ********************************************************************
     */

    /* Waits until the task has ended and gives its final state, or null when it cannot be read. */
    private TaskInfoState waitForTask(ManagedObjectReference taskMor) throws Exception
    {
        while(true)
        {
            Object state = getDynamicProperty(taskMor, "info.state");
            if(!(state instanceof TaskInfoState))
            {
                log.error("Unable to read the state of task " + taskMor.get_value());
                return null;
            }
            String value = ((TaskInfoState) state).getValue();
            if(TaskInfoState.success.getValue().equals(value) || TaskInfoState.error.getValue().equals(value))
            {
                return (TaskInfoState) state;
            }
            Thread.sleep(TASK_POLL_INTERVAL_MS);
        }
    }

    /* The localized message of the task's error, or a text naming the fault. */
    private String getTaskErrorMessage(ManagedObjectReference taskMor) throws Exception
    {
        Object error = getDynamicProperty(taskMor, "info.error");
        if(error instanceof LocalizedMethodFault)
        {
            LocalizedMethodFault fault = (LocalizedMethodFault) error;
            if(fault.getLocalizedMessage() != null && fault.getLocalizedMessage().length() > 0)
            {
                return fault.getLocalizedMessage();
            }
            if(fault.getFault() != null)
            {
                return fault.getFault().getClass().getSimpleName();
            }
        }
        return "Task failed with an unknown error";
    }

    /* Waits for the task to end; true when it succeeded. A failure is logged with its message. */
    public boolean getTaskInfo(ManagedObjectReference taskMor) throws Exception
    {
        if(taskMor == null)
        {
            log.error("taskMor is null");
            return false;
        }
        TaskInfoState state = waitForTask(taskMor);
        if(state != null && TaskInfoState.success.getValue().equals(state.getValue()))
        {
            log.debug("Task " + taskMor.get_value() + " succeeded");
            return true;
        }
        if(state != null)
        {
            log.error("Task " + taskMor.get_value() + " failed: " + getTaskErrorMessage(taskMor));
        }
        return false;
    }

    /* Waits for the task to end; "Success" when it succeeded, otherwise the task's error message. */
    public String getTaskError(ManagedObjectReference taskMor) throws Exception
    {
        if(taskMor == null)
        {
            log.error("taskMor is null");
            return "Task not created";
        }
        TaskInfoState state = waitForTask(taskMor);
        if(state == null)
        {
            return "Unable to read the task state";
        }
        if(TaskInfoState.success.getValue().equals(state.getValue()))
        {
            log.debug("Task " + taskMor.get_value() + " succeeded");
            return "Success";
        }
        String message = getTaskErrorMessage(taskMor);
        log.error("Task " + taskMor.get_value() + " failed: " + message);
        return message;
    }

    /*
     * ********************************************************************
     * Datastore paths
     * ********************************************************************
     */

    private static String stripBrackets(String datastore)
    {
        String name = datastore.trim();
        if(name.startsWith("["))
        {
            name = name.substring(1);
        }
        if(name.endsWith("]"))
        {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    /* "ds" becomes "[ds]"; a name already in brackets is kept; null stays null. */
    public String getDataStoreinBracket(String datastore)
    {
        if(datastore == null)
        {
            return null;
        }
        String name = datastore.trim();
        if(name.startsWith("[") && name.endsWith("]"))
        {
            return name;
        }
        return "[" + stripBrackets(name) + "]";
    }

    /* The datastore of a datastore path: "[ds] folder/vm.vmx" gives "ds"; null without brackets. */
    public String getDataStoreFromPath(String path)
    {
        if(path == null)
        {
            return null;
        }
        int begin = path.indexOf('[');
        int end = path.indexOf(']', begin + 1);
        if(begin == -1 || end == -1)
        {
            return null;
        }
        return path.substring(begin + 1, end);
    }

    /* The part of a datastore path after the datastore: "[ds] folder/disk.vmdk" gives "folder/disk.vmdk". */
    private static String getPathInDatastore(String path)
    {
        int end = path.indexOf(']');
        return (end == -1) ? path.trim() : path.substring(end + 1).trim();
    }

    /*
     * The datastore given for a disk: datastoreList[i] for the diskList[i] that names the same disk
     * as path (the whole path, else the path inside the datastore, else the file name, ignoring
     * case). Null when no entry matches.
     */
    public String getDataStoreFromMatchingPath(String path, String[] diskList, String[] datastoreList)
    {
        if(path == null || diskList == null || datastoreList == null)
        {
            return null;
        }
        int count = Math.min(diskList.length, datastoreList.length);
        for(int i = 0; i < count; i++)
        {
            if(diskList[i] != null && diskList[i].trim().equalsIgnoreCase(path.trim()))
            {
                return datastoreList[i];
            }
        }
        String inDatastore = getPathInDatastore(path);
        for(int i = 0; i < count; i++)
        {
            if(diskList[i] != null && getPathInDatastore(diskList[i]).equalsIgnoreCase(inDatastore))
            {
                return datastoreList[i];
            }
        }
        String fileName = inDatastore.substring(inDatastore.lastIndexOf('/') + 1);
        for(int i = 0; i < count; i++)
        {
            if(diskList[i] == null)
            {
                continue;
            }
            String other = getPathInDatastore(diskList[i]);
            if(other.substring(other.lastIndexOf('/') + 1).equalsIgnoreCase(fileName))
            {
                return datastoreList[i];
            }
        }
        log.debug("No datastore listed for disk " + path);
        return null;
    }

    /* The change tracking file beside a disk: "vm_000001.vmdk" gives "vm_000001-ctk.vmdk". */
    public String GetCTKFileName(String diskFileName)
    {
        if(diskFileName == null)
        {
            return null;
        }
        String base = diskFileName;
        if(base.toLowerCase().endsWith(".vmdk"))
        {
            base = base.substring(0, base.length() - ".vmdk".length());
        }
        return base + "-ctk.vmdk";
    }

    /*
     * ********************************************************************
     * Helpers for creating a VM
     * ********************************************************************
     */

    /* The simple class name of a device or backing class name: "com.vmware.vim25.VirtualDisk" gives "VirtualDisk". */
    public String getDeviceType(String className)
    {
        if(className == null)
        {
            return "";
        }
        String type = className.substring(className.lastIndexOf('.') + 1);
        return type.substring(type.lastIndexOf('$') + 1);
    }

    /*
     * The devices a new VM gets by default on this compute resource and host, from the environment
     * browser's config option. An empty array when they cannot be read.
     */
    public VirtualDevice[] getDefaultDevices(ManagedObjectReference computeResMor, ManagedObjectReference hostMor)
    {
        try
        {
            ManagedObjectReference envBrowser = getMoRefProp(computeResMor, "environmentBrowser");
            if(envBrowser == null)
            {
                log.error("No environment browser for the compute resource");
                return new VirtualDevice[0];
            }
            VirtualMachineConfigOption cfgOpt = _service.queryConfigOption(envBrowser, null, hostMor);
            if(cfgOpt == null || cfgOpt.getDefaultDevice() == null)
            {
                log.error("No default devices returned for the host");
                return new VirtualDevice[0];
            }
            return cfgOpt.getDefaultDevice();
        }
        catch(Exception e)
        {
            log.error("Unable to read the default devices: " + (e.getMessage() == null ? e : e.getMessage()));
            return new VirtualDevice[0];
        }
    }

    /* The networks, datastores ... that VMs on this host can use, from the environment browser. */
    public ConfigTarget getConfigTargetForHost(ManagedObjectReference computeResMor, ManagedObjectReference hostMor) throws Exception
    {
        ManagedObjectReference envBrowser = getMoRefProp(computeResMor, "environmentBrowser");
        if(envBrowser == null)
        {
            log.error("No environment browser for the compute resource");
            throw new Exception("No environment browser found for the compute resource.");
        }
        ConfigTarget configTarget = _service.queryConfigTarget(envBrowser, hostMor);
        if(configTarget == null)
        {
            log.error("No config target returned for the host");
            throw new Exception("No config target found for the host.");
        }
        return configTarget;
    }

    /* The CPU feature mask of a VM configuration as the specs that add it to a new VM; null for none. */
    public VirtualMachineCpuIdInfoSpec[] getCPUFeatureMask(HostCpuIdInfo[] cpuFeatureMask)
    {
        if(cpuFeatureMask == null || cpuFeatureMask.length == 0)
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
        files.setVmPathName(getDataStoreinBracket(datastoreInfo));
        return files;
    }
}
