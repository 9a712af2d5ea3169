package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.VirtualMachineConfigInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

/* The FileManager class moves the files in a virtual machine's folder on its datastore over the
 * server's HTTP file access:
 *     <protocol>://<server>[:<port>]/folder/<VM folder>/<file>?dcPath=<datacenter>&dsName=<datastore>
 * GET reads a file, PUT writes one and DELETE removes one. The VM folder and the datastore come from
 * the VM's "[ds] folder/name.vmx" path, the datacenter from the inventory. FileManagerInit must run
 * before any other call.
 */
public class FileManager
{
    private static Logger log = Logger.getLogger(FileManager.class);

    private static final int BUFFER_SIZE = 64 * 1024;

    private VMwarePropertyManager vmPropManager = null;

    public void FileManagerInit(VMwarePropertyManager propManager) throws Exception
    {
        if(propManager == null)
        {
            throw new Exception("Invalid parameter to FileManagerInit: no property manager");
        }
        vmPropManager = propManager;
    }

    /*
     * Where a VM's files are: its datastore, its folder on the datastore ("" for the datastore's top)
     * and the name of its datacenter.
     */
    private static class VMLocation
    {
        String datastore;
        String folder;
        String datacenter;
        VirtualMachineConfigInfo config;
    }

    private VMLocation getVMLocation(String vmName, String vmUUID) throws Exception
    {
        ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
        if(vmMor == null)
        {
            log.error("Unable to find VM with " + vmUUID + " and " + vmName);
            throw new Exception("unable to get Vm  mor for VM.");
        }
        VirtualMachineConfigInfo config = vmPropManager.getVMConfigInfo(vmMor);
        if(config == null || config.getFiles() == null || config.getFiles().getVmPathName() == null)
        {
            log.error("Unable to read the configuration file path of VM " + vmName);
            throw new Exception("Unable to read the configuration file path of the VM.");
        }
        String vmxPath = config.getFiles().getVmPathName();

        VMLocation location = new VMLocation();
        location.config = config;
        location.datastore = vmPropManager.getDataStoreFromPath(vmxPath);
        if(location.datastore == null)
        {
            log.error("No datastore in the configuration file path " + vmxPath);
            throw new Exception("No datastore in the configuration file path of the VM.");
        }
        String inDatastore = vmxPath.substring(vmxPath.indexOf(']') + 1).trim();
        int slash = inDatastore.lastIndexOf('/');
        location.folder = (slash == -1) ? "" : inDatastore.substring(0, slash);

        // The file access wants the datacenter's inventory name; its id serves when the name is unset.
        String dcId = vmPropManager.GetDCNamefromVMMoref(vmMor);
        if(dcId != null)
        {
            ManagedObjectReference dcMor = new ManagedObjectReference();
            dcMor.setType("Datacenter");
            dcMor.set_value(dcId);
            String dcName = vmPropManager.getProp(dcMor, "name");
            location.datacenter = (dcName != null) ? dcName : dcId;
        }
        log.debug("VM " + vmName + " files are in [" + location.datastore + "] " + location.folder + " of datacenter " + location.datacenter);
        return location;
    }

    /* Encodes a query value or one path segment for a URL, a space as %20. */
    private static String encode(String text) throws Exception
    {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }

    private static String encodePath(String path) throws Exception
    {
        StringBuilder encoded = new StringBuilder();
        String[] segments = path.split("/", -1);
        for(int i = 0; i < segments.length; i++)
        {
            if(i > 0)
            {
                encoded.append('/');
            }
            encoded.append(encode(segments[i]));
        }
        return encoded.toString();
    }

    /* The file access URL of a path on a datastore. */
    private String buildURL(String datastore, String pathInDatastore, String datacenter) throws Exception
    {
        String protocol = vmPropManager.getProtocol();
        String server = vmPropManager.getServerName();
        if(protocol == null || server == null)
        {
            log.error("The property manager holds no connection");
            throw new Exception("Not connected to a server.");
        }
        if(server.indexOf(':') != -1 && !server.startsWith("["))
        {
            server = "[" + server + "]";
        }
        StringBuilder url = new StringBuilder();
        url.append(protocol).append("://").append(server);
        if(vmPropManager.getPort() > 0)
        {
            url.append(':').append(vmPropManager.getPort());
        }
        url.append("/folder/").append(encodePath(pathInDatastore));
        url.append('?');
        if(datacenter != null)
        {
            url.append("dcPath=").append(encode(datacenter)).append('&');
        }
        url.append("dsName=").append(encode(datastore));
        return url.toString();
    }

    private String buildURL(VMLocation location, String fileName) throws Exception
    {
        String path = (location.folder.length() == 0) ? fileName : location.folder + "/" + fileName;
        return buildURL(location.datastore, path, location.datacenter);
    }

    /* The file access URL of a file in the VM's folder. */
    public String getHTTPURL(String vmName, String vmUUID, String fileName) throws Exception
    {
        VMLocation location = getVMLocation(vmName, vmUUID);
        return buildURL(location, fileName);
    }

    private HttpURLConnection openConnection(String url, String method) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setUseCaches(false);
        String authorization = vmPropManager.getHttpAuthorization();
        if(authorization != null)
        {
            conn.setRequestProperty("Authorization", authorization);
        }
        return conn;
    }

    /* A connection ready to PUT a file at the URL: the caller writes the content to its output stream. */
    public HttpURLConnection getHTTPConnectionForPut(String url) throws Exception
    {
        HttpURLConnection conn = openConnection(url, "PUT");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        return conn;
    }

    private static boolean isSuccess(int code)
    {
        return code >= 200 && code < 300;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
    }

    /* GETs the URL into a local file; true when the server answered with the file. */
    private boolean download(String url, String localFile) throws Exception
    {
        HttpURLConnection conn = openConnection(url, "GET");
        try
        {
            int code = conn.getResponseCode();
            if(!isSuccess(code))
            {
                log.error("Download of " + url + " failed: " + code + " " + conn.getResponseMessage());
                return false;
            }
            try(InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(localFile))
            {
                copy(in, out);
            }
            log.debug("Downloaded " + url + " to " + localFile);
            return true;
        }
        finally
        {
            conn.disconnect();
        }
    }

    /* PUTs the stream's content at the URL; true when the server stored it. */
    private boolean upload(String url, InputStream content) throws Exception
    {
        HttpURLConnection conn = getHTTPConnectionForPut(url);
        try
        {
            try(OutputStream out = conn.getOutputStream())
            {
                copy(content, out);
            }
            int code = conn.getResponseCode();
            if(!isSuccess(code))
            {
                log.error("Upload to " + url + " failed: " + code + " " + conn.getResponseMessage());
                return false;
            }
            log.debug("Uploaded " + url);
            return true;
        }
        finally
        {
            conn.disconnect();
        }
    }

    /* Removes a file from the VM's folder; true when the server deleted it. */
    public boolean deleteVMConfig(String vmName, String vmUUID, String configFile) throws Exception
    {
        if(configFile == null)
        {
            log.error("No file name given");
            return false;
        }
        String url = getHTTPURL(vmName, vmUUID, configFile);
        HttpURLConnection conn = openConnection(url, "DELETE");
        try
        {
            int code = conn.getResponseCode();
            if(!isSuccess(code))
            {
                log.error("Delete of " + url + " failed: " + code + " " + conn.getResponseMessage());
                return false;
            }
            log.debug("Deleted " + url);
            return true;
        }
        finally
        {
            conn.disconnect();
        }
    }

    /* Copies a file of the VM's folder to a local file; true on success. */
    public boolean getVMConfig(String vmName, String vmUUID, String remoteFileName, String localFile) throws Exception
    {
        if(remoteFileName == null || localFile == null)
        {
            log.error("Remote or local file name missing");
            return false;
        }
        return download(getHTTPURL(vmName, vmUUID, remoteFileName), localFile);
    }

    /*
     * A file of the VM's folder as a stream that the caller reads and closes, or null when the server
     * does not give it.
     */
    public InputStream getVMConfig(String vmName, String vmUUID, String remoteFile) throws Exception
    {
        if(remoteFile == null)
        {
            log.error("No file name given");
            return null;
        }
        String url = getHTTPURL(vmName, vmUUID, remoteFile);
        HttpURLConnection conn = openConnection(url, "GET");
        int code = conn.getResponseCode();
        if(!isSuccess(code))
        {
            log.error("Download of " + url + " failed: " + code + " " + conn.getResponseMessage());
            conn.disconnect();
            return null;
        }
        return conn.getInputStream();
    }

    /* Writes the stream's content as a file in the VM's folder; true on success. The stream is not closed. */
    public boolean putVMConfig(String vmName, String vmUUID, String remoteFileName, InputStream localFile) throws Exception
    {
        if(remoteFileName == null || localFile == null)
        {
            log.error("Remote file name or content missing");
            return false;
        }
        return upload(getHTTPURL(vmName, vmUUID, remoteFileName), localFile);
    }

    /* Copies a local file into the VM's folder under remoteFileName; true on success. */
    public boolean putVMConfig(String vmName, String vmUUID, String remoteFileName, String localFile) throws Exception
    {
        if(remoteFileName == null || localFile == null)
        {
            log.error("Remote or local file name missing");
            return false;
        }
        if(!new File(localFile).isFile())
        {
            log.error("Local file " + localFile + " not found");
            return false;
        }
        String url = getHTTPURL(vmName, vmUUID, remoteFileName);
        try(InputStream in = new FileInputStream(localFile))
        {
            return upload(url, in);
        }
    }

    /* A local path for a remote file: the path itself, or the file's name inside it when it is a directory. */
    private static String localTarget(String localPath, String remoteFileName)
    {
        File local = new File(localPath);
        if(local.isDirectory())
        {
            return new File(local, remoteFileName).getPath();
        }
        return localPath;
    }

    /*
     * Copies the backup manifest of the snapshot with that id (a datastore path, or a name in the
     * VM's folder) to localPath (a file, or a directory to put it in); true on success.
     */
    public boolean getVMManifestFile(String vmName, String vmUUID, String snapURL, String localPath) throws Exception
    {
        if(snapURL == null || localPath == null)
        {
            log.error("Snapshot or local path missing");
            return false;
        }
        ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
        if(vmMor == null)
        {
            log.error("Unable to find VM with " + vmUUID + " and " + vmName);
            throw new Exception("unable to get Vm  mor for VM.");
        }
        SnapshotManager snapManager = new SnapshotManager();
        snapManager.snapshotManagerInit(vmPropManager);
        String manifest = snapManager.getSnapshotManifestFile(vmMor, snapURL);
        if(manifest == null || manifest.length() == 0)
        {
            log.error("No backup manifest for snapshot " + snapURL);
            return false;
        }

        VMLocation location = getVMLocation(vmName, vmUUID);
        String url;
        String fileName;
        String datastore = vmPropManager.getDataStoreFromPath(manifest);
        if(datastore != null)
        {
            String inDatastore = manifest.substring(manifest.indexOf(']') + 1).trim();
            fileName = inDatastore.substring(inDatastore.lastIndexOf('/') + 1);
            url = buildURL(datastore, inDatastore, location.datacenter);
        }
        else
        {
            fileName = manifest.substring(manifest.lastIndexOf('/') + 1);
            url = buildURL(location, manifest);
        }
        return download(url, localTarget(localPath, fileName));
    }

    /* The name of the VM's NVRAM file: the "nvram" setting, or the vmx file's name with ".nvram". */
    private static String getNVRamFileName(VirtualMachineConfigInfo config)
    {
        OptionValue[] extraConfig = config.getExtraConfig();
        if(extraConfig != null)
        {
            for(OptionValue option : extraConfig)
            {
                if(option != null && "nvram".equalsIgnoreCase(option.getKey()) && option.getValue() != null)
                {
                    String value = option.getValue().toString();
                    return value.substring(value.lastIndexOf('/') + 1);
                }
            }
        }
        String vmxPath = config.getFiles().getVmPathName();
        String vmxName = vmxPath.substring(vmxPath.lastIndexOf('/') + 1);
        vmxName = vmxName.substring(vmxName.indexOf(']') + 1).trim();
        if(vmxName.toLowerCase().endsWith(".vmx"))
        {
            vmxName = vmxName.substring(0, vmxName.length() - ".vmx".length());
        }
        return vmxName + ".nvram";
    }

    /*
     * Copies the VM's NVRAM file to localPath (a file, or a directory to put it in). Returns the local
     * file written, or null on failure.
     */
    public String getVMNVRamFile(String vmName, String vmUUID, String localPath) throws Exception
    {
        if(localPath == null)
        {
            log.error("No local path given");
            return null;
        }
        VMLocation location = getVMLocation(vmName, vmUUID);
        String nvramName = getNVRamFileName(location.config);
        String localFile = localTarget(localPath, nvramName);
        if(download(buildURL(location, nvramName), localFile))
        {
            return localFile;
        }
        return null;
    }

    /* Replaces the VM's NVRAM file with a local file; true on success. */
    public boolean setVMNVRamFile(String vmName, String vmUUID, String nvramFile) throws Exception
    {
        if(nvramFile == null || !new File(nvramFile).isFile())
        {
            log.error("Local NVRAM file " + nvramFile + " not found");
            return false;
        }
        VMLocation location = getVMLocation(vmName, vmUUID);
        String url = buildURL(location, getNVRamFileName(location.config));
        try(InputStream in = new FileInputStream(nvramFile))
        {
            return upload(url, in);
        }
    }
}
