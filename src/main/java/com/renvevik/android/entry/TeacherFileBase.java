/*
 * Extends ErrorCode with a list of TeacherFile entries and a fileUrlBase string; both are plain
 * references, with no null handling and no copying.
 */
package com.renvevik.android.entry;

import java.util.List;

public class TeacherFileBase extends ErrorCode {
	private List<TeacherFile> files;
	private String fileUrlBase;
	public List<TeacherFile> getFiles() {
		return files;
	}
	public void setFiles(List<TeacherFile> files) {
		this.files = files;
	}
	public String getFileUrlBase() {
		return fileUrlBase;
	}
	public void setFileUrlBase(String fileUrlBase) {
		this.fileUrlBase = fileUrlBase;
	}

}
