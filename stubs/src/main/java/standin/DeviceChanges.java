/* Stand-in for a vSphere server's device reconfiguration (not a real ESX): applies the device changes
 * of a config spec to a VM's configuration, giving new devices keys and unit numbers and making or
 * destroying their disk files. */
package standin;

import com.vmware.vim25.Description;
import com.vmware.vim25.VirtualCdrom;
import com.vmware.vim25.VirtualController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualFloppy;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.VmConfigFault;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class DeviceChanges {
    private final StandInVim vim;
    private final VirtualMachineConfigInfo config;
    private final VmFiles files;
    private final List<VirtualDevice> devices;
    private final Map<Integer, Integer> newKeys = new HashMap<>();

    DeviceChanges(StandInVim vim, VirtualMachineConfigInfo config, VmFiles files) {
        this.vim = vim;
        this.config = config;
        this.files = files;
        this.devices = new ArrayList<>(Arrays.asList(config.getHardware().getDevice()));
    }

    void apply(VirtualDeviceConfigSpec[] changes) throws IOException {
        for (VirtualDeviceConfigSpec change : changes) {
            VirtualDevice device = change == null ? null : change.getDevice();
            if (device == null || change.getOperation() == null) {
                throw StandInVim.fault(new VmConfigFault(), "A device change lacks its device or operation.");
            }
            if (change.getOperation().equals(VirtualDeviceConfigSpecOperation.add)) {
                add(device, change.getFileOperation());
            } else if (change.getOperation().equals(VirtualDeviceConfigSpecOperation.remove)) {
                remove(find(device.getKey()), change.getFileOperation());
            } else {
                edit(find(device.getKey()), device);
            }
        }
        config.getHardware().setDevice(devices.toArray(new VirtualDevice[0]));
    }

    private VirtualDevice find(int key) throws VmConfigFault {
        for (VirtualDevice d : devices) {
            if (d.getKey() == key) {
                return d;
            }
        }
        throw StandInVim.fault(new VmConfigFault(), "The device '" + key + "' was not found.");
    }

    private void add(VirtualDevice device, VirtualDeviceConfigSpecFileOperation fileOp) throws IOException {
        int oldKey = device.getKey();
        if (oldKey < 0 || keyTaken(oldKey) || device instanceof VirtualDisk) {
            device.setKey(newKey(device));
            newKeys.put(oldKey, device.getKey());
        }
        if (device.getControllerKey() == null && (device instanceof VirtualEthernetCard || device instanceof VirtualFloppy)) {
            device.setControllerKey(device instanceof VirtualFloppy ? 400 : 100);
        }
        if (device.getControllerKey() != null && newKeys.containsKey(device.getControllerKey())) {
            device.setControllerKey(newKeys.get(device.getControllerKey()));
        }
        if (device instanceof VirtualController) {
            VirtualController controller = (VirtualController) device;
            controller.setDevice(new int[0]);
            if (device instanceof VirtualSCSIController) {
                // The bus number asked in the spec is ignored and replaced by the count of SCSI
                // controllers already present, whereas a real server keeps the asked bus number.
                controller.setBusNumber(count(VirtualSCSIController.class));
            }
        }
        if (device.getControllerKey() != null) {
            attach(device);
        }
        if (device instanceof VirtualDisk && device.getBacking() instanceof VirtualDeviceFileBackingInfo) {
            VirtualDeviceFileBackingInfo backing = (VirtualDeviceFileBackingInfo) device.getBacking();
            String path = backing.getFileName();
            String dsName = VmFiles.datastoreOf(path);
            if (dsName == null || vim.datastore(dsName) == null) {
                throw StandInVim.fault(new VmConfigFault(), "Invalid datastore path '" + path + "'.");
            }
            if (fileOp != null && fileOp.equals(VirtualDeviceConfigSpecFileOperation.create)) {
                if (!path.endsWith(".vmdk")) {
                    path = files.newDiskPath(dsName, "");
                } else if (vim.file(path).exists()) {
                    throw StandInVim.fault(new VmConfigFault(), "The file '" + path + "' already exists.");
                }
                files.createDisk(path, ((VirtualDisk) device).getCapacityInKB());
            } else if (!vim.file(path).isFile()) {
                throw StandInVim.fault(new VmConfigFault(), "File " + path + " was not found");
            }
            backing.setFileName(path);
            backing.setDatastore(vim.datastore(dsName).ref);
            if (backing instanceof VirtualDiskFlatVer2BackingInfo && ((VirtualDiskFlatVer2BackingInfo) backing).getUuid() == null) {
                ((VirtualDiskFlatVer2BackingInfo) backing).setUuid(UUID.randomUUID().toString());
            }
        }
        if (device instanceof VirtualEthernetCard) {
            VirtualEthernetCard nic = (VirtualEthernetCard) device;
            if ("manual".equals(nic.getAddressType()) && nic.getMacAddress() == null) {
                throw StandInVim.fault(new VmConfigFault(), "A manual MAC address is missing.");
            }
            if (nic.getMacAddress() == null || "generated".equals(nic.getAddressType())) {
                // The address is derived, not allocated. Key 4000 gives 00:50:56:0f:a0, followed
                // by a byte of the instance UUID's hash. Its fourth byte stays within 0x00 to
                // 0x3f, the block kept for manual addresses, whereas a real server generates its
                // addresses outside that block.
                nic.setMacAddress(String.format("00:50:56:%02x:%02x:%02x", (device.getKey() >> 8) & 0x3f, device.getKey() & 0xff,
                        Math.abs(config.getInstanceUuid().hashCode()) & 0xff));
            }
            network(nic);
        }
        if (device.getDeviceInfo() == null || device.getDeviceInfo().getLabel() == null) {
            Description info = new Description();
            info.setLabel(label(device));
            info.setSummary(info.getLabel());
            device.setDeviceInfo(info);
        }
        devices.add(device);
    }

    private void network(VirtualEthernetCard nic) throws VmConfigFault {
        if (!(nic.getBacking() instanceof VirtualEthernetCardNetworkBackingInfo)) {
            return;
        }
        VirtualEthernetCardNetworkBackingInfo backing = (VirtualEthernetCardNetworkBackingInfo) nic.getBacking();
        for (Inventory.Node net : vim.inv.all("Network")) {
            if (backing.getDeviceName() != null ? net.props.get("name").equals(backing.getDeviceName())
                    : backing.getNetwork() != null && net.ref.get_value().equals(backing.getNetwork().get_value())) {
                backing.setNetwork(net.ref);
                backing.setDeviceName((String) net.props.get("name"));
                return;
            }
        }
        throw StandInVim.fault(new VmConfigFault(), "The network '" + backing.getDeviceName() + "' was not found.");
    }

    private boolean keyTaken(int key) {
        for (VirtualDevice d : devices) {
            if (d.getKey() == key) {
                return true;
            }
        }
        return false;
    }

    private int newKey(VirtualDevice device) {
        int key = device instanceof VirtualSCSIController ? 1000 : device instanceof VirtualIDEController ? 200
                : device instanceof VirtualDisk ? 2000 : device instanceof VirtualCdrom ? 3000
                : device instanceof VirtualEthernetCard ? 4000 : device instanceof VirtualFloppy ? 8000 : 5000;
        while (keyTaken(key) || newKeys.containsValue(key)) {
            key++;
        }
        return key;
    }

    private int count(Class<?> type) {
        int n = 0;
        for (VirtualDevice d : devices) {
            n += type.isInstance(d) ? 1 : 0;
        }
        return n;
    }

    private String label(VirtualDevice device) {
        String[][] names = {{"VirtualSCSIController", "SCSI controller "}, {"VirtualIDEController", "IDE "},
            {"VirtualDisk", "Hard disk "}, {"VirtualCdrom", "CD/DVD drive "}, {"VirtualEthernetCard", "Network adapter "},
            {"VirtualFloppy", "Floppy drive "}};
        for (String[] name : names) {
            for (Class<?> c = device.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getSimpleName().equals(name[0])) {
                    int n = count(c);
                    if (device instanceof VirtualController) {
                        return name[1] + ((VirtualController) device).getBusNumber();
                    }
                    String label = name[1] + (n + 1);
                    while (labelTaken(label)) {
                        label = name[1] + (++n + 1);
                    }
                    return label;
                }
            }
        }
        return "Device " + device.getKey();
    }

    private boolean labelTaken(String label) {
        for (VirtualDevice d : devices) {
            if (d.getDeviceInfo() != null && label.equals(d.getDeviceInfo().getLabel())) {
                return true;
            }
        }
        return false;
    }

    /** Puts the device on its controller, at the asked unit number or the first free one. */
    private void attach(VirtualDevice device) throws VmConfigFault {
        VirtualController controller = null;
        for (VirtualDevice d : devices) {
            if (d.getKey() == device.getControllerKey() && d instanceof VirtualController) {
                controller = (VirtualController) d;
            }
        }
        if (controller == null) {
            throw StandInVim.fault(new VmConfigFault(), "The controller '" + device.getControllerKey() + "' was not found.");
        }
        // Every controller other than SCSI and IDE gets 32 unit numbers here, though a real SATA
        // controller takes 30 devices.
        int units = controller instanceof VirtualSCSIController ? 16 : controller instanceof VirtualIDEController ? 2 : 32;
        List<Integer> used = new ArrayList<>();
        for (VirtualDevice d : devices) {
            if (d.getControllerKey() != null && d.getControllerKey().equals(device.getControllerKey()) && d.getUnitNumber() != null) {
                used.add(d.getUnitNumber());
            }
        }
        if (controller instanceof VirtualSCSIController) {
            used.add(7);
        }
        Integer unit = device.getUnitNumber();
        if (unit == null || unit < 0) {
            unit = 0;
            while (used.contains(unit)) {
                unit++;
            }
        }
        if (unit >= units || used.contains(unit)) {
            throw StandInVim.fault(new VmConfigFault(), "The unit number " + unit + " of controller '" + controller.getDeviceInfo().getLabel() + "' is not free.");
        }
        device.setUnitNumber(unit);
        int[] list = Arrays.copyOf(controller.getDevice(), controller.getDevice().length + 1);
        list[list.length - 1] = device.getKey();
        controller.setDevice(list);
    }

    private void remove(VirtualDevice device, VirtualDeviceConfigSpecFileOperation fileOp) {
        devices.remove(device);
        for (VirtualDevice d : devices) {
            if (d instanceof VirtualController) {
                VirtualController c = (VirtualController) d;
                c.setDevice(Arrays.stream(c.getDevice()).filter(k -> k != device.getKey()).toArray());
            }
        }
        if (fileOp != null && fileOp.equals(VirtualDeviceConfigSpecFileOperation.destroy)
                && device.getBacking() instanceof VirtualDeviceFileBackingInfo) {
            String path = ((VirtualDeviceFileBackingInfo) device.getBacking()).getFileName();
            vim.file(path).delete();
            vim.file(VmFiles.ctkPath(path)).delete();
        }
    }

    private void edit(VirtualDevice old, VirtualDevice device) throws VmConfigFault {
        if (device.getControllerKey() == null) {
            device.setControllerKey(old.getControllerKey());
        }
        if (device.getUnitNumber() == null) {
            device.setUnitNumber(old.getUnitNumber());
        }
        if (device.getDeviceInfo() == null) {
            device.setDeviceInfo(old.getDeviceInfo());
        }
        if (device.getBacking() == null) {
            device.setBacking(old.getBacking());
        }
        if (device instanceof VirtualEthernetCard) {
            network((VirtualEthernetCard) device);
        }
        devices.set(devices.indexOf(old), device);
    }
}
