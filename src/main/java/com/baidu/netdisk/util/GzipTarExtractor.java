package com.baidu.netdisk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

/**
 * Unpacks a gzip-compressed tar archive at archivePath into a target directory, keeping the entry
 * paths.
 */
public class GzipTarExtractor {
	
	private BufferedOutputStream outputStream;
	
	String archivePath = null;
	
	public GzipTarExtractor(String path) {
		archivePath = path;
	}
	
	/**
	 * mkdir creates only the last level of descPath, so a missing parent stays missing; the result
	 * is only logged.
	 */
	public static void extract(String path, String descPath) {
		GzipTarExtractor gzipTar = new GzipTarExtractor(path);
		File file = new File(descPath);
		if (!file.exists()) {
			boolean result = file.mkdir();
			NetdiskLog.debug("GZip", "file.mkdir():" + result);
		}
		gzipTar.extractTo(descPath);
	}
	
	public void extractTo(String path) {
		BufferedInputStream ins = null;
		// Any I/O or archive error ends the whole extraction. It is logged, not thrown, and files
		// already written stay on disk.
		try {
			FileInputStream fins = new FileInputStream(archivePath);
			GZIPInputStream gzipInputStream = new GZIPInputStream(new BufferedInputStream(fins));
			ArchiveInputStream archiveInputStream = new ArchiveStreamFactory().createArchiveInputStream(ArchiveStreamFactory.TAR, gzipInputStream);
			ins = new BufferedInputStream(archiveInputStream);
			TarArchiveEntry tarArchiveEntry = (TarArchiveEntry) archiveInputStream.getNextEntry();
			while (tarArchiveEntry != null) {
				NetdiskLog.debug("GZip", tarArchiveEntry.toString());
				String name = tarArchiveEntry.getName();
				// Entry names are split on "/" and rejoined with File.separator under path, so
				// "a/b.txt" into "/x" gives "/x/a/b.txt".
				String[] names = name.split("/");
				String dest = path;
				boolean escapesTarget = false;
	            for (int i = 0; i < names.length; i++) {
	                String segment = names[i];
	                // A single ".." segment anywhere in the name marks the whole entry to be
	                // skipped.
	                if ("..".equals(segment)) {
	                	escapesTarget = true;
	                }
	                dest += File.separator + segment;
	            }
	            if (escapesTarget) {
	            	// Entries pointing outside the target directory are skipped
	            	NetdiskLog.debug("GZip", "skip entry " + name);
	            } else if (name.endsWith("/")) {
	            	// Names ending in "/" are directory entries. Only the last directory level is
	            	// created here.
	            	createDirectory(dest);
	            } else {
	            	File file = createFile(dest);
					outputStream = new BufferedOutputStream(new FileOutputStream(file));
					int b = -1;
					// read returns -1 at the end of the current entry, so each file receives only
					// that entry's bytes.
					while((b = ins.read()) != -1){
						outputStream.write(b);
						
					}
					outputStream.flush();
					outputStream.close();
	            }
				tarArchiveEntry = (TarArchiveEntry) archiveInputStream.getNextEntry();
			}
		} catch (FileNotFoundException e) {
			NetdiskLog.error("GZip", e.getMessage(), e);
		} catch (IOException e) {
			NetdiskLog.error("GZip", e.getMessage(), e);
		} catch (ArchiveException e) {
			NetdiskLog.error("GZip", e.getMessage(), e);
		} finally {
			// Closing ins also closes the tar, gzip and file streams it wraps.
			if (null != ins) {
				try {
					ins.close();
				} catch (IOException e) {
					NetdiskLog.error("GZip", e.getMessage(), e);
				}
			}
		}
	}
	
	private void createDirectory(String name) { 
        File dir = new File(name);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }
	
	/**
	 * createNewFile leaves an existing file in place, and a failure is only logged. The File is
	 * returned either way and the caller then overwrites its contents.
	 */
	private File createFile(String name) { 
        File file = new File(name);
        try {
        	file.createNewFile();
        } catch (IOException e) {
        	NetdiskLog.error("GZip", e.getMessage(), e);
        }
        return file;
    }
	
}
