/*
 * Builds a bitmap with one bit per disk sector from VMware changed-block tracking and writes it
 * either to a local file or by HTTP PUT to a URL from FileManager. ChangBlockManagerInit must be
 * called first, because it supplies the property manager, the sector size, the flush size and the
 * output choice. Both public methods look up the VM and its snapshot and page through
 * queryChangedDiskAreas. They set bits in a buffer of at most chunkSize bytes and flush it through
 * writeToFile each time a chunk is passed. The buffer, the streams and writeLocal are instance
 * state shared by every call, so calls on one instance must not overlap.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.DiskChangeInfo;
import com.vmware.vim25.ManagedObjectReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.log4j.Logger;

public class ChangeBlockManager 
{
	private VMwarePropertyManager vmPropManager;
	private FileOutputStream out;
	String httpURL;
	private OutputStream fileOut;
	private boolean writeLocal;
	private static Logger log = Logger.getLogger(ChangeBlockManager.class);	
	/**
	 * Holds one chunk of the bitmap. Bit k of byte b, counting from the low bit, marks sector
	 * b*8+k after the sectors already flushed.
	 */
	private byte[] bitmap;
	/**
	 * The number of bytes ZeroOutBitmap clears. It is set together with the buffer.
	 */
	private int bitmapSize;
	/**
	 * ChangBlockManagerInit replaces this default. Each full flush writes this many bytes.
	 */
	private int  chunkSize;
	private int noOfwrites;
	/**
	 * Bytes per sector, used to turn the byte offsets of changed areas into sectors. It is 0 until
	 * ChangBlockManagerInit runs, and the divisions need it to be non-zero.
	 */
	private int sectorSize;
	
	public ChangeBlockManager()
	{
		vmPropManager = null;
		out = null;
		httpURL = null;
		fileOut = null;
		writeLocal = false;
		bitmapSize = 0;
		chunkSize = 8*1024; // 8K buffers
		noOfwrites = 0;
		sectorSize = 0;
		
	}
	/**
	 * Stores the settings for later calls. A local file is opened only when WriteLocal is true. If
	 * opening fails, the error is only logged and writeLocal stays false, so later calls send the
	 * bitmap over HTTP instead.
	 */
	public void ChangBlockManagerInit(VMwarePropertyManager vmpropManager, String filePath, int ChunkSize, int SectorSize, boolean WriteLocal)throws Exception
	{
		vmPropManager = vmpropManager;
		chunkSize = ChunkSize;
		sectorSize = SectorSize;
		
		try
		{
			if (WriteLocal)
			{
				out = new FileOutputStream(new File(filePath));
				writeLocal = true;
			}
		}
		catch (IOException e)
		{
			log.error("ChangBlockManagerInit:" + e.getMessage());
		}
		
	}
	
/**
 * Clears the buffer after each flush so that bits from one chunk do not carry into the next. Only
 * bitmapSize bytes are cleared.
 */
private void ZeroOutBitmap()
{
	for(int index = 0; index < bitmapSize; index++)
		bitmap[index] = 0;
}

	/**
	 * Returns the total and used sector counts. When no sector is used, no bitmap bytes are
	 * written. Any failure closes the bitmap stream and rethrows the same exception.
	 */
	public Disk_Sector_Info  getUsedDiskBlocks(String optVmUUID, String vmname, String SnapshotId, String DiskChangeId, Integer DiskDeviceKey) throws Exception
	{

		HttpURLConnection conn = null;
		try 
		{

			ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
			DiskChangeInfo diskChangeInfo = null;
			Disk_Sector_Info diskSectorInfo = new Disk_Sector_Info();
			long noOfUsedSectors = 0;
			// For HTTP output, the target is named <device key>_bitMap.map. The PUT stream is
			// opened before the VM checks, so a failed check still closes it in the catch block.
			if(!writeLocal)
			{
				String remoteFileName = DiskDeviceKey + "_" + "bitMap.map";

				FileManager fileMgr = new FileManager();
				fileMgr.FileManagerInit(vmPropManager);
				httpURL = fileMgr.getHTTPURL(vmname, optVmUUID, remoteFileName);

				conn = fileMgr.getHTTPConnectionForPut(httpURL);
				conn.setRequestProperty("Content-Length", "1024");

				fileOut = conn.getOutputStream();
			}

			if (vmMor == null) 
			{
				log.error("Error: unable to get VM  moref for VM " + vmname);
				throw new Exception("unable to get VM  moref for VM.");
			}

			if (!checkVMHardwareVersion(vmMor)) 
			{
				log.error("Error: Hardware version for VM " + vmname + " not supported");
				throw new Exception("Hardware version for VM not supported.");
			}



			SnapshotManager snapManager = new SnapshotManager();
			snapManager.snapshotManagerInit(vmPropManager);

			ManagedObjectReference SnapshotMoref = snapManager.getSnapshotReferencefromID(vmMor, SnapshotId);

			if(SnapshotMoref == null)
			{
				log.error("Error: unable to get Snapshot moref for Snapshot " + SnapshotId);
				throw new Exception("unable to get Snapshot moref for Snapshot.");
			}

			// noOfSectors counts 512-byte sectors, two per KB, and sizeOfBuffer is that count
			// divided by 8 and rounded up. For example, 1,048,576 KB gives 2,097,152 sectors and
			// 262,144 bytes.
			long DiskCapacityInKB = vmPropManager.getVMDiskCapacityInKB(SnapshotMoref, DiskDeviceKey);
			long StartOffset = 0;
			long noOfSectors = DiskCapacityInKB * 2;
			int sizeOfBuffer = (int)((noOfSectors)%8 == 0 ? noOfSectors/8:(noOfSectors)/8 + 1);
			
			// The buffer is capped at chunkSize. In the example above, 262,144 is at least 8,192,
			// so an 8,192-byte buffer is reused and flushed many times.
			if(sizeOfBuffer >= chunkSize)
			{
				bitmap = new byte [chunkSize];
				bitmapSize = chunkSize;
			}
			else
			{
				bitmap = new byte [sizeOfBuffer];
				bitmapSize = sizeOfBuffer;
			}
			
			long sectorsWritten = 0;
			int chunkIndex = 0;
			// The number of sectors one full buffer covers, for example 8,192 * 8 = 65,536.
			long chunkBitSize = chunkSize * 8;
			do 
			{

				log.debug("Calling queryChangedDiskAreas");
				
				// Each reply covers the span from startOffset to startOffset + length. The next
				// query begins where that span ends, and the loop stops once the byte offset in KB
				// reaches the disk capacity.
				diskChangeInfo = vmPropManager.getServiceInstance().queryChangedDiskAreas(vmMor, SnapshotMoref, DiskDeviceKey, StartOffset, DiskChangeId);
				
				log.debug("QueryChangedDiskAreas returned");

				if (diskChangeInfo == null)
				{
					if(writeLocal)
						out.close();
					log.error("Error: DiskChangeInfo returned as NULL for " + vmname + " with snapshot ID " + SnapshotId + " and change ID" + DiskChangeId);
					throw new Exception("DiskChangeInfo returned as NULL.");
				}
				
				if(diskChangeInfo.getChangedArea() != null)
				{
					for (int i = 0; i < diskChangeInfo.getChangedArea().length; i++) 
					{

						// Byte offsets become sectors, with the length rounded up. With 512-byte
						// sectors, a length of 1,000 bytes covers 2 sectors.
						long sectorStart =  diskChangeInfo.getChangedArea(i).getStart() / sectorSize;
						long sectorLength =  (diskChangeInfo.getChangedArea(i).getLength() % sectorSize == 0)? diskChangeInfo.getChangedArea(i).getLength() / sectorSize :(diskChangeInfo.getChangedArea(i).getLength() / sectorSize) + 1;
						
						
						// write zero to all sectors for which sectorStart is not calculated till now
						
						long sectorIndex = sectorStart - sectorsWritten;
						// Chunks that lie wholly before the area are flushed and cleared, and
						// sectorsWritten records them. For example, with 65,536-sector chunks,
						// start 150,000 and nothing yet written, two flushes leave sectorIndex at
						// 18,928 and sectorsWritten at 131,072.
						while(sectorIndex >= chunkBitSize)
						{
							writeToFile();
							ZeroOutBitmap();
							sectorIndex = sectorIndex - chunkBitSize;
							sectorsWritten = sectorsWritten + chunkBitSize;
							// chunkIndex remains constant
						}
						// now the chunkIndex will be calculated based on sectorIndex
						chunkIndex = (int)(sectorIndex % 8 == 0 ? sectorIndex / 8  : sectorIndex / 8 + 1);
						// startbitmapIndex is the byte that holds the first sector, and chunkIndex
						// is the first byte that begins at or after it. They differ only for an
						// unaligned start: sectorIndex 19 gives byte 2 and byte 3.
						int startbitmapIndex = (int)(sectorIndex / 8);
						int sectorMisaligned;

						// An unaligned start sets the bits from the start sector to the end of its
						// byte. For start 3 and length 2, 0xF8 is set and 5 is counted. The loop
						// below is then skipped, and the trailing mask 0x1F leaves 0x18 and
						// subtracts 3, so 2 sectors are counted.
						sectorMisaligned = (int)(sectorStart % 8);
						switch(sectorMisaligned)
						{
							case 1:
								bitmap[startbitmapIndex] |= (byte)0xFE;
								noOfUsedSectors = noOfUsedSectors + 7;
								break;
							case 2:
								bitmap[startbitmapIndex] |= (byte)0xFC;
								noOfUsedSectors = noOfUsedSectors + 6;
								break;
							case 3:
								bitmap[startbitmapIndex] |= (byte)0xF8;
								noOfUsedSectors = noOfUsedSectors + 5;
								break;
							case 4:
								bitmap[startbitmapIndex] |= (byte)0xF0;
								noOfUsedSectors = noOfUsedSectors + 4;
								break;
							case 5:
								bitmap[startbitmapIndex] |= (byte)0xE0;
								noOfUsedSectors = noOfUsedSectors + 3;
								break;
							case 6:
								bitmap[startbitmapIndex] |= (byte)0xC0;
								noOfUsedSectors = noOfUsedSectors + 2;
								break;
							case 7:
								bitmap[startbitmapIndex] |= (byte)0x80;
								noOfUsedSectors = noOfUsedSectors + 1;
								break;
							default:
								break;
						}

						

						// (sectorStart + 7) / 8 * 8 rounds up to the next byte boundary, so start
						// 3 gives 8. Every byte from there to the area end, including a partly
						// covered last byte, is set to 0xFF and counted as 8 sectors. When the
						// buffer is full, the loop flushes it and wraps to byte 0. The switch
						// below trims the last byte.
						for (long index = (sectorStart + 7) / 8 * 8; index < sectorStart + sectorLength; index+=8) // 8 : byte boundary
						{
							if (chunkIndex >= chunkSize)
							{
								chunkIndex = 0;
								writeToFile();
								ZeroOutBitmap();
								sectorsWritten = sectorsWritten + chunkBitSize;
							}
							bitmap[chunkIndex] = (byte)0xFF;
							noOfUsedSectors = noOfUsedSectors + 8;
							chunkIndex ++;
						}

						int lastbitmapIndex = chunkIndex - 1;

						// An area ending at offset 2 within its byte keeps bits 0 to 2 (0x07), and
						// the 8 sectors the loop counted for that byte become 3.
						sectorMisaligned = (int)((sectorStart + sectorLength - 1) % 8);
						switch(sectorMisaligned)
						{
							case 0:
								bitmap[lastbitmapIndex] &= (byte)0x01;
								noOfUsedSectors = noOfUsedSectors - 7;
								break;
							case 1:
								bitmap[lastbitmapIndex] &= (byte)0x03;
								noOfUsedSectors = noOfUsedSectors - 6;
								break;
							case 2:
								bitmap[lastbitmapIndex] &= (byte)0x07;
								noOfUsedSectors = noOfUsedSectors - 5;
								break;
							case 3:
								bitmap[lastbitmapIndex] &= (byte)0x0F;
								noOfUsedSectors = noOfUsedSectors - 4;
								break;
							case 4:
								bitmap[lastbitmapIndex] &= (byte)0x1F;
								noOfUsedSectors = noOfUsedSectors - 3;
								break;
							case 5:
								bitmap[lastbitmapIndex] &= (byte)0x3F;
								noOfUsedSectors = noOfUsedSectors - 2;
								break;
							case 6:
								bitmap[lastbitmapIndex] &= (byte)0x7F;
								noOfUsedSectors = noOfUsedSectors - 1;
								break;
							default:
								break;
						}
						
					}
					// The next query starts after this reply's span whether or not it held any
					// areas.
					StartOffset = diskChangeInfo.getStartOffset()+ diskChangeInfo.getLength();
				}
				else 
				{
					StartOffset = diskChangeInfo.getStartOffset()+ diskChangeInfo.getLength();
				}
			}while((StartOffset/1024) < DiskCapacityInKB);

			boolean dontCreateBitmap = false;
			if(noOfUsedSectors == 0)
				dontCreateBitmap = true;
			
			if(!dontCreateBitmap)
			{
				// If the disk ends inside this chunk, only the bytes of sizeOfBuffer not yet
				// written are written. For 20 sectors that is 3 bytes.
				if((sectorsWritten + chunkBitSize) > noOfSectors)
				{
					writeToFile(0, (int)(sizeOfBuffer - sectorsWritten / 8));
					sectorsWritten = sizeOfBuffer * 8L;
				}
				else
				{
					writeToFile();
					sectorsWritten = sectorsWritten + chunkBitSize;
				}
				ZeroOutBitmap();
	
				// Whole chunks after the last area are written as zeros. For 200,000 sectors with
				// 65,536 already written, two more full writes leave sectorsWritten at 196,608.
				while((sectorsWritten + chunkBitSize) <= noOfSectors)
				{
					writeToFile();
					sectorsWritten = sectorsWritten + chunkBitSize;
				}
				
				// The final partial chunk is written only up to its rounded-up byte count. In the
				// example, 200,000 - 196,608 = 3,392 sectors gives 424 bytes, taken from the
				// buffer cleared above.
				if(sectorsWritten < noOfSectors && (sectorsWritten + chunkBitSize) > noOfSectors)
				{
					int noOfBits = (int)(noOfSectors - sectorsWritten); 
					int noOfBytes = noOfBits % 8 == 0 ? noOfBits/8 : noOfBits/8 + 1 ;
					writeToFile(0, noOfBytes);
					sectorsWritten = sectorsWritten + (sizeOfBuffer % chunkSize) * 8;
		
				}
			}
			// For HTTP, the stream is closed first and the response is then read, which completes
			// the PUT before disconnecting.
			if(writeLocal)
			{
				out.close();
			}
			else
			{
				fileOut.close();
				conn.getResponseMessage();
				conn.disconnect();
			}
			// Both totals count 512-byte sectors, whether or not a bitmap was written.
			diskSectorInfo.setDiskTotalNumSectors(noOfSectors);
			diskSectorInfo.setDiskUsedNumSectors(noOfUsedSectors);
			
			if(dontCreateBitmap) 
			{
				log.debug("No Changes detected. Bitmap not created");
			}
			else
			{
				log.debug("Bitmap created");
			}
			return diskSectorInfo;
		}

		catch (Exception e) 
		{
			// The bitmap stream is closed, and the connection dropped without completing the PUT,
			// before the original exception is rethrown.
			try
			{
				log.error("Attempting to close the bit map handle");
				if(writeLocal)
					out.close();
				else if(fileOut != null)
					fileOut.close();
				if(conn != null)
					conn.disconnect();
			}
			catch (IOException e1)
			{
				log.error("Error while closing bit map handle");
			}
			if(e == null)
				log.error("getUsedDiskBlocks caught exception");
			else
				log.error("getUsedDiskBlocks : " + e.toString() );
			
			throw e;
			
		}
		
	}

	
	/**
	 * Builds the same bitmap but passes "*" as the change ID, which in the vSphere API asks for
	 * every allocated area rather than the changes since an earlier ID. Used sectors are not
	 * counted, and the bitmap is written even when no area is set. It returns the disk's total
	 * sector count, or 0 after any failure, because the catch block logs the error and does not
	 * rethrow.
	 */
	public long getUsedDiskBlocksL(String optVmUUID, String vmname, String SnapshotId, String DiskURL, Integer DiskDeviceKey) throws Exception
	{

		HttpURLConnection conn = null;
		try 
		{

			ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
			DiskChangeInfo diskChangeInfo = null;
			if(!writeLocal)
			{
				// The remote name takes the disk URL after its first "/" and appends the device
				// key. For example, "[ds1] vm/vm.vmdk" with key 2000 gives "vm.vmdk_2000.bin".
				String disk = DiskURL.substring(DiskURL.indexOf("/")+1 , DiskURL.length());
				String remoteFileName = disk + "_" + DiskDeviceKey + ".bin";

				FileManager fileMgr = new FileManager();
				fileMgr.FileManagerInit(vmPropManager);
				httpURL = fileMgr.getHTTPURL(vmname, optVmUUID, remoteFileName);

				conn = fileMgr.getHTTPConnectionForPut(httpURL);
				conn.setRequestProperty("Content-Length", "1024");

				fileOut = conn.getOutputStream();
			}

			if (vmMor == null) 
			{
				log.error("Error: unable to get VM  mor for VM " + vmname);
				throw new Exception("unable to get VM  mor for VM.");
			}

			if (!checkVMHardwareVersion(vmMor)) 
			{
				log.error("Error: Hardware version for VM " + vmname + " not supported");
				throw new Exception("Hardware version for VM not supported.");
			}



			SnapshotManager snapManager = new SnapshotManager();
			snapManager.snapshotManagerInit(vmPropManager);

			ManagedObjectReference SnapshotMoref = snapManager.getSnapshotReferencefromID(vmMor, SnapshotId);

			long DiskCapacityInKB = vmPropManager.getVMDiskCapacityInKB(SnapshotMoref, DiskDeviceKey);
			long StartOffset = 0;
			long noOfSectors = DiskCapacityInKB * 2;
			int sizeOfBuffer = (int)((noOfSectors)%8 == 0 ? noOfSectors/8:(noOfSectors)/8 + 1);
			
			if(sizeOfBuffer >= chunkSize)
			{
				bitmap = new byte [chunkSize];
			}
			else
			{
				bitmap = new byte [sizeOfBuffer];
			}
			bitmapSize = bitmap.length;
			
			long sectorsWritten = 0;
			int chunkIndex = 0;
			long chunkBitSize = chunkSize * 8;
			do 
			{
				
				diskChangeInfo = vmPropManager.getServiceInstance().queryChangedDiskAreas(vmMor, SnapshotMoref, DiskDeviceKey, StartOffset, "*");
				
				if (diskChangeInfo == null)
				{
					log.error("Error: DiskChangeInfo returned as NULL for " + vmname + " with snapshot ID " + SnapshotId + " and change ID" + "*");
					throw new Exception("DiskChangeInfo returned as NULL.");
				}

				// The if covers only the for loop, so the StartOffset update below runs for every
				// reply.
				if(diskChangeInfo.getChangedArea() != null)
					for (int i = 0; i < diskChangeInfo.getChangedArea().length; i++) 
					{

						long sectorStart =  diskChangeInfo.getChangedArea(i).getStart() / sectorSize;
						long sectorLength =  (diskChangeInfo.getChangedArea(i).getLength() % sectorSize == 0)? diskChangeInfo.getChangedArea(i).getLength() / sectorSize :(diskChangeInfo.getChangedArea(i).getLength() / sectorSize) + 1;
						
						
						// write zero to all sectors for which sectorStart is not calculated till now
						
						long sectorIndex = sectorStart - sectorsWritten;
						while(sectorIndex >= chunkBitSize)
						{
							writeToFile();
							ZeroOutBitmap();
							sectorIndex = sectorIndex - chunkBitSize;
							sectorsWritten = sectorsWritten + chunkBitSize;
							// chunkIndex remains constant
						}
						// now the chunkIndex will be calculated based on sectorIndex
						chunkIndex = (int)(sectorIndex % 8 == 0 ? sectorIndex / 8  : sectorIndex / 8 + 1);
						int startbitmapIndex = (int)(sectorIndex / 8);
						int sectorMisaligned;

						sectorMisaligned = (int)(sectorStart % 8);
						switch(sectorMisaligned)
						{
							case 1:
								bitmap[startbitmapIndex] |= (byte)0xFE;
								break;
							case 2:
								bitmap[startbitmapIndex] |= (byte)0xFC;
								break;
							case 3:
								bitmap[startbitmapIndex] |= (byte)0xF8;
								break;
							case 4:
								bitmap[startbitmapIndex] |= (byte)0xF0;
								break;
							case 5:
								bitmap[startbitmapIndex] |= (byte)0xE0;
								break;
							case 6:
								bitmap[startbitmapIndex] |= (byte)0xC0;
								break;
							case 7:
								bitmap[startbitmapIndex] |= (byte)0x80;
								break;
							default:
								break;
						}

						

						for (long index = (sectorStart + 7) / 8 * 8; index < sectorStart + sectorLength; index+=8) // 8 : byte boundary
						{
							if (chunkIndex >= chunkSize)
							{
								chunkIndex = 0;
								writeToFile();
								ZeroOutBitmap();
								sectorsWritten = sectorsWritten + chunkBitSize;
							}
							bitmap[chunkIndex] = (byte)0xFF;
							chunkIndex ++;
						}

						int lastbitmapIndex = chunkIndex - 1;

						sectorMisaligned = (int)((sectorStart + sectorLength - 1) % 8);
						switch(sectorMisaligned)
						{
							case 0:
								bitmap[lastbitmapIndex] &= (byte)0x01;
								break;
							case 1:
								bitmap[lastbitmapIndex] &= (byte)0x03;
								break;
							case 2:
								bitmap[lastbitmapIndex] &= (byte)0x07;
								break;
							case 3:
								bitmap[lastbitmapIndex] &= (byte)0x0F;
								break;
							case 4:
								bitmap[lastbitmapIndex] &= (byte)0x1F;
								break;
							case 5:
								bitmap[lastbitmapIndex] &= (byte)0x3F;
								break;
							case 6:
								bitmap[lastbitmapIndex] &= (byte)0x7F;
								break;
							default:
								break;
						}
						
					}
					StartOffset = diskChangeInfo.getStartOffset()+ diskChangeInfo.getLength();
			
			}while((StartOffset/1024) < DiskCapacityInKB);

			// If the first flush already reaches the disk end, sectorsWritten is set past
			// noOfSectors and the zero-fill loop below does not run.
			if((sectorsWritten + chunkBitSize) > noOfSectors)
			{
				writeToFile(0, (int)(sizeOfBuffer - sectorsWritten / 8));
				sectorsWritten = sizeOfBuffer * 8L;
			}
			else
			{
				writeToFile();
				sectorsWritten = sectorsWritten + chunkBitSize;
				ZeroOutBitmap();
			}

			// Chunks after the last changed area are written as zeros, the last of them only
			// up to the end of the bitmap.
			while(sectorsWritten < noOfSectors)
			{
				writeToFile(0, (int)Math.min(chunkSize, sizeOfBuffer - sectorsWritten / 8));
				sectorsWritten = sectorsWritten + chunkBitSize;
			}

			if(writeLocal)
			{
				out.close();
			}
			else
			{
				fileOut.close();
				conn.getResponseMessage();
				conn.disconnect();
			}
			
			return noOfSectors;
			
		}

		catch (Exception e) 
		{
			log.error("getUsedDiskBlocks:" + e.getMessage());
			try
			{
				if(writeLocal)
					out.close();
				else if(fileOut != null)
					fileOut.close();
				if(conn != null)
					conn.disconnect();
			}
			catch (IOException e1)
			{
				log.error("Error while closing bit map handle");
			}
			return 0;
			
		}
		
	}

	/**
	 * Compares the version string with "vmx-07" case-insensitively and character by character.
	 * "vmx-08" and "vmx-10" pass, while "vmx-04" and a null version fail.
	 */
	private Boolean checkVMHardwareVersion(ManagedObjectReference vmMor) throws Exception
	{
		String vmHardwareVersion = vmPropManager.getVMHardwareVersion(vmMor);
		if ((vmHardwareVersion != null)	&& (vmHardwareVersion.compareToIgnoreCase("vmx-07") >= 0)) 
			return true;
		else
			return false;
	}

	/**
	 * Writes the whole buffer. I/O errors are logged and rethrown, so the caller fails rather than
	 * leave a short output. noOfwrites counts only these full-buffer writes.
	 */
	private void writeToFile() throws IOException
	{
		try
		{
			if(writeLocal)
				out.write(bitmap);
			else
				fileOut.write(bitmap);
			noOfwrites ++;
		}
		catch (IOException e)
		{
			log.error("writeToFile:" + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Writes length bytes from offset, for the partial chunk at the disk end. Errors are logged
	 * and rethrown, and noOfwrites is not incremented.
	 */
	private void writeToFile(int offset, int length) throws IOException
	{
		try
		{
			if(writeLocal)
				out.write(bitmap, offset, length);
			else
				fileOut.write(bitmap, offset, length);
		}
		catch (IOException e)
		{
			log.error("ChangBlockManagerInit:" + e.getMessage());
			throw e;
		}
	}

}
