/* Stand-in for the Windows registry (not a real one): a PreferencesFactory whose system root declares
 * the private registry methods that the Windows Preferences root has, over an in-memory tree of keys
 * under HKEY_LOCAL_MACHINE. Chosen with -Djava.util.prefs.PreferencesFactory=standin.RegistryPreferencesFactory. */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

public class RegistryPreferencesFactory implements PreferencesFactory {
    private static final Preferences ROOT = new Registry();

    public Preferences systemRoot() {
        return ROOT;
    }

    public Preferences userRoot() {
        // Unlike the real Windows factory, the user root here is this same node, not a separate
        // one over HKEY_CURRENT_USER.
        return ROOT;
    }

    static class Registry extends AbstractPreferences {
        static final int ERROR_SUCCESS = 0;
        static final int ERROR_FILE_NOT_FOUND = 2;

        /** Keys by their lower-case path, each with its values by lower-case name. */
        private static final Map<String, Map<String, byte[]>> KEYS = new TreeMap<>();
        private static final Map<Integer, String> HANDLES = new HashMap<>();
        private static int nextHandle = 1;

        Registry() {
            super(null, "");
        }

        private static String text(byte[] b) {
            int end = 0;
            while (end < b.length && b[end] != 0) {
                end++;
            }
            return new String(b, 0, end).toLowerCase();
        }

        private static synchronized int[] handle(String key) {
            HANDLES.put(nextHandle, key);
            return new int[] {nextHandle++, ERROR_SUCCESS};
        }

        /**
         * Both hKey and the mask are ignored, and the sub-key is looked up as a full path rather
         * than below hKey.
         */
        private static synchronized int[] WindowsRegOpenKey(int hKey, byte[] subKey, int securityMask) {
            String key = text(subKey);
            return KEYS.containsKey(key) ? handle(key) : new int[] {0, ERROR_FILE_NOT_FOUND};
        }

        private static synchronized int[] WindowsRegCreateKeyEx(int hKey, byte[] subKey) {
            String key = text(subKey);
            for (int end = key.indexOf('\\'); end > 0; end = key.indexOf('\\', end + 1)) {
                KEYS.computeIfAbsent(key.substring(0, end), k -> new TreeMap<>());
            }
            KEYS.computeIfAbsent(key, k -> new TreeMap<>());
            return handle(key);
        }

        private static synchronized int WindowsRegCloseKey(int hKey) {
            return HANDLES.remove(hKey) == null ? ERROR_FILE_NOT_FOUND : ERROR_SUCCESS;
        }

        private static synchronized byte[] WindowsRegQueryValueEx(int hKey, byte[] valueName) {
            Map<String, byte[]> values = KEYS.get(HANDLES.get(hKey));
            return values == null ? null : values.get(text(valueName));
        }

        private static synchronized int WindowsRegSetValueEx(int hKey, byte[] valueName, byte[] value) {
            Map<String, byte[]> values = KEYS.get(HANDLES.get(hKey));
            if (values == null) {
                return ERROR_FILE_NOT_FOUND;
            }
            values.put(text(valueName), value.clone());
            return ERROR_SUCCESS;
        }

        private static synchronized int WindowsRegDeleteValue(int hKey, byte[] valueName) {
            Map<String, byte[]> values = KEYS.get(HANDLES.get(hKey));
            return values == null || values.remove(text(valueName)) == null ? ERROR_FILE_NOT_FOUND : ERROR_SUCCESS;
        }

        private static synchronized int WindowsRegDeleteKey(int hKey, byte[] subKey) {
            String parent = HANDLES.get(hKey);
            String key = (parent == null || parent.isEmpty() ? "" : parent + "\\") + text(subKey);
            // Sub-keys stay behind, whereas the real registry refuses to delete a key that has
            // any.
            return KEYS.remove(key) == null ? ERROR_FILE_NOT_FOUND : ERROR_SUCCESS;
        }

        /**
         * The node keeps nothing: puts are dropped and gets give null, unlike the real Windows
         * node.
         */
        protected void putSpi(String key, String value) {
        }

        protected String getSpi(String key) {
            return null;
        }

        protected void removeSpi(String key) {
        }

        protected void removeNodeSpi() {
        }

        protected String[] keysSpi() {
            return new String[0];
        }

        protected String[] childrenNamesSpi() {
            return new String[0];
        }

        protected AbstractPreferences childSpi(String name) {
            return null;
        }

        protected void syncSpi() {
        }

        protected void flushSpi() {
        }
    }
}
