package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.ManagedObjectReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

/* The FileManager class moves the files of a virtual machine's folder on its datastore over the
 * server's HTTP file access:
 *     <protocol>://<server>[:<port>]/folder/<VM folder>/<file>?dcPath=<datacenter>&dsName=<datastore>
 * GET reads a file, PUT writes one and DELETE removes one. FileManagerInit must run before any other call.
 */
public class FileManager
{
    private static Logger log = Logger.getLogger(FileManager.class);

    private VMwarePropertyManager vmPropManager = null;

    public void FileManagerInit(VMwarePropertyManager propManager)
    {
        vmPropManager = propManager;
    }

    private ManagedObjectReference getVMMor(String vmName, String vmUUID) throws Exception
    {
        ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
        if(vmMor == null)
        {
            log.error("Unable to find VM with " + vmUUID + " and " + vmName);
            throw new Exception("unable to get Vm  mor for VM.");
        }
        return vmMor;
    }

    /* The file access URL of a datastore path "[ds] folder/file", in the VM's datacenter. */
    private String getHTTPURL(ManagedObjectReference vmMor, String datastorePath) throws Exception
    {
        ManagedObjectReference dcMor = new ManagedObjectReference();
        dcMor.setType("Datacenter");
        dcMor.set_value(vmPropManager.GetDCNamefromVMMoref(vmMor));
        String path = "/folder/" + datastorePath.substring(datastorePath.indexOf(']') + 1).trim();
        String query = "dcPath=" + vmPropManager.getProp(dcMor, "name") + "&dsName=" + vmPropManager.getDataStoreFromPath(datastorePath);
        URL sdk = vmPropManager.getConnectionUrl();
        return new URI(sdk.getProtocol(), null, sdk.getHost(), sdk.getPort(), path, query, null).toASCIIString();
    }

    /* The VM's configuration file, "[ds] folder/name.vmx". */
    private String getVmxPath(ManagedObjectReference vmMor) throws Exception
    {
        return vmPropManager.getVMConfigInfo(vmMor).getFiles().getVmPathName();
    }

    /* The file access URL of a file in the VM's folder. */
    public String getHTTPURL(String vmName, String vmUUID, String fileName) throws Exception
    {
        ManagedObjectReference vmMor = getVMMor(vmName, vmUUID);
        String vmx = getVmxPath(vmMor);
        return getHTTPURL(vmMor, vmx.substring(0, vmx.lastIndexOf('/') + 1) + fileName);
    }

    private HttpURLConnection openConnection(String url, String method) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if(conn instanceof HttpsURLConnection && vmPropManager.isIgnoreCert())
        {
            // accepts the server's certificate as the web service connection does: any certificate, for any name
            ((HttpsURLConnection) conn).setSSLSocketFactory(FakeTrustSocketFactoryEx.getTrustAllContext().getSocketFactory());
            ((HttpsURLConnection) conn).setHostnameVerifier((host, session) -> true);
        }
        conn.setRequestMethod(method);
        return conn;
    }

    /* A connection ready to PUT a file at the URL: the caller writes the content to its output stream. */
    public HttpURLConnection getHTTPConnectionForPut(String url) throws Exception
    {
        HttpURLConnection conn = openConnection(url, "PUT");
        conn.setDoOutput(true);
        return conn;
    }

    /* True when the server answered the request with success; logs the failure otherwise. */
    private static boolean succeeded(HttpURLConnection conn) throws Exception
    {
        int code = conn.getResponseCode();
        if(code < 200 || code >= 300)
        {
            log.error(conn.getRequestMethod() + " " + conn.getURL() + " failed: " + code + " " + conn.getResponseMessage());
            return false;
        }
        return true;
    }

    /* GETs the URL into a local file; true when the server answered with the file. */
    private boolean download(String url, String localFile) throws Exception
    {
        HttpURLConnection conn = openConnection(url, "GET");
        if(!succeeded(conn))
        {
            return false;
        }
        try(InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(localFile))
        {
            in.transferTo(out);
        }
        return true;
    }

    /* PUTs the stream's content at the URL; true when the server stored it. */
    private boolean upload(String url, InputStream content) throws Exception
    {
        HttpURLConnection conn = getHTTPConnectionForPut(url);
        try(OutputStream out = conn.getOutputStream())
        {
            content.transferTo(out);
        }
        return succeeded(conn);
    }

    /* A local path for a remote file: the path itself, or the file's name inside it when it is a directory. */
    private static String localTarget(String localPath, String remotePath)
    {
        File local = new File(localPath);
        return local.isDirectory() ? new File(local, remotePath.substring(remotePath.lastIndexOf('/') + 1)).getPath() : localPath;
    }

    /* Removes a file from the VM's folder; true when the server deleted it. */
    public boolean deleteVMConfig(String vmName, String vmUUID, String configFile) throws Exception
    {
        return succeeded(openConnection(getHTTPURL(vmName, vmUUID, configFile), "DELETE"));
    }

    /* Copies a file of the VM's folder to a local file; true on success. */
    public boolean getVMConfig(String vmName, String vmUUID, String remoteFileName, String localFile) throws Exception
    {
        return download(getHTTPURL(vmName, vmUUID, remoteFileName), localFile);
    }

    /* A file of the VM's folder as a stream that the caller reads and closes, or null when the server does not give it. */
    public InputStream getVMConfig(String vmName, String vmUUID, String remoteFile) throws Exception
    {
        HttpURLConnection conn = openConnection(getHTTPURL(vmName, vmUUID, remoteFile), "GET");
        return succeeded(conn) ? conn.getInputStream() : null;
    }

    /* Writes the stream's content as a file in the VM's folder; true on success. The stream is not closed. */
    public boolean putVMConfig(String vmName, String vmUUID, String remoteFileName, InputStream localFile) throws Exception
    {
        return upload(getHTTPURL(vmName, vmUUID, remoteFileName), localFile);
    }

    /* Copies a local file into the VM's folder under remoteFileName; true on success. */
    public boolean putVMConfig(String vmName, String vmUUID, String remoteFileName, String localFile) throws Exception
    {
        try(InputStream in = new FileInputStream(localFile))
        {
            return upload(getHTTPURL(vmName, vmUUID, remoteFileName), in);
        }
    }

    /*
     * Copies the backup manifest of the snapshot with that id to localPath (a file, or a directory to
     * put it in); false when the snapshot has none.
     */
    public boolean getVMManifestFile(String vmName, String vmUUID, String snapURL, String localPath) throws Exception
    {
        ManagedObjectReference vmMor = getVMMor(vmName, vmUUID);
        SnapshotManager snapManager = new SnapshotManager();
        snapManager.snapshotManagerInit(vmPropManager);
        String manifest = snapManager.getSnapshotManifestFile(vmMor, snapURL);
        if(manifest == null)
        {
            log.error("No backup manifest for snapshot " + snapURL);
            return false;
        }
        return download(getHTTPURL(vmMor, manifest), localTarget(localPath, manifest));
    }

    /*
     * Copies the VM's NVRAM file (its configuration file with ".nvram" for ".vmx") to localPath (a file,
     * or a directory to put it in); the local file written, or null.
     */
    public String getVMNVRamFile(String vmName, String vmUUID, String localPath) throws Exception
    {
        ManagedObjectReference vmMor = getVMMor(vmName, vmUUID);
        String nvram = getVmxPath(vmMor).replaceAll("\\.vmx$", ".nvram");
        String localFile = localTarget(localPath, nvram);
        return download(getHTTPURL(vmMor, nvram), localFile) ? localFile : null;
    }

    /* Replaces the VM's NVRAM file with a local file; true on success. */
    public boolean setVMNVRamFile(String vmName, String vmUUID, String nvramFile) throws Exception
    {
        ManagedObjectReference vmMor = getVMMor(vmName, vmUUID);
        try(InputStream in = new FileInputStream(nvramFile))
        {
            return upload(getHTTPURL(vmMor, getVmxPath(vmMor).replaceAll("\\.vmx$", ".nvram")), in);
        }
    }
}
