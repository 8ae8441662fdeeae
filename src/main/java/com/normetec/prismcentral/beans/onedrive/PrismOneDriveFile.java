/*
 * Cloud file entry that adds an identifier and a name to PrismOneDriveItem. The inherited type
 * field is 0 unless set, which equals TYPE_FILE.
 */
package com.normetec.prismcentral.beans.onedrive;

/**
 * Un fichier d'un dossier du cloud.
 */
public class PrismOneDriveFile extends PrismOneDriveItem {

	private static final long serialVersionUID = -2192338863334684317L;

	private String fileId;
	private String fileName;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
