/* Stand-in for a vSphere server's vim25 service (not a real vCenter): answers every VimPortType call on
 * the in-memory model of Inventory, read from the inventory file, and keeps the VMs' files under the
 * data directory, one folder a datastore. */
package standin;

import com.vmware.vim25.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class StandInVim implements VimPortType {
    /** The size of disk that one queryChangedDiskAreas answer covers, as a server pages its answers. */
    static final long CHANGED_AREA_PAGE = 4L * 1024 * 1024;
    static final int SECTOR = 512;
    static final int MAX_SNAPSHOT_DEPTH = 31;

    public final Inventory inv = new Inventory();
    final File dataDir;
    private final Properties conf = new Properties();
    private final ServiceContent content = new ServiceContent();
    private final ManagedObjectReference datacenter;
    private final List<Event> events = new ArrayList<>();
    private int cancelGeneration;

    public StandInVim(File inventoryFile, File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (FileInputStream in = new FileInputStream(inventoryFile)) {
            conf.load(in);
        }
        AboutInfo about = new AboutInfo();
        about.setApiType(conf.getProperty("about.apiType"));
        about.setVersion(conf.getProperty("about.version"));
        content.setAbout(about);
        content.setRootFolder(inv.add("Folder", "group-d1").ref);
        content.setPropertyCollector(inv.add("PropertyCollector", "propertyCollector").ref);
        content.setSessionManager(inv.add("SessionManager", "SessionManager").ref);
        content.setEventManager(inv.add("EventManager", "EventManager").ref);
        content.setFileManager(inv.add("FileManager", "FileManager").ref);
        Inventory.Node licMgr = inv.add("LicenseManager", "LicenseManager");
        content.setLicenseManager(licMgr.ref);
        licMgr.props.put("licenseAssignmentManager", inv.add("LicenseAssignmentManager", "LicenseAssignmentManager").ref);
        licMgr.props.put("licenses", licenses());

        String dcId = conf.getProperty("datacenter");
        Inventory.Node dc = inv.add("Datacenter", dcId);
        datacenter = dc.ref;
        Inventory.Node hostFolder = inv.add("Folder", "group-h4");
        Inventory.Node vmFolder = inv.add("Folder", "group-v3");
        dc.props.put("name", conf.getProperty(dcId + ".name"));
        dc.props.put("parent", content.getRootFolder());
        dc.props.put("hostFolder", hostFolder.ref);
        dc.props.put("vmFolder", vmFolder.ref);
        inv.node(content.getRootFolder()).props.put("name", "Datacenters");
        inv.node(content.getRootFolder()).props.put("childEntity", new ManagedObjectReference[] {dc.ref});
        hostFolder.props.put("name", "host");
        hostFolder.props.put("parent", dc.ref);
        vmFolder.props.put("name", "vm");
        vmFolder.props.put("parent", dc.ref);
        vmFolder.props.put("childEntity", new ManagedObjectReference[0]);
        hostFolder.props.put("childEntity", new ManagedObjectReference[0]);
        for (String id : list("folders")) {
            Inventory.Node folder = inv.add("Folder", id);
            folder.props.put("name", conf.getProperty(id + ".name"));
            folder.props.put("parent", vmFolder.ref);
            folder.props.put("childEntity", new ManagedObjectReference[0]);
            vmFolder.props.put("childEntity", Inventory.withRef(vmFolder.props.get("childEntity"), folder.ref, true));
        }

        for (String id : list("datastores")) {
            Inventory.Node ds = inv.add("Datastore", id);
            String name = conf.getProperty(id + ".name");
            DatastoreSummary summary = new DatastoreSummary();
            summary.setType(conf.getProperty(id + ".type"));
            summary.setCapacity(Long.parseLong(conf.getProperty(id + ".capacity")));
            summary.setFreeSpace(Long.parseLong(conf.getProperty(id + ".freeSpace")));
            summary.setAccessible(true);
            HostVmfsVolume vmfs = new HostVmfsVolume();
            vmfs.setBlockSizeMb(Integer.parseInt(conf.getProperty(id + ".blockSizeMb")));
            vmfs.setMajorVersion(Integer.parseInt(conf.getProperty(id + ".vmfsVersion")));
            VmfsDatastoreInfo info = new VmfsDatastoreInfo();
            info.setVmfs(vmfs);
            ds.props.put("name", name);
            ds.props.put("summary", summary);
            ds.props.put("info", info);
            ds.props.put("vm", new ManagedObjectReference[0]);
            Inventory.Node browser = inv.add("HostDatastoreBrowser", "datastoreBrowser-" + id);
            browser.props.put("datastore", new ManagedObjectReference[] {ds.ref});
            ds.props.put("browser", browser.ref);
            dc.props.put("datastore", Inventory.withRef(dc.props.get("datastore"), ds.ref, true));
            new File(dataDir, name).mkdirs();
        }
        for (String id : list("networks")) {
            Inventory.Node net = inv.add("Network", id);
            NetworkSummary summary = new NetworkSummary();
            summary.setName(conf.getProperty(id + ".name"));
            net.props.put("name", summary.getName());
            net.props.put("summary", summary);
            dc.props.put("network", Inventory.withRef(dc.props.get("network"), net.ref, true));
        }
        for (String id : list("hosts")) {
            String crId = conf.getProperty(id + ".computeResource");
            Inventory.Node cr = inv.add("ComputeResource", crId);
            Inventory.Node host = inv.add("HostSystem", id);
            Inventory.Node pool = inv.add("ResourcePool", conf.getProperty(id + ".pool"));
            Inventory.Node env = inv.add("EnvironmentBrowser", "envbrowser-" + crId.substring(crId.indexOf('-') + 1));
            String name = conf.getProperty(id + ".name");
            ManagedObjectReference[] datastores = refs("Datastore", conf.getProperty(id + ".datastores"));
            ManagedObjectReference[] networks = refs("Network", conf.getProperty(id + ".networks"));
            cr.props.put("name", name);
            cr.props.put("parent", hostFolder.ref);
            cr.props.put("host", new ManagedObjectReference[] {host.ref});
            cr.props.put("resourcePool", pool.ref);
            cr.props.put("environmentBrowser", env.ref);
            cr.props.put("datastore", datastores);
            cr.props.put("network", networks);
            cr.props.put("summary.numCpuThreads", Short.valueOf(conf.getProperty(id + ".cpuThreads")));
            cr.props.put("summary.totalMemory", Long.valueOf(conf.getProperty(id + ".memory")));
            env.props.put("owner", cr.ref);
            hostFolder.props.put("childEntity", Inventory.withRef(hostFolder.props.get("childEntity"), cr.ref, true));

            AboutInfo product = new AboutInfo();
            product.setVersion(conf.getProperty(id + ".version"));
            product.setApiType("HostAgent");
            HostConfigSummary config = new HostConfigSummary();
            config.setProduct(product);
            HostListSummary summary = new HostListSummary();
            summary.setConfig(config);
            Inventory.Node netSystem = inv.add("HostNetworkSystem", "networkSystem-" + id.substring(id.indexOf('-') + 1));
            HostDnsConfig dns = new HostDnsConfig();
            dns.setHostName(conf.getProperty(id + ".dnsHost"));
            dns.setDomainName(conf.getProperty(id + ".dnsDomain"));
            netSystem.props.put("dnsConfig", dns);
            HostConfigManager configManager = new HostConfigManager();
            configManager.setNetworkSystem(netSystem.ref);
            host.props.put("name", name);
            host.props.put("parent", cr.ref);
            host.props.put("summary", summary);
            host.props.put("config.product", product);
            host.props.put("configManager", configManager);
            host.props.put("runtime.inMaintenanceMode", Boolean.valueOf(conf.getProperty(id + ".maintenance")));
            host.props.put("datastore", datastores);
            host.props.put("network", networks);
            host.props.put("vm", new ManagedObjectReference[0]);
            host.props.put("datastoreBrowser", inv.node(datastores[0]).props.get("browser"));
            pool.props.put("name", "Resources");
            pool.props.put("owner", cr.ref);
            pool.props.put("parent", cr.ref);
            pool.props.put("resourcePool", new ManagedObjectReference[0]);
            pool.props.put("vm", new ManagedObjectReference[0]);
        }
        for (String id : list("pools")) {
            Inventory.Node pool = inv.add("ResourcePool", id);
            Inventory.Node parent = inv.node(Inventory.mor("ResourcePool", conf.getProperty(id + ".parent")));
            pool.props.put("name", conf.getProperty(id + ".name"));
            pool.props.put("owner", parent.props.get("owner"));
            pool.props.put("parent", parent.ref);
            pool.props.put("resourcePool", new ManagedObjectReference[0]);
            pool.props.put("vm", new ManagedObjectReference[0]);
            parent.props.put("resourcePool", Inventory.withRef(parent.props.get("resourcePool"), pool.ref, true));
        }
        for (String id : list("vms")) {
            loadVm(id);
        }
    }

    private List<String> list(String key) {
        String value = conf.getProperty(key, "").trim();
        return value.isEmpty() ? new ArrayList<String>() : Arrays.asList(value.split("\\s*,\\s*"));
    }

    private ManagedObjectReference[] refs(String type, String ids) {
        List<ManagedObjectReference> refs = new ArrayList<>();
        for (String id : ids.split("\\s*,\\s*")) {
            refs.add(Inventory.mor(type, id));
        }
        return refs.toArray(new ManagedObjectReference[0]);
    }

    /** The inventory's licences, less the vstorage feature: like every licence server stand-in, it grants none. */
    private LicenseManagerLicenseInfo[] licenses() {
        List<LicenseManagerLicenseInfo> licenses = new ArrayList<>();
        for (String id : list("licenses")) {
            List<KeyAnyValue> properties = new ArrayList<>();
            for (String feature : conf.getProperty(id + ".features", "").split("\\s*,\\s*")) {
                if ("vstorage".equals(feature)) {
                    continue;
                }
                KeyValue kv = new KeyValue();
                kv.setKey(feature);
                KeyAnyValue kav = new KeyAnyValue();
                kav.setKey("feature");
                kav.setValue(kv);
                properties.add(kav);
            }
            LicenseManagerLicenseInfo info = new LicenseManagerLicenseInfo();
            info.setProperties(properties.toArray(new KeyAnyValue[0]));
            licenses.add(info);
        }
        return licenses.toArray(new LicenseManagerLicenseInfo[0]);
    }

    /** Makes an inventory VM the way createVM_Task makes one, then sets its run-time state. */
    private void loadVm(String id) throws IOException {
        String p = id + ".";
        ManagedObjectReference ds = Inventory.mor("Datastore", conf.getProperty(p + "datastore"));
        String dsName = (String) inv.node(ds).props.get("name");
        VmFiles.delete(datastoreFile(dsName, conf.getProperty(p + "name")));
        VirtualMachineConfigSpec spec = new VirtualMachineConfigSpec();
        spec.setName(conf.getProperty(p + "name"));
        spec.setGuestId(conf.getProperty(p + "guestId"));
        spec.setVersion(conf.getProperty(p + "version"));
        spec.setNumCPUs(Integer.valueOf(conf.getProperty(p + "cpus")));
        spec.setMemoryMB(Long.valueOf(conf.getProperty(p + "memoryMB")));
        spec.setUuid(conf.getProperty(p + "uuid"));
        spec.setInstanceUuid(conf.getProperty(p + "instanceUuid"));
        ToolsConfigInfo tools = new ToolsConfigInfo();
        tools.setToolsVersion(Integer.valueOf(conf.getProperty(p + "toolsVersion", "0")));
        spec.setTools(tools);
        String[] extra = conf.getProperty(p + "extraConfig", "").split("=", 2);
        if (extra.length == 2) {
            OptionValue option = new OptionValue();
            option.setKey(extra[0]);
            option.setValue(extra[1]);
            spec.setExtraConfig(new OptionValue[] {option});
        }
        VirtualMachineFileInfo files = new VirtualMachineFileInfo();
        files.setVmPathName("[" + dsName + "]");
        spec.setFiles(files);
        VirtualLsiLogicController scsi = new VirtualLsiLogicController();
        scsi.setKey(-1);
        scsi.setSharedBus(VirtualSCSISharing.noSharing);
        VirtualDisk disk = new VirtualDisk();
        disk.setKey(-2);
        disk.setControllerKey(-1);
        disk.setCapacityInKB(Long.parseLong(conf.getProperty(p + "disksKB")));
        VirtualDiskFlatVer2BackingInfo backing = new VirtualDiskFlatVer2BackingInfo();
        backing.setFileName("[" + dsName + "]");
        backing.setDiskMode("persistent");
        disk.setBacking(backing);
        VirtualE1000 nic = new VirtualE1000();
        nic.setKey(-3);
        nic.setAddressType("generated");
        VirtualEthernetCardNetworkBackingInfo nicBacking = new VirtualEthernetCardNetworkBackingInfo();
        nicBacking.setNetwork(Inventory.mor("Network", conf.getProperty(p + "network")));
        nicBacking.setDeviceName((String) inv.node(nicBacking.getNetwork()).props.get("name"));
        nic.setBacking(nicBacking);
        spec.setDeviceChange(new VirtualDeviceConfigSpec[] {
            deviceSpec(scsi, null), deviceSpec(disk, VirtualDeviceConfigSpecFileOperation.create), deviceSpec(nic, null)});
        Inventory.Node vm = makeVm(id, spec, Inventory.mor("ResourcePool", conf.getProperty(p + "pool")),
                Inventory.mor("HostSystem", conf.getProperty(p + "host")));
        vm.props.put("runtime.powerState", VirtualMachinePowerState.fromString(conf.getProperty(p + "powerState")));
        vm.props.put("guest.toolsRunningStatus", conf.getProperty(p + "tools"));
        vm.props.put("guest.ipAddress", conf.getProperty(p + "ipAddress"));
        vm.props.put("guest.hostName", conf.getProperty(p + "hostName"));
        if ("inaccessible".equals(conf.getProperty(p + "connectionState"))) {
            vm.props.remove("config");
            vm.props.put("runtime.connectionState", VirtualMachineConnectionState.inaccessible);
        }
        if (conf.getProperty(p + "folder") != null) {
            Inventory.Node folder = inv.node(Inventory.mor("Folder", conf.getProperty(p + "folder")));
            Inventory.Node parent = inv.node((ManagedObjectReference) vm.props.get("parent"));
            parent.props.put("childEntity", Inventory.withRef(parent.props.get("childEntity"), vm.ref, false));
            folder.props.put("childEntity", Inventory.withRef(folder.props.get("childEntity"), vm.ref, true));
            vm.props.put("parent", folder.ref);
        }
    }

    /** The full name that the inventory's VMs give a guest id, or the id when no VM has that guest. */
    private String guestFullName(String guestId) {
        for (String id : list("vms")) {
            if (conf.getProperty(id + ".guestId").equals(guestId)) {
                return conf.getProperty(id + ".guestFullName");
            }
        }
        return guestId;
    }

    private static VirtualDeviceConfigSpec deviceSpec(VirtualDevice device, VirtualDeviceConfigSpecFileOperation fileOp) {
        VirtualDeviceConfigSpec spec = new VirtualDeviceConfigSpec();
        spec.setOperation(VirtualDeviceConfigSpecOperation.add);
        spec.setFileOperation(fileOp);
        spec.setDevice(device);
        return spec;
    }

    // ---- faults and tasks

    static <T extends MethodFault> T fault(T fault, String message) {
        fault.setFaultString(message);
        return fault;
    }

    /**
     * Tasks are made already finished, in state success or error, so a caller never sees them
     * queued or running, while in vSphere the task runs on after the call that started it has
     * returned.
     */
    private ManagedObjectReference task(Object result, MethodFault error) {
        Inventory.Node task = inv.create("Task", "task");
        TaskInfo info = new TaskInfo();
        if (error == null) {
            info.setState(TaskInfoState.success);
            info.setResult(result);
        } else {
            LocalizedMethodFault lmf = new LocalizedMethodFault();
            lmf.setLocalizedMessage(error.getFaultString());
            info.setState(TaskInfoState.error);
            info.setError(lmf);
        }
        task.props.put("info", info);
        return task.ref;
    }

    Inventory.Node vmNode(ManagedObjectReference ref) throws RemoteException {
        Inventory.Node vm = inv.node(ref);
        if (vm == null) {
            throw fault(new RuntimeFault(), "The object " + (ref == null ? null : ref.get_value()) + " has already been deleted or has not been completely created");
        }
        return vm;
    }

    // ---- session and property collector

    public ServiceContent retrieveServiceContent(ManagedObjectReference _this) {
        return content;
    }

    /**
     * Only compares the credentials with the inventory's user and password: the locale is ignored
     * and no session is made, so later calls answer without a login, unlike vSphere, where most
     * calls need a logged-in session.
     */
    public void login(ManagedObjectReference _this, String userName, String password, String locale) throws RemoteException {
        if (!conf.getProperty("user").equals(userName) || !conf.getProperty("password").equals(password)) {
            throw fault(new InvalidLogin(), "Cannot complete login due to an incorrect user name or password.");
        }
    }

    /**
     * An empty body, where vSphere ends the session.
     */
    public void logout(ManagedObjectReference _this) {
    }

    /**
     * Ignores the locale, which vSphere keeps for the session.
     */
    public void setLocale(ManagedObjectReference _this, String locale) {
    }

    public ObjectContent[] retrieveProperties(ManagedObjectReference _this, PropertyFilterSpec[] specSet) {
        return inv.retrieve(specSet);
    }

    /**
     * partialUpdates is ignored.
     */
    public ManagedObjectReference createFilter(ManagedObjectReference _this, PropertyFilterSpec spec, boolean partialUpdates) {
        Inventory.Node filter = inv.create("PropertyFilter", "session[stand-in]filter");
        filter.props.put("spec", spec);
        return filter.ref;
    }

    public void destroyPropertyFilter(ManagedObjectReference _this) {
        inv.remove(_this);
    }

    /** Reports each event that reached a watched event history collector since the version, one change an event. */
    public UpdateSet waitForUpdates(ManagedObjectReference _this, String version) throws RemoteException {
        int seen = version == null || version.isEmpty() ? -1 : Integer.parseInt(version);
        synchronized (events) {
            int generation = cancelGeneration;
            long until = System.currentTimeMillis() + 1000;
            while (seen >= 0 && events.size() <= seen) {
                long left = until - System.currentTimeMillis();
                if (cancelGeneration != generation) {
                    throw fault(new RequestCanceled(), "The task was canceled by a user.");
                }
                // Here the wait ends after about a second without a new event and answers null,
                // while vSphere's waitForUpdates keeps waiting until something changes or the wait
                // is cancelled.
                if (left <= 0) {
                    return null;
                }
                try {
                    events.wait(left);
                } catch (InterruptedException e) {
                    throw fault(new RequestCanceled(), "The task was canceled by a user.");
                }
            }
            List<PropertyFilterUpdate> updates = new ArrayList<>();
            for (Inventory.Node filter : inv.all("PropertyFilter")) {
                List<ObjectUpdate> objects = new ArrayList<>();
                for (ObjectSpec os : ((PropertyFilterSpec) filter.props.get("spec")).getObjectSet()) {
                    Inventory.Node collector = inv.node(os.getObj());
                    // Only event history collectors are reported, and on the first call (empty
                    // version) nothing at all; vSphere also reports the other watched objects'
                    // properties, giving their full values on the first call.
                    if (seen < 0 || collector == null || !"EventHistoryCollector".equals(collector.ref.getType())) {
                        continue;
                    }
                    List<PropertyChange> changes = new ArrayList<>();
                    int from = Math.max(seen, (Integer) collector.props.get("start"));
                    for (Event event : events.subList(from, events.size())) {
                        PropertyChange change = new PropertyChange();
                        change.setOp(PropertyChangeOp.add);
                        change.setVal(event);
                        changes.add(change);
                    }
                    ObjectUpdate ou = new ObjectUpdate();
                    ou.setObj(collector.ref);
                    ou.setChangeSet(changes.toArray(new PropertyChange[0]));
                    objects.add(ou);
                }
                PropertyFilterUpdate pfu = new PropertyFilterUpdate();
                pfu.setObjectSet(objects.toArray(new ObjectUpdate[0]));
                updates.add(pfu);
            }
            UpdateSet set = new UpdateSet();
            set.setVersion(String.valueOf(events.size()));
            set.setFilterSet(updates.toArray(new PropertyFilterUpdate[0]));
            return set;
        }
    }

    public void cancelWaitForUpdates(ManagedObjectReference _this) {
        synchronized (events) {
            cancelGeneration++;
            events.notifyAll();
        }
    }

    // ---- events

    void postEvent(Event event, ManagedObjectReference vm, String message) {
        synchronized (events) {
            event.setFullFormattedMessage(message);
            if (vm != null) {
                VmEventArgument arg = new VmEventArgument();
                arg.setVm(vm);
                arg.setName((String) inv.node(vm).props.get("name"));
                event.setVm(arg);
            }
            events.add(event);
            for (Inventory.Node collector : inv.all("EventHistoryCollector")) {
                List<Event> page = new ArrayList<>(events.subList((Integer) collector.props.get("start"), events.size()));
                collector.props.put("latestPage", page.subList(Math.max(0, page.size() - 10), page.size()).toArray(new Event[0]));
            }
            events.notifyAll();
        }
    }

    public void logUserEvent(ManagedObjectReference _this, ManagedObjectReference entity, String msg) throws RemoteException {
        if (inv.node(entity) == null) {
            throw fault(new RuntimeFault(), "The object has already been deleted or has not been completely created");
        }
        postEvent(new Event(), "VirtualMachine".equals(entity.getType()) ? entity : null, "User logged event: " + msg);
    }

    /**
     * The filter spec is ignored, so every event posted after this call reaches the collector and
     * none from before it; vSphere's collector keeps only the events the filter matches, past ones
     * included.
     */
    public ManagedObjectReference createCollectorForEvents(ManagedObjectReference _this, EventFilterSpec filter) {
        Inventory.Node collector = inv.create("EventHistoryCollector", "session[stand-in]collector");
        synchronized (events) {
            collector.props.put("start", events.size());
            collector.props.put("latestPage", new Event[0]);
        }
        return collector.ref;
    }

    public void destroyCollector(ManagedObjectReference _this) {
        inv.remove(_this);
    }

    /** The events recorded so far, oldest first. */
    public List<Event> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    // ---- licences

    public LicenseAssignmentManagerLicenseAssignment[] queryAssignedLicenses(ManagedObjectReference _this, String entityId) {
        List<LicenseAssignmentManagerLicenseAssignment> list = new ArrayList<>();
        Inventory.Node entity = entityId == null ? null : inv.node(Inventory.mor("HostSystem", entityId));
        LicenseManagerLicenseInfo[] licenses = (LicenseManagerLicenseInfo[]) inv.node(content.getLicenseManager()).props.get("licenses");
        if (entity != null && licenses.length > 0) {
            LicenseAssignmentManagerLicenseAssignment a = new LicenseAssignmentManagerLicenseAssignment();
            a.setAssignedLicense(licenses[0]);
            list.add(a);
        }
        return list.toArray(new LicenseAssignmentManagerLicenseAssignment[0]);
    }

    // ---- environment browser

    public ConfigTarget queryConfigTarget(ManagedObjectReference _this, ManagedObjectReference host) {
        Inventory.Node cr = inv.node((ManagedObjectReference) inv.node(_this).props.get("owner"));
        Inventory.Node source = host != null && inv.node(host) != null ? inv.node(host) : cr;
        List<VirtualMachineNetworkInfo> networks = new ArrayList<>();
        for (ManagedObjectReference net : (ManagedObjectReference[]) source.props.get("network")) {
            VirtualMachineNetworkInfo info = new VirtualMachineNetworkInfo();
            info.setNetwork((NetworkSummary) inv.node(net).props.get("summary"));
            networks.add(info);
        }
        ConfigTarget target = new ConfigTarget();
        target.setNetwork(networks.toArray(new VirtualMachineNetworkInfo[0]));
        return target;
    }

    /**
     * key and host are ignored, and only the default devices are set.
     */
    public VirtualMachineConfigOption queryConfigOption(ManagedObjectReference _this, String key, ManagedObjectReference host) {
        VirtualMachineConfigOption option = new VirtualMachineConfigOption();
        option.setDefaultDevice(defaultDevices());
        return option;
    }

    /** The devices every new VM gets: the PCI controller (key 100, for NICs), the two IDE controllers and the SIO controller (key 400, for floppies). */
    static VirtualDevice[] defaultDevices() {
        VirtualDevice[] devices = new VirtualDevice[4];
        String[] labels = {"PCI controller 0", "IDE 0", "IDE 1", "SIO controller 0"};
        int[] keys = {100, 200, 201, 400};
        for (int i = 0; i < 4; i++) {
            VirtualController controller = i == 1 || i == 2 ? new VirtualIDEController() : new VirtualController();
            controller.setKey(keys[i]);
            controller.setBusNumber(i == 2 ? 1 : 0);
            controller.setDevice(new int[0]);
            Description d = new Description();
            d.setLabel(labels[i]);
            d.setSummary(labels[i]);
            controller.setDeviceInfo(d);
            devices[i] = controller;
        }
        return devices;
    }

    // ---- virtual machines

    public ManagedObjectReference createVM_Task(ManagedObjectReference _this, VirtualMachineConfigSpec config,
            ManagedObjectReference pool, ManagedObjectReference host) throws RemoteException {
        return createChildVM_Task(pool, config, host);
    }

    public ManagedObjectReference createChildVM_Task(ManagedObjectReference _this, VirtualMachineConfigSpec config,
            ManagedObjectReference host) throws RemoteException {
        if (inv.node(_this) == null) {
            throw fault(new RuntimeFault(), "The resource pool has already been deleted or has not been completely created");
        }
        try {
            Inventory.Node vm = makeVm(null, config, _this, host);
            return task(vm.ref, null);
        } catch (VmConfigFault e) {
            return task(null, e);
        } catch (IOException e) {
            return task(null, fault(new VimFault(), e.getMessage()));
        }
    }

    private Inventory.Node makeVm(String id, VirtualMachineConfigSpec spec, ManagedObjectReference pool,
            ManagedObjectReference host) throws IOException {
        Inventory.Node poolNode = inv.node(pool);
        if (host == null || inv.node(host) == null) {
            Inventory.Node cr = inv.node((ManagedObjectReference) poolNode.props.get("owner"));
            host = ((ManagedObjectReference[]) cr.props.get("host"))[0];
        }
        String dsName = VmFiles.datastoreOf(spec.getFiles() == null ? null : spec.getFiles().getVmPathName());
        if (dsName == null || datastore(dsName) == null) {
            throw fault(new VmConfigFault(), "Invalid datastore path '" + (spec.getFiles() == null ? null : spec.getFiles().getVmPathName()) + "'.");
        }
        for (Inventory.Node other : inv.all("VirtualMachine")) {
            if (other.props.get("name").equals(spec.getName())) {
                throw fault(new VmConfigFault(), "The name '" + spec.getName() + "' already exists.");
            }
        }
        Inventory.Node vm = id == null ? inv.create("VirtualMachine", "vm") : inv.add("VirtualMachine", id);
        VirtualMachineConfigInfo config = new VirtualMachineConfigInfo();
        config.setName(spec.getName());
        config.setVersion(spec.getVersion() == null ? "vmx-07" : spec.getVersion());
        config.setUuid(spec.getUuid() == null ? UUID.randomUUID().toString() : spec.getUuid());
        config.setInstanceUuid(spec.getInstanceUuid() == null ? UUID.randomUUID().toString() : spec.getInstanceUuid());
        config.setGuestId(spec.getGuestId());
        config.setGuestFullName(guestFullName(spec.getGuestId()));
        config.setChangeVersion(String.valueOf(System.currentTimeMillis()));
        VirtualMachineFileInfo files = new VirtualMachineFileInfo();
        files.setVmPathName("[" + dsName + "] " + spec.getName() + "/" + spec.getName() + ".vmx");
        files.setSnapshotDirectory("[" + dsName + "] " + spec.getName() + "/");
        config.setFiles(files);
        VirtualHardware hardware = new VirtualHardware();
        hardware.setNumCPU(spec.getNumCPUs() == null ? 1 : spec.getNumCPUs());
        hardware.setMemoryMB(spec.getMemoryMB() == null ? 256 : spec.getMemoryMB().intValue());
        hardware.setDevice(defaultDevices());
        config.setHardware(hardware);
        config.setFlags(new VirtualMachineFlagInfo());
        config.getFlags().setDiskUuidEnabled(Boolean.FALSE);
        config.setChangeTrackingEnabled(Boolean.FALSE);
        config.setTools(spec.getTools());
        config.setAnnotation(spec.getAnnotation());
        config.setAlternateGuestName(spec.getAlternateGuestName());
        config.setBootOptions(spec.getBootOptions());
        config.setConsolePreferences(spec.getConsolePreferences());
        config.setCpuAffinity(spec.getCpuAffinity());
        config.setMemoryAffinity(spec.getMemoryAffinity());
        config.setMemoryAllocation(spec.getMemoryAllocation());
        config.setNetworkShaper(spec.getNetworkShaper());
        config.setDefaultPowerOps(spec.getPowerOpInfo());
        config.setSwapPlacement(spec.getSwapPlacement());
        config.setFtInfo(spec.getFtInfo());
        config.setNpivNodeWorldWideName(spec.getNpivNodeWorldWideName());
        config.setNpivPortWorldWideName(spec.getNpivPortWorldWideName());
        config.setNpivWorldWideNameType(spec.getNpivWorldWideNameType());
        vm.props.put("name", spec.getName());
        vm.props.put("config", config);
        vm.props.put("parent", Inventory.mor("Folder", "group-v3"));
        vm.props.put("resourcePool", pool);
        vm.props.put("runtime.host", host);
        vm.props.put("runtime.powerState", VirtualMachinePowerState.poweredOff);
        vm.props.put("runtime.connectionState", VirtualMachineConnectionState.connected);
        vm.props.put("guest.toolsRunningStatus", "guestToolsNotRunning");
        vm.props.put("datastore", new ManagedObjectReference[] {datastore(dsName).ref});
        VmFiles.of(this, vm).create();
        try {
            applyConfig(vm, spec, true);
        } catch (VmConfigFault e) {
            VmFiles.of(this, vm).deleteAll();
            inv.remove(vm.ref);
            throw e;
        }
        inv.node(host).props.put("vm", Inventory.withRef(inv.node(host).props.get("vm"), vm.ref, true));
        poolNode.props.put("vm", Inventory.withRef(poolNode.props.get("vm"), vm.ref, true));
        Inventory.Node folder = inv.node(Inventory.mor("Folder", "group-v3"));
        folder.props.put("childEntity", Inventory.withRef(folder.props.get("childEntity"), vm.ref, true));
        Inventory.Node ds = datastore(dsName);
        ds.props.put("vm", Inventory.withRef(ds.props.get("vm"), vm.ref, true));
        return vm;
    }

    Inventory.Node datastore(String name) {
        for (Inventory.Node ds : inv.all("Datastore")) {
            if (ds.props.get("name").equals(name)) {
                return ds;
            }
        }
        return null;
    }

    /** The local file that a datastore path names, or null for an unknown datastore. */
    public File datastoreFile(String dsName, String path) {
        return datastore(dsName) == null ? null : new File(new File(dataDir, dsName), path);
    }

    File file(String datastorePath) {
        String ds = VmFiles.datastoreOf(datastorePath);
        return ds == null ? null : datastoreFile(ds, VmFiles.pathOf(datastorePath));
    }

    public ManagedObjectReference reconfigVM_Task(ManagedObjectReference _this, VirtualMachineConfigSpec spec) throws RemoteException {
        Inventory.Node vm = vmNode(_this);
        try {
            applyConfig(vm, spec, false);
            return task(null, null);
        } catch (VmConfigFault e) {
            return task(null, e);
        } catch (IOException e) {
            return task(null, fault(new VimFault(), e.getMessage()));
        }
    }

    /** Applies a config spec to a VM: its settings, then its device changes with their files. */
    private void applyConfig(Inventory.Node vm, VirtualMachineConfigSpec spec, boolean creating) throws IOException {
        synchronized (vm) {
            VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) vm.props.get("config");
            VirtualMachineConfigInfo work = copy(config);
            if (!creating && spec.getName() != null) {
                work.setName(spec.getName());
            }
            if (spec.getNumCPUs() != null) {
                work.getHardware().setNumCPU(spec.getNumCPUs());
            }
            if (spec.getMemoryMB() != null) {
                work.getHardware().setMemoryMB(spec.getMemoryMB().intValue());
            }
            if (!creating && spec.getGuestId() != null) {
                work.setGuestId(spec.getGuestId());
                work.setGuestFullName(guestFullName(spec.getGuestId()));
            }
            if (!creating && spec.getInstanceUuid() != null) {
                work.setInstanceUuid(spec.getInstanceUuid());
            }
            if (!creating && spec.getUuid() != null) {
                work.setUuid(spec.getUuid());
            }
            if (spec.getAnnotation() != null) {
                work.setAnnotation(spec.getAnnotation());
            }
            if (spec.getFlags() != null && spec.getFlags().getDiskUuidEnabled() != null) {
                work.getFlags().setDiskUuidEnabled(spec.getFlags().getDiskUuidEnabled());
            }
            if (spec.getExtraConfig() != null) {
                List<OptionValue> options = new ArrayList<>(Arrays.asList(work.getExtraConfig() == null ? new OptionValue[0] : work.getExtraConfig()));
                for (OptionValue change : spec.getExtraConfig()) {
                    options.removeIf(o -> o.getKey().equals(change.getKey()));
                    if (change.getValue() != null && !"".equals(change.getValue())) {
                        options.add(change);
                    }
                }
                work.setExtraConfig(options.isEmpty() ? null : options.toArray(new OptionValue[0]));
            }
            VmFiles files = VmFiles.of(this, vm);
            if (spec.getDeviceChange() != null) {
                // devices are hot-plugged from hardware version 7 on: an older running VM keeps its devices
                for (VirtualDeviceConfigSpec change : spec.getDeviceChange()) {
                    if (change != null && VirtualDeviceConfigSpecOperation.remove.equals(change.getOperation())
                            && vm.props.get("runtime.powerState") == VirtualMachinePowerState.poweredOn
                            && Integer.parseInt(work.getVersion().substring(4)) < 7) {
                        throw fault(new VmConfigFault(), "The device cannot be removed while the virtual machine is powered on.");
                    }
                }
                new DeviceChanges(this, work, files).apply(spec.getDeviceChange());
            }
            if (spec.getChangeTrackingEnabled() != null) {
                work.setChangeTrackingEnabled(spec.getChangeTrackingEnabled());
            }
            files.trackChanges(work);
            work.setChangeVersion(String.valueOf(System.currentTimeMillis()));
            vm.props.put("config", work);
            vm.props.put("name", work.getName());
            files.writeVmx(work);
            vm.props.put("storage.perDatastoreUsage", files.usage(work));
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Serializable> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public ManagedObjectReference rename_Task(ManagedObjectReference _this, String newName) throws RemoteException {
        Inventory.Node vm = vmNode(_this);
        VirtualMachineConfigSpec spec = new VirtualMachineConfigSpec();
        spec.setName(newName);
        for (Inventory.Node other : inv.all("VirtualMachine")) {
            if (other != vm && newName.equals(other.props.get("name"))) {
                return task(null, fault(new VimFault(), "The name '" + newName + "' already exists."));
            }
        }
        return reconfigVM_Task(_this, spec);
    }

    public ManagedObjectReference destroy_Task(ManagedObjectReference _this) throws RemoteException {
        Inventory.Node vm = vmNode(_this);
        if (vm.props.get("runtime.powerState") != VirtualMachinePowerState.poweredOff) {
            throw fault(new InvalidPowerState(), "The attempted operation cannot be performed in the current state (Powered on).");
        }
        VmFiles.of(this, vm).deleteAll();
        inv.remove(vm.ref);
        for (String type : new String[] {"HostSystem", "ResourcePool", "Folder", "Datastore"}) {
            for (Inventory.Node n : inv.all(type)) {
                String prop = "Folder".equals(type) ? "childEntity" : "vm";
                if (n.props.get(prop) instanceof ManagedObjectReference[]) {
                    n.props.put(prop, Inventory.withRef(n.props.get(prop), vm.ref, false));
                }
            }
        }
        return task(null, null);
    }

    // ---- power and guest operations

    private void power(Inventory.Node vm, VirtualMachinePowerState from, VirtualMachinePowerState to, Event event) throws RemoteException {
        Object state = vm.props.get("runtime.powerState");
        if (from != null && state != from || from == null && state == to) {
            throw fault(new InvalidPowerState(), "The attempted operation cannot be performed in the current state (" + state + ").");
        }
        vm.props.put("runtime.powerState", to);
        ToolsConfigInfo tools = ((VirtualMachineConfigInfo) vm.props.get("config")).getTools();
        if (to != VirtualMachinePowerState.poweredOn) {
            vm.props.put("guest.toolsRunningStatus", "guestToolsNotRunning");
        } else if (tools != null && tools.getToolsVersion() != null && tools.getToolsVersion() > 0) {
            // a guest whose tools are installed starts them when it boots
            vm.props.put("guest.toolsRunningStatus", "guestToolsRunning");
        }
        if (event != null) {
            postEvent(event, vm.ref, vm.props.get("name") + " on " + inv.node((ManagedObjectReference) vm.props.get("runtime.host")).props.get("name")
                    + " is " + to);
        }
    }

    /**
     * host is ignored: the VM stays on the host it was made on.
     */
    public ManagedObjectReference powerOnVM_Task(ManagedObjectReference _this, ManagedObjectReference host) throws RemoteException {
        Inventory.Node vm = vmNode(_this);
        power(vm, null, VirtualMachinePowerState.poweredOn, new VmPoweredOnEvent());
        return task(null, null);
    }

    public ManagedObjectReference powerOffVM_Task(ManagedObjectReference _this) throws RemoteException {
        Inventory.Node vm = vmNode(_this);
        power(vm, null, VirtualMachinePowerState.poweredOff, new VmPoweredOffEvent());
        return task(null, null);
    }

    /* reset and suspend report a wrong power state through the task, as their callers read it */
    public ManagedObjectReference resetVM_Task(ManagedObjectReference _this) throws RemoteException {
        Inventory.Node vm = vmNode(_this);
        try {
            power(vm, VirtualMachinePowerState.poweredOn, VirtualMachinePowerState.poweredOn, null);
        } catch (InvalidPowerState e) {
            return task(null, e);
        }
        return task(null, null);
    }

    public ManagedObjectReference suspendVM_Task(ManagedObjectReference _this) throws RemoteException {
        Inventory.Node vm = vmNode(_this);
        try {
            power(vm, VirtualMachinePowerState.poweredOn, VirtualMachinePowerState.suspended, new VmSuspendedEvent());
        } catch (InvalidPowerState e) {
            return task(null, e);
        }
        return task(null, null);
    }

    private Inventory.Node guest(ManagedObjectReference ref) throws RemoteException {
        Inventory.Node vm = vmNode(ref);
        if (vm.props.get("runtime.powerState") != VirtualMachinePowerState.poweredOn) {
            throw fault(new InvalidPowerState(), "The attempted operation cannot be performed in the current state (" + vm.props.get("runtime.powerState") + ").");
        }
        if (!"guestToolsRunning".equals(vm.props.get("guest.toolsRunningStatus"))) {
            throw fault(new ToolsUnavailable(), "Cannot complete operation because VMware Tools is not running in this virtual machine.");
        }
        return vm;
    }

    /**
     * Only checks the power state and the tools, then leaves the VM as it was, with no event,
     * where vSphere restarts the guest.
     */
    public void rebootGuest(ManagedObjectReference _this) throws RemoteException {
        guest(_this);
    }

    public void shutdownGuest(ManagedObjectReference _this) throws RemoteException {
        Inventory.Node vm = guest(_this);
        power(vm, VirtualMachinePowerState.poweredOn, VirtualMachinePowerState.poweredOff, new VmPoweredOffEvent());
    }

    public void standbyGuest(ManagedObjectReference _this) throws RemoteException {
        Inventory.Node vm = guest(_this);
        power(vm, VirtualMachinePowerState.poweredOn, VirtualMachinePowerState.suspended, new VmSuspendedEvent());
    }

    /**
     * Only sets a flag on the VM; no installer image is attached to it, as vSphere would do.
     */
    public void mountToolsInstaller(ManagedObjectReference _this) throws RemoteException {
        Inventory.Node vm = vmNode(_this);
        if (vm.props.get("runtime.powerState") != VirtualMachinePowerState.poweredOn) {
            throw fault(new InvalidState(), "The operation is not allowed in the current state.");
        }
        vm.props.put("guest.toolsInstallerMounted", Boolean.TRUE);
    }

    // ---- snapshots

    public ManagedObjectReference createSnapshot_Task(ManagedObjectReference _this, String name, String description,
            boolean memory, boolean quiesce) throws RemoteException {
        Inventory.Node vm = vmNode(_this);
        try {
            ManagedObjectReference snapshot = new Snapshots(this, vm).create(name, description);
            return task(snapshot, null);
        } catch (VimFault e) {
            return task(null, e);
        } catch (IOException e) {
            return task(null, fault(new VimFault(), e.getMessage()));
        }
    }

    /**
     * host and suppressPowerOn are ignored.
     */
    public ManagedObjectReference revertToSnapshot_Task(ManagedObjectReference _this, ManagedObjectReference host,
            Boolean suppressPowerOn) throws RemoteException {
        Inventory.Node snapshot = inv.node(_this);
        if (snapshot == null) {
            throw fault(new RuntimeFault(), "The object has already been deleted or has not been completely created");
        }
        Inventory.Node vm = vmNode((ManagedObjectReference) snapshot.props.get("vm"));
        return snapshotTask(vm, () -> new Snapshots(this, vm).revert(snapshot));
    }

    /**
     * host and suppressPowerOn are ignored.
     */
    public ManagedObjectReference revertToCurrentSnapshot_Task(ManagedObjectReference _this, ManagedObjectReference host,
            Boolean suppressPowerOn) throws RemoteException {
        Inventory.Node vm = vmNode(_this);
        VirtualMachineSnapshotInfo info = (VirtualMachineSnapshotInfo) vm.props.get("snapshot");
        if (info == null) {
            return task(null, fault(new InvalidState(), "The virtual machine has no current snapshot."));
        }
        return snapshotTask(vm, () -> new Snapshots(this, vm).revert(inv.node(info.getCurrentSnapshot())));
    }

    public ManagedObjectReference removeSnapshot_Task(ManagedObjectReference _this, boolean removeChildren) throws RemoteException {
        Inventory.Node snapshot = inv.node(_this);
        if (snapshot == null) {
            throw fault(new RuntimeFault(), "The object has already been deleted or has not been completely created");
        }
        Inventory.Node vm = vmNode((ManagedObjectReference) snapshot.props.get("vm"));
        return snapshotTask(vm, () -> new Snapshots(this, vm).remove(snapshot, removeChildren));
    }

    public ManagedObjectReference removeAllSnapshots_Task(ManagedObjectReference _this) throws RemoteException {
        Inventory.Node vm = vmNode(_this);
        return snapshotTask(vm, () -> new Snapshots(this, vm).removeAll());
    }

    private interface SnapshotWork {
        void run() throws IOException;
    }

    private ManagedObjectReference snapshotTask(Inventory.Node vm, SnapshotWork work) {
        try {
            synchronized (vm) {
                work.run();
            }
            return task(null, null);
        } catch (VimFault e) {
            return task(null, e);
        } catch (IOException e) {
            return task(null, fault(new VimFault(), e.getMessage()));
        }
    }

    /** Areas of the disk that hold data, from the start offset on, one page of the disk at a time: with change ID
     * "*" in the disk file and all its parent files, else in the files of the chain newer than the one the ID names;
     * a page without any such area answers no area list, as a SOAP reply without the elements reads. */
    public DiskChangeInfo queryChangedDiskAreas(ManagedObjectReference _this, ManagedObjectReference snapshot, int deviceKey,
            long startOffset, String changeId) throws RemoteException {
        Inventory.Node vm = vmNode(_this);
        Inventory.Node source = snapshot == null ? vm : inv.node(snapshot);
        if (source == null) {
            throw fault(new RuntimeFault(), "The object has already been deleted or has not been completely created");
        }
        VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) source.props.get("config");
        if (!Boolean.TRUE.equals(config.getChangeTrackingEnabled())) {
            throw fault(new VimFault(), "Change tracking is not active on the virtual machine.");
        }
        VirtualDisk disk = null;
        for (VirtualDevice d : config.getHardware().getDevice()) {
            if (d.getKey() == deviceKey && d instanceof VirtualDisk) {
                disk = (VirtualDisk) d;
            }
        }
        if (disk == null) {
            throw fault(new VimFault(), "Invalid device key " + deviceKey + ".");
        }
        List<String> chain = new ArrayList<>();
        for (VirtualDeviceFileBackingInfo b = (VirtualDeviceFileBackingInfo) disk.getBacking(); b != null; b = parentOf(b)) {
            chain.add(b.getFileName());
        }
        if (!"*".equals(changeId)) {
            int since = -1;
            for (int i = 0; i < chain.size(); i++) {
                if (VmFiles.changeId(chain.get(i)).equals(changeId)) {
                    since = i;
                }
            }
            if (since < 0) {
                throw fault(new VimFault(), "Invalid change ID " + changeId + ".");
            }
            chain = chain.subList(0, since);
        }
        long capacity = disk.getCapacityInKB() * 1024;
        long end = Math.min(capacity, startOffset + CHANGED_AREA_PAGE);
        List<DiskChangeExtent> areas = new ArrayList<>();
        List<RandomAccessFile> files = new ArrayList<>();
        try {
            for (String path : chain) {
                files.add(new RandomAccessFile(file(path), "r"));
            }
            byte[] sector = new byte[SECTOR];
            long areaStart = -1;
            // Any sector holding a nonzero byte counts as an area here; vSphere instead reports
            // the blocks written since the change ID, including ones written with zeros.
            for (long pos = startOffset; pos < end; pos += SECTOR) {
                boolean used = false;
                for (RandomAccessFile raf : files) {
                    if (pos < raf.length()) {
                        Arrays.fill(sector, (byte) 0);
                        raf.seek(pos);
                        raf.read(sector);
                        for (byte b : sector) {
                            used |= b != 0;
                        }
                    }
                }
                if (used && areaStart < 0) {
                    areaStart = pos;
                }
                if (!used && areaStart >= 0) {
                    areas.add(extent(areaStart, pos - areaStart));
                    areaStart = -1;
                }
            }
            if (areaStart >= 0) {
                areas.add(extent(areaStart, end - areaStart));
            }
        } catch (IOException e) {
            throw fault(new VimFault(), "Cannot read disk " + chain + ": " + e.getMessage());
        } finally {
            for (RandomAccessFile raf : files) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
        }
        DiskChangeInfo info = new DiskChangeInfo();
        info.setStartOffset(startOffset);
        info.setLength(end - startOffset);
        info.setChangedArea(areas.isEmpty() ? null : areas.toArray(new DiskChangeExtent[0]));
        return info;
    }

    static VirtualDeviceFileBackingInfo parentOf(VirtualDeviceFileBackingInfo backing) {
        if (backing instanceof VirtualDiskFlatVer2BackingInfo) {
            return ((VirtualDiskFlatVer2BackingInfo) backing).getParent();
        }
        return backing instanceof VirtualDiskSparseVer2BackingInfo ? ((VirtualDiskSparseVer2BackingInfo) backing).getParent() : null;
    }

    private static DiskChangeExtent extent(long start, long length) {
        DiskChangeExtent e = new DiskChangeExtent();
        e.setStart(start);
        e.setLength(length);
        return e;
    }

    // ---- datastore files

    public ManagedObjectReference searchDatastore_Task(ManagedObjectReference _this, String datastorePath,
            HostDatastoreBrowserSearchSpec searchSpec) throws RemoteException {
        File folder = file(datastorePath);
        if (folder == null || !folder.isDirectory()) {
            return task(null, fault(new VimFault(), "File " + datastorePath + " was not found"));
        }
        List<FileInfo> files = new ArrayList<>();
        File[] list = folder.listFiles();
        Arrays.sort(list);
        for (File f : list) {
            FileInfo info = new FileInfo();
            info.setFileSize(f.length());
            files.add(info);
        }
        HostDatastoreBrowserSearchResults results = new HostDatastoreBrowserSearchResults();
        results.setFile(files.toArray(new FileInfo[0]));
        return task(results, null);
    }

    /**
     * datacenter is ignored: the datastore is found by its name in the path.
     */
    public ManagedObjectReference deleteDatastoreFile_Task(ManagedObjectReference _this, String name,
            ManagedObjectReference datacenter) throws RemoteException {
        File f = file(name);
        if (f == null || !f.exists()) {
            return task(null, fault(new VimFault(), "File " + name + " was not found"));
        }
        VmFiles.delete(f);
        return task(null, null);
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void write(File f, byte[] bytes) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
    }
}
