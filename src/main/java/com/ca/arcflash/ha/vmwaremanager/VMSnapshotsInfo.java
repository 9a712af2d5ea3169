package com.ca.arcflash.ha.vmwaremanager;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Contains information related to the virtual machine snapshots
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class VMSnapshotsInfo implements Comparable<VMSnapshotsInfo>,
		Serializable {

	private static final long serialVersionUID = 8606135517068107886L;
	String snapGuid;
	String sessionName;
	String sessionGuid;
	long timestamp;
	String localTime;
	
	/**
	 * snapshot number starts from 0
	 */
	long snapNo = 0;
	
	/**
	 * Guid of bootable snapshot when DR is executed
	 */
	String bootableSnapGuid;

	/**
	 * Returns the snap number
	 *
	 * @return
	 */
	public long getSnapNo() {
		return snapNo;
	}

	/**
	 * Sets the snap no
	 *
	 * @param snapNo
	 */
	public void setSnapNo(long snapNo) {
		this.snapNo = snapNo;
	}

	/**
	 * Return Guid of bootable snapshot when DR is executed.
	 * It will be null when DR is not executed.
	 *
	 * @return
	 */
	public String getBootableSnapGuid() {
		return bootableSnapGuid;
	}
	
	/**
	 * Set Guid of bootable snapshot when DR is executed.
	 *
	 * @param bootableSnapGuid  bootableSnapGuid Guid of snapshot which will be used as bootable snapshot
	 */
	public void setBootableSnapGuid(String bootableSnapGuid) {
		this.bootableSnapGuid = bootableSnapGuid;
	}

	/**
	 * Returns true when no bootable snapshot guid is set.
	 * 
	 * @return
	 */
	public boolean isDRSnapshot() {
		if(bootableSnapGuid == null || bootableSnapGuid.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

   

	/**
	 * Returns the timestamp
	 *
	 * @return
	 */
	public long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Sets the timestamp
	 *
	 * @param timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns the session guid
	 *
	 * @return
	 */
	public String getSessionGuid() {
		return sessionGuid;
	}

	/**
	 * Returns the snapshot guid
	 *
	 * @return
	 */
	public String getSnapGuid() {
		return snapGuid;
	}

	/**
	 * Returns the session name
	 *
	 * @return
	 */
	public String getSessionName() {
		return sessionName;
	}

	/**
	 * 
	 * @param sessionName	
	 * @param sessionGuid
	 * @param snapGuid
	 * @param timestamp
	 */
	public VMSnapshotsInfo(String sessionName,String sessionGuid, String snapGuid, long timestamp) {
		super();
		this.snapGuid = snapGuid;
		this.sessionName = sessionName;
		this.sessionGuid = sessionGuid;
		this.timestamp = timestamp;
	}
	
	/**
	 * Sets the snapshot guid
	 *
	 * @param v
	 */
	public void setSnapGuid(String v) {
		snapGuid = v;
	}

	/**
	 * Sets the session name
	 *
	 * @param v
	 */
	public void setSessionName(String v) {
		sessionName = v;
	}

	/**
	 * Sets the session guid
	 *
	 * @param v
	 */
	public void setSessionGuid(String v) {
		sessionGuid = v;
	}

	public VMSnapshotsInfo() {}

	@Override
	public int compareTo(VMSnapshotsInfo o) {
		return this.sessionGuid.compareTo(o.getSessionGuid());
	}

	public String getLocalTime() {
		return localTime;
	}

	public void setLocalTime(String localTime) {
		this.localTime = localTime;
	}

	boolean isPowerOffBackup;
	
	public boolean isPowerOffBackup() {
		return isPowerOffBackup;
	}
	public void setPowerOffBackup(boolean isPowerOffBackup) {
		this.isPowerOffBackup = isPowerOffBackup;
	}

	String desc;
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
   public String toString() {
		return "VMSnapshotsInfo [sessionGuid=" + sessionGuid + ", sessionName=" + sessionName +
		 ", snapGuid=" + snapGuid+
		 ", snapNo=" + snapNo + ", timestamp=" + timestamp + "]";
	}

}
