/*
 * Cloud folder node holding its drive, own and parent identifiers, an expiry time, and two maps of
 * children keyed by string. Folders nest into a tree through foldersMap. Both maps are
 * LinkedHashMap, so iteration follows insertion order.
 */
package com.normetec.prismcentral.beans.onedrive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Un dossier du cloud, ses fichiers et ses sous-dossiers. Une date d'expiration nulle marque un
 * dossier lu du cache, à recharger.
 */
public class PrismOneDriveFolder extends PrismOneDriveItem {

	private static final long serialVersionUID = -4548029503081331913L;

	private String driveId;
	private String folderId;
	private String folderName;
	private String parentId;
	/**
	 * A new instance starts at 0, the same value the class comment gives to a folder that must be
	 * reloaded.
	 */
	private long expire;
	/**
	 * The maps start empty rather than null. setFilesMap and setFoldersMap replace them with the
	 * given reference, which may be null or may not keep insertion order.
	 */
	private Map<String, PrismOneDriveFile> filesMap = new LinkedHashMap<String, PrismOneDriveFile>();
	private Map<String, PrismOneDriveFolder> foldersMap = new LinkedHashMap<String, PrismOneDriveFolder>();

	public String getDriveId() {
		return driveId;
	}

	public void setDriveId(String driveId) {
		this.driveId = driveId;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public long getExpire() {
		return expire;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	public Map<String, PrismOneDriveFile> getFilesMap() {
		return filesMap;
	}

	public void setFilesMap(Map<String, PrismOneDriveFile> filesMap) {
		this.filesMap = filesMap;
	}

	public Map<String, PrismOneDriveFolder> getFoldersMap() {
		return foldersMap;
	}

	public void setFoldersMap(Map<String, PrismOneDriveFolder> foldersMap) {
		this.foldersMap = foldersMap;
	}
}
