/* Stand-in for a vSphere server's snapshots (not a real ESX): a VM's snapshots as a tree with a current
 * snapshot. A snapshot keeps the VM's configuration and disk files of its moment; the running VM moves
 * on to new delta disk files, and a revert brings the snapshot's configuration back. */
package standin;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.VimFault;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Snapshots {
    private final StandInVim vim;
    private final Inventory.Node vm;
    private final VirtualMachineSnapshotInfo info;

    Snapshots(StandInVim vim, Inventory.Node vm) {
        this.vim = vim;
        this.vm = vm;
        VirtualMachineSnapshotInfo current = (VirtualMachineSnapshotInfo) vm.props.get("snapshot");
        if (current == null) {
            current = new VirtualMachineSnapshotInfo();
            current.setRootSnapshotList(new VirtualMachineSnapshotTree[0]);
        }
        this.info = StandInVim.copy(current);
    }

    private VirtualMachineConfigInfo config() {
        return (VirtualMachineConfigInfo) vm.props.get("config");
    }

    ManagedObjectReference create(String name, String description) throws IOException {
        List<VirtualMachineSnapshotTree> path = path(info.getRootSnapshotList(), info.getCurrentSnapshot());
        if (path != null && path.size() >= StandInVim.MAX_SNAPSHOT_DEPTH) {
            throw StandInVim.fault(new VimFault(), "Exceeded the maximum number of permitted snapshots.");
        }
        Inventory.Node snapshot = vim.inv.create("VirtualMachineSnapshot", "snapshot");
        VirtualMachineConfigInfo config = StandInVim.copy(config());
        VmFiles files = VmFiles.of(vim, vm);
        snapshot.props.put("config", config);
        snapshot.props.put("vm", vm.ref);
        String base = files.folder + VmFiles.pathOf(config.getFiles().getVmPathName()).replaceAll(".*/|\\.vmx$", "");
        String manifest = base + "-" + snapshot.ref.get_value() + "-manifest.xml";
        StandInVim.write(vim.file(manifest), StandInVim.text("<manifest snapshot=\"" + snapshot.ref.get_value() + "\" vm=\""
                + config.getInstanceUuid() + "\"/>\n"));

        // The node gets no creation time, power state or quiesced flag, which a real server sets
        // for each snapshot in the tree.
        VirtualMachineSnapshotTree node = new VirtualMachineSnapshotTree();
        node.setSnapshot(snapshot.ref);
        node.setName(name);
        node.setDescription(description == null ? "" : description);
        node.setBackupManifest(manifest);
        node.setChildSnapshotList(new VirtualMachineSnapshotTree[0]);
        if (path == null) {
            info.setRootSnapshotList(append(info.getRootSnapshotList(), node));
        } else {
            VirtualMachineSnapshotTree parent = path.get(path.size() - 1);
            parent.setChildSnapshotList(append(parent.getChildSnapshotList(), node));
        }
        info.setCurrentSnapshot(snapshot.ref);
        moveToDeltaDisks(config());
        vm.props.put("snapshot", info);
        return snapshot.ref;
    }

    /** Points each disk of the running VM at a new, empty delta file whose parent is the disk it had. */
    private void moveToDeltaDisks(VirtualMachineConfigInfo config) throws IOException {
        VmFiles files = VmFiles.of(vim, vm);
        for (VirtualDevice d : config.getHardware().getDevice()) {
            if (!(d instanceof VirtualDisk)) {
                continue;
            }
            if (d.getBacking() instanceof VirtualDiskFlatVer2BackingInfo) {
                VirtualDiskFlatVer2BackingInfo backing = (VirtualDiskFlatVer2BackingInfo) d.getBacking();
                VirtualDiskFlatVer2BackingInfo parent = StandInVim.copy(backing);
                backing.setFileName(delta(files, parent.getFileName()));
                backing.setParent(parent);
                files.createDisk(backing.getFileName(), ((VirtualDisk) d).getCapacityInKB());
            } else if (d.getBacking() instanceof VirtualDiskSparseVer2BackingInfo) {
                VirtualDiskSparseVer2BackingInfo backing = (VirtualDiskSparseVer2BackingInfo) d.getBacking();
                VirtualDiskSparseVer2BackingInfo parent = StandInVim.copy(backing);
                backing.setFileName(delta(files, parent.getFileName()));
                backing.setParent(parent);
                files.createDisk(backing.getFileName(), ((VirtualDisk) d).getCapacityInKB());
            }
        }
        files.trackChanges(config);
        files.writeVmx(config);
    }

    private String delta(VmFiles files, String disk) {
        String base = disk.replaceAll("(-\\d{6})?\\.vmdk$", "");
        String path;
        int n = 1;
        do {
            path = String.format("%s-%06d.vmdk", base, n++);
        } while (vim.file(path).exists());
        return path;
    }

    void revert(Inventory.Node snapshot) throws IOException {
        VirtualMachineConfigInfo config = StandInVim.copy((VirtualMachineConfigInfo) snapshot.props.get("config"));
        vm.props.put("config", config);
        vm.props.put("name", config.getName());
        // A revert always leaves the VM powered off, whereas a real server restores the running or
        // suspended state kept by a snapshot taken with memory.
        vm.props.put("runtime.powerState", VirtualMachinePowerState.poweredOff);
        info.setCurrentSnapshot(snapshot.ref);
        moveToDeltaDisks(config);
        vm.props.put("snapshot", info);
    }

    void remove(Inventory.Node snapshot, boolean removeChildren) {
        List<VirtualMachineSnapshotTree> path = path(info.getRootSnapshotList(), snapshot.ref);
        VirtualMachineSnapshotTree node = path.get(path.size() - 1);
        VirtualMachineSnapshotTree parent = path.size() > 1 ? path.get(path.size() - 2) : null;
        List<VirtualMachineSnapshotTree> siblings = new ArrayList<>(Arrays.asList(
                parent == null ? info.getRootSnapshotList() : parent.getChildSnapshotList()));
        int at = siblings.indexOf(node);
        siblings.remove(at);
        if (!removeChildren) {
            siblings.addAll(at, Arrays.asList(node.getChildSnapshotList()));
        }
        VirtualMachineSnapshotTree[] list = siblings.toArray(new VirtualMachineSnapshotTree[0]);
        if (parent == null) {
            info.setRootSnapshotList(list);
        } else {
            parent.setChildSnapshotList(list);
        }
        if (path(info.getRootSnapshotList(), info.getCurrentSnapshot()) == null) {
            info.setCurrentSnapshot(parent == null ? null : parent.getSnapshot());
        }
        // Only the tree entry, the snapshot object and its manifest go. The VM's disks stay on
        // their delta files, while a real server consolidates the removed snapshot's disk data.
        forget(node, removeChildren);
        vm.props.put("snapshot", info.getRootSnapshotList().length == 0 ? null : info);
    }

    void removeAll() {
        for (VirtualMachineSnapshotTree node : info.getRootSnapshotList()) {
            // Likewise, no disk data is merged back into the base disks, as a real server does
            // when it removes all snapshots.
            forget(node, true);
        }
        vm.props.put("snapshot", null);
    }

    private void forget(VirtualMachineSnapshotTree node, boolean withChildren) {
        vim.inv.remove(node.getSnapshot());
        vim.file(node.getBackupManifest()).delete();
        if (withChildren) {
            for (VirtualMachineSnapshotTree child : node.getChildSnapshotList()) {
                forget(child, true);
            }
        }
    }

    /** The tree nodes from a root down to the snapshot, or null when the snapshot is not in the tree. */
    private static List<VirtualMachineSnapshotTree> path(VirtualMachineSnapshotTree[] list, ManagedObjectReference snapshot) {
        if (snapshot == null || list == null) {
            return null;
        }
        for (VirtualMachineSnapshotTree node : list) {
            if (node.getSnapshot().get_value().equals(snapshot.get_value())) {
                return new ArrayList<>(Arrays.asList(node));
            }
            List<VirtualMachineSnapshotTree> below = path(node.getChildSnapshotList(), snapshot);
            if (below != null) {
                below.add(0, node);
                return below;
            }
        }
        return null;
    }

    private static VirtualMachineSnapshotTree[] append(VirtualMachineSnapshotTree[] list, VirtualMachineSnapshotTree node) {
        VirtualMachineSnapshotTree[] result = Arrays.copyOf(list, list.length + 1);
        result[list.length] = node;
        return result;
    }
}
