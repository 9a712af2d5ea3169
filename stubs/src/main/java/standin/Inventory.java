/* Stand-in for a vSphere server's inventory (not a real vCenter): the managed objects of the stand-in
 * server, their properties, and the property collector's traversal over them. */
package standin;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TraversalSpec;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Inventory {
    /** One managed object: its reference and its properties, keyed by property path. */
    public static class Node {
        public final ManagedObjectReference ref;
        public final Map<String, Object> props = new LinkedHashMap<>();

        Node(ManagedObjectReference ref) {
            this.ref = ref;
        }
    }

    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private int nextId = 100;

    public static ManagedObjectReference mor(String type, String id) {
        ManagedObjectReference ref = new ManagedObjectReference();
        ref.setType(type);
        ref.set_value(id);
        return ref;
    }

    public synchronized Node add(String type, String id) {
        Node node = new Node(mor(type, id));
        nodes.put(id, node);
        return node;
    }

    /** Adds an object with a new id made from the prefix, as a vCenter numbers its objects. */
    public synchronized Node create(String type, String prefix) {
        String id;
        do {
            id = prefix + "-" + nextId++;
        } while (nodes.containsKey(id));
        return add(type, id);
    }

    public synchronized void remove(ManagedObjectReference ref) {
        nodes.remove(ref.get_value());
    }

    public synchronized Node node(ManagedObjectReference ref) {
        return ref == null ? null : nodes.get(ref.get_value());
    }

    public synchronized List<Node> all(String type) {
        List<Node> list = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.ref.getType().equals(type)) {
                list.add(n);
            }
        }
        return list;
    }

    /** Reads a property path: a stored path, or the longest stored prefix and then the beans' getters. */
    public Object get(Node node, String path) {
        if (node.props.containsKey(path)) {
            return node.props.get(path);
        }
        String head = path;
        while (head.lastIndexOf('.') > 0) {
            head = head.substring(0, head.lastIndexOf('.'));
            if (node.props.containsKey(head)) {
                Object value = node.props.get(head);
                for (String part : path.substring(head.length() + 1).split("\\.")) {
                    value = property(value, part);
                }
                return value;
            }
        }
        return null;
    }

    private static Object property(Object bean, String name) {
        if (bean == null) {
            return null;
        }
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[] {"get", "is"}) {
            try {
                Method m = bean.getClass().getMethod(prefix + cap);
                return m.invoke(bean);
            } catch (NoSuchMethodException e) {
                // try the next prefix
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    static boolean isA(String type, String wanted) {
        // Every type counts as a ManagedEntity here, and the only other subtype known is
        // ClusterComputeResource as a ComputeResource. A real vCenter follows the whole type
        // hierarchy, in which a VirtualMachineSnapshot, for one, is not a ManagedEntity.
        return wanted == null || wanted.equals(type) || "ManagedEntity".equals(wanted)
                || ("ComputeResource".equals(wanted) && "ClusterComputeResource".equals(type));
    }

    /** The property collector: walks each object spec with its traversal specs and reads the asked paths. */
    public synchronized ObjectContent[] retrieve(PropertyFilterSpec[] specSet) {
        List<ObjectContent> result = new ArrayList<>();
        for (PropertyFilterSpec spec : specSet) {
            Set<Node> found = new LinkedHashSet<>();
            for (ObjectSpec os : spec.getObjectSet()) {
                Node start = node(os.getObj());
                if (start == null) {
                    continue;
                }
                Map<String, TraversalSpec> named = new HashMap<>();
                collectNames(os.getSelectSet(), named);
                if (!Boolean.TRUE.equals(os.getSkip())) {
                    found.add(start);
                }
                walk(start, os.getSelectSet(), named, found, new LinkedHashSet<String>());
            }
            for (Node n : found) {
                for (PropertySpec ps : spec.getPropSet()) {
                    if (!isA(n.ref.getType(), ps.getType())) {
                        continue;
                    }
                    List<DynamicProperty> props = new ArrayList<>();
                    String[] paths = ps.getPathSet();
                    // With no path set, every stored key is read, which can include dotted paths
                    // such as runtime.powerState. A real collector reads no properties when all is
                    // unset and the path set is empty, and with all set it gives the top-level
                    // properties.
                    if (Boolean.TRUE.equals(ps.getAll()) || paths == null) {
                        paths = n.props.keySet().toArray(new String[0]);
                    }
                    for (String path : paths) {
                        Object value = get(n, path);
                        if (value != null) {
                            DynamicProperty dp = new DynamicProperty();
                            dp.setName(path);
                            dp.setVal(value);
                            props.add(dp);
                        }
                    }
                    ObjectContent oc = new ObjectContent();
                    oc.setObj(n.ref);
                    oc.setPropSet(props.toArray(new DynamicProperty[0]));
                    result.add(oc);
                    break;
                }
            }
        }
        return result.toArray(new ObjectContent[0]);
    }

    private static void collectNames(SelectionSpec[] specs, Map<String, TraversalSpec> named) {
        if (specs == null) {
            return;
        }
        for (SelectionSpec s : specs) {
            if (s instanceof TraversalSpec && s.getName() != null && !named.containsKey(s.getName())) {
                named.put(s.getName(), (TraversalSpec) s);
                collectNames(((TraversalSpec) s).getSelectSet(), named);
            }
        }
    }

    private void walk(Node from, SelectionSpec[] specs, Map<String, TraversalSpec> named, Set<Node> found,
            Set<String> visited) {
        if (specs == null) {
            return;
        }
        for (SelectionSpec s : specs) {
            TraversalSpec ts = s instanceof TraversalSpec ? (TraversalSpec) s : named.get(s.getName());
            if (ts == null || !isA(from.ref.getType(), ts.getType())) {
                continue;
            }
            if (!visited.add(from.ref.get_value() + "/" + ts.getPath())) {
                continue;
            }
            Object value = get(from, ts.getPath());
            ManagedObjectReference[] refs = value instanceof ManagedObjectReference
                    ? new ManagedObjectReference[] {(ManagedObjectReference) value}
                    : value instanceof ManagedObjectReference[] ? (ManagedObjectReference[]) value
                    : new ManagedObjectReference[0];
            for (ManagedObjectReference r : refs) {
                Node next = node(r);
                if (next == null) {
                    continue;
                }
                if (!Boolean.TRUE.equals(ts.getSkip())) {
                    found.add(next);
                }
                walk(next, ts.getSelectSet(), named, found, visited);
            }
        }
    }

    /** Adds a reference to an array property, or removes it. */
    public static ManagedObjectReference[] withRef(Object current, ManagedObjectReference ref, boolean add) {
        List<ManagedObjectReference> list = new ArrayList<>();
        if (current instanceof ManagedObjectReference[]) {
            for (ManagedObjectReference r : (ManagedObjectReference[]) current) {
                if (!r.get_value().equals(ref.get_value())) {
                    list.add(r);
                }
            }
        }
        if (add) {
            list.add(ref);
        }
        return list.toArray(new ManagedObjectReference[0]);
    }
}
