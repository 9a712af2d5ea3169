package com.ca.arcflash.ha.vmwaremanager;

/**
 * 
 * Class representing the disk and its properties of VMware virtual machine.
 * Used for disk configuration and management of disks in VMware environment.
 *
 */
public class Disk_Info {
	/**
	 * Plain holder of one virtual disk's properties. Every field stays at its default until it is
	 * set.
	 */
	private String diskURL = null;
	private String changeID = null;
	private int deviceKey = 0;
	private String diskMode = null;
	private String compMode = null;
	private String UUID = null;
	private long sizeinKB = 0;
	private int diskUnitNumber = 0;
	private String datastoreType = null;
	private int diskType = 0;

	/**
	 * For getting disk size in KB of a disk. 
	 * @return
	 */
	public long getSizeinKB() {
		return sizeinKB;
	}
	/**
	 * For setting disk size in KB of a disk.
	 * @param sizeinKB
	 */
	public void setSizeinKB(long sizeinKB) {
		this.sizeinKB = sizeinKB;
	}
	/**
	 * This constructor leaves UUID null, so equals and hashCode must not be used until setUUID is
	 * called.
	 */
	public Disk_Info(){
		
	}
	public Disk_Info(String UUID, String diskURL){
		this.UUID = UUID;
		this.diskURL = diskURL;
	}
	/**
	 * Gets the virtual disk URL for a virtual disk.
	 * @return
	 */
	public String getdiskURL(){
		return diskURL;
	}
	/**
	 * Sets the virtual disk URL.
	 * @param diskURL
	 */
	public void setdiskURL(String diskURL){
		this.diskURL = diskURL;
	}
	/**
	 * Gets the change id string for incremental backup.
	 * @return
	 */
	public String getchangeID(){
		return changeID;
	}
	/**
	 * Sets the change id string for incremental backup.
	 * @param changeID
	 */
	public void setchangeID(String changeID){
		this.changeID = changeID;
	}
	/**
	 * Gets the device key for disk.
	 * @return
	 */
	public int getDiskDeviceKey(){
		return deviceKey;
	}
	/**
	 * Sets the device key for disk.
	 * @param deviceKey
	 */
	public void setDiskDeviceKey(int deviceKey){
		this.deviceKey = deviceKey;
	}
	/**
	 * Gets the mode of disk.
	 * @return
	 */
	public String getDiskMode(){
		return diskMode;
	}
	/**
	 * Sets the mode of disk.
	 * @param Mode
	 */
	public void setDiskMode(String Mode){
		this.diskMode = Mode;
	}
	/**
	 * Gets the type of datastore.
	 * @return
	 */
	public String getDatastoreType(){
		return this.datastoreType;
	}
	/**
	 * Sets the type of datastore.
	 * @param datastoreType
	 */
	public void setDatastoreType(String datastoreType){
		this.datastoreType = datastoreType;
	}
	/**
	 * Gets the comp mode of disk.
	 * @return
	 */
	public String getDiskCompMode(){
		return compMode;
	}
	/**
	 * Sets the comp mode of disk.
	 * @param Mode
	 */
	public void setDiskCompMode(String Mode){
		this.compMode = Mode;
	}
	/**
	 * Sets the UUID for a disk.
	 * @param uuid
	 */
	public void setUUID(String uuid){
		UUID = uuid;
	}
	/**
	 * Identity is the UUID alone; URL, key, size and modes are ignored. The other object's UUID
	 * must be non-null, or the comparison throws NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Disk_Info) {
			if (!(obj.getClass().getName().equals(obj.getClass().getName()))) {
				return false;
			}else {
				if (obj == this) {
					return true;
				} else {
					Disk_Info d_info = (Disk_Info) obj;
					return d_info.UUID.equals(UUID);
				}
			}
		}
		return false;
	}
	/**
	 * Retrieves the hash code for disk object.
	 */
	@Override
	public int hashCode() {
		// Agrees with equals because it is based only on UUID. A null UUID throws here, so set it
		// before putting the object in a hash set or map.
		return UUID.hashCode() * 3;
	}
	/**
	 * Sets the Unit number for a disk.
	 * @param diskUnitNumber
	 */
	public void setDiskUnitNumber(int diskUnitNumber){
		this.diskUnitNumber = diskUnitNumber;
	}
	/**
	 * Gets the Unit number for a disk.
	 * @return
	 */
	public int getDiskUnitNumber(){
		return this.diskUnitNumber;
	}
	/**
	 * Gets the disk type
	 * @return
	 */
	public int getDiskType() {
		return diskType;
	}
	/**
	 * Sets the disk type
	 * @param diskType
	 */
	public void setDiskType(int diskType) {
		this.diskType = diskType;
	}	
}
