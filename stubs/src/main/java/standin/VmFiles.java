/* Stand-in for a vSphere server's VM files (not a real ESX): the .vmx, .nvram, .vmdk and -ctk.vmdk files
 * of one VM, kept under <data dir>/<datastore>/<VM folder>/ and named by datastore paths "[ds] dir/file". */
package standin;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineUsageOnDatastore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VmFiles {
    private final StandInVim vim;
    private final Inventory.Node vm;
    /** The VM's folder as a datastore path, "[ds] name/". */
    final String folder;

    private VmFiles(StandInVim vim, Inventory.Node vm, String folder) {
        this.vim = vim;
        this.vm = vm;
        this.folder = folder;
    }

    static VmFiles of(StandInVim vim, Inventory.Node vm) {
        String vmx = ((VirtualMachineConfigInfo) vm.props.get("config")).getFiles().getVmPathName();
        return new VmFiles(vim, vm, vmx.substring(0, vmx.lastIndexOf('/') + 1));
    }

    /** The datastore a path "[ds] dir/file" names, or null. */
    static String datastoreOf(String path) {
        if (path == null || !path.startsWith("[") || path.indexOf(']') < 0) {
            return null;
        }
        return path.substring(1, path.indexOf(']'));
    }

    static String pathOf(String path) {
        return path.substring(path.indexOf(']') + 1).trim();
    }

    private String baseName() {
        String vmx = pathOf(((VirtualMachineConfigInfo) vm.props.get("config")).getFiles().getVmPathName());
        return vmx.substring(vmx.lastIndexOf('/') + 1, vmx.length() - ".vmx".length());
    }

    void create() throws IOException {
        vim.file(folder).mkdirs();
        // The .nvram gets a fixed, computed byte pattern rather than the firmware settings a real
        // ESX host keeps there.
        byte[] nvram = new byte[8192];
        for (int i = 0; i < nvram.length; i++) {
            nvram[i] = (byte) (i * 31 + 7);
        }
        StandInVim.write(vim.file(folder + baseName() + ".nvram"), nvram);
    }

    void writeVmx(VirtualMachineConfigInfo config) throws IOException {
        StringBuilder vmx = new StringBuilder();
        vmx.append("displayName = \"").append(config.getName()).append("\"\n");
        vmx.append("guestOS = \"").append(config.getGuestId()).append("\"\n");
        vmx.append("virtualHW.version = \"").append(config.getVersion()).append("\"\n");
        vmx.append("numvcpus = \"").append(config.getHardware().getNumCPU()).append("\"\n");
        vmx.append("memsize = \"").append(config.getHardware().getMemoryMB()).append("\"\n");
        vmx.append("uuid.bios = \"").append(config.getUuid()).append("\"\n");
        vmx.append("vc.uuid = \"").append(config.getInstanceUuid()).append("\"\n");
        vmx.append("ctkEnabled = \"").append(Boolean.TRUE.equals(config.getChangeTrackingEnabled())).append("\"\n");
        for (VirtualDevice d : config.getHardware().getDevice()) {
            if (d.getBacking() instanceof VirtualDeviceFileBackingInfo) {
                vmx.append("device").append(d.getKey()).append(".fileName = \"")
                        .append(((VirtualDeviceFileBackingInfo) d.getBacking()).getFileName()).append("\"\n");
            }
        }
        for (OptionValue o : config.getExtraConfig() == null ? new OptionValue[0] : config.getExtraConfig()) {
            vmx.append(o.getKey()).append(" = \"").append(o.getValue()).append("\"\n");
        }
        StandInVim.write(vim.file(config.getFiles().getVmPathName()), StandInVim.text(vmx.toString()));
    }

    /** A datastore path for a new disk file of this VM that no file holds yet. */
    String newDiskPath(String dsName, String suffix) {
        String dir = "[" + dsName + "] " + pathOf(folder);
        String path = dir + baseName() + suffix + ".vmdk";
        for (int i = 1; vim.file(path).exists(); i++) {
            path = dir + baseName() + "_" + i + suffix + ".vmdk";
        }
        return path;
    }

    void createDisk(String path, long capacityKB) throws IOException {
        File f = vim.file(path);
        f.getParentFile().mkdirs();
        // The disk is one file as long as its full capacity, unlike ESX, which writes a small text
        // descriptor .vmdk and keeps the data in a separate -flat.vmdk extent.
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(capacityKB * 1024);
        }
    }

    static String ctkPath(String diskPath) {
        return diskPath.substring(0, diskPath.length() - ".vmdk".length()) + "-ctk.vmdk";
    }

    /** The change ID a tracked disk carries while the file at this datastore path is its newest. */
    static String changeId(String diskPath) {
        // The ID depends only on the path and always ends in sequence 1, so unlike vSphere it does
        // not advance as the disk's contents change.
        return "52 " + Integer.toHexString(diskPath.hashCode()) + "/1";
    }

    /** Makes or drops each disk's -ctk.vmdk file and change id, as change tracking is on or off. */
    void trackChanges(VirtualMachineConfigInfo config) throws IOException {
        boolean on = Boolean.TRUE.equals(config.getChangeTrackingEnabled());
        for (VirtualDevice d : config.getHardware().getDevice()) {
            if (!(d instanceof VirtualDisk) || !(d.getBacking() instanceof VirtualDeviceFileBackingInfo)) {
                continue;
            }
            String disk = ((VirtualDeviceFileBackingInfo) d.getBacking()).getFileName();
            File ctk = vim.file(ctkPath(disk));
            String changeId = null;
            if (on) {
                if (!ctk.exists()) {
                    StandInVim.write(ctk, StandInVim.text("# change tracking file of " + disk + "\n"));
                }
                changeId = changeId(disk);
            } else if (ctk.exists()) {
                ctk.delete();
            }
            if (d.getBacking() instanceof VirtualDiskFlatVer2BackingInfo) {
                ((VirtualDiskFlatVer2BackingInfo) d.getBacking()).setChangeId(changeId);
            } else if (d.getBacking() instanceof VirtualDiskSparseVer2BackingInfo) {
                ((VirtualDiskSparseVer2BackingInfo) d.getBacking()).setChangeId(changeId);
            }
        }
    }

    /** The space the VM's files take on each datastore. */
    VirtualMachineUsageOnDatastore[] usage(VirtualMachineConfigInfo config) {
        Map<String, Long> sizes = new LinkedHashMap<>();
        sizes.put(datastoreOf(folder), size(vim.file(folder)));
        for (VirtualDevice d : config.getHardware().getDevice()) {
            if (d instanceof VirtualDisk && d.getBacking() instanceof VirtualDeviceFileBackingInfo) {
                String disk = ((VirtualDeviceFileBackingInfo) d.getBacking()).getFileName();
                if (!disk.startsWith(folder)) {
                    sizes.merge(datastoreOf(disk), ((VirtualDisk) d).getCapacityInKB() * 1024, Long::sum);
                }
            }
        }
        List<VirtualMachineUsageOnDatastore> usage = new ArrayList<>();
        for (Map.Entry<String, Long> e : sizes.entrySet()) {
            if (vim.datastore(e.getKey()) != null) {
                VirtualMachineUsageOnDatastore u = new VirtualMachineUsageOnDatastore();
                u.setDatastore(vim.datastore(e.getKey()).ref);
                u.setCommitted(e.getValue());
                usage.add(u);
            }
        }
        return usage.toArray(new VirtualMachineUsageOnDatastore[0]);
    }

    private static long size(File f) {
        long size = f.isFile() ? f.length() : 0;
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            size += size(c);
        }
        return size;
    }

    /** Removes every file of the VM: its folder, and the disk files of its configuration and of each snapshot's,
     * with their parents, wherever they are kept, and the folders that held them once empty. */
    void deleteAll() {
        List<VirtualMachineConfigInfo> configs = new ArrayList<>();
        configs.add((VirtualMachineConfigInfo) vm.props.get("config"));
        for (Inventory.Node snapshot : vim.inv.all("VirtualMachineSnapshot")) {
            if (vm.ref.get_value().equals(((ManagedObjectReference) snapshot.props.get("vm")).get_value())) {
                configs.add((VirtualMachineConfigInfo) snapshot.props.get("config"));
            }
        }
        for (VirtualMachineConfigInfo config : configs) {
            for (VirtualDevice d : config.getHardware().getDevice()) {
                if (!(d instanceof VirtualDisk) || !(d.getBacking() instanceof VirtualDeviceFileBackingInfo)) {
                    continue;
                }
                for (VirtualDeviceFileBackingInfo b = (VirtualDeviceFileBackingInfo) d.getBacking(); b != null; b = StandInVim.parentOf(b)) {
                    vim.file(b.getFileName()).delete();
                    vim.file(ctkPath(b.getFileName())).delete();
                    vim.file(b.getFileName()).getParentFile().delete();
                }
            }
        }
        delete(vim.file(folder));
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            delete(c);
        }
        f.delete();
    }
}
