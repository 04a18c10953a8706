/*
 * Extends ErrorCode with one list of TeacherDir entries, stored and returned as the same
 * reference.
 */
package com.renvevik.android.entry;

import java.util.List;

public class TeacherDirBase extends ErrorCode {
	private List<TeacherDir> folders;

	public List<TeacherDir> getFolders() {
		return folders;
	}

	public void setFolders(List<TeacherDir> folders) {
		this.folders = folders;
	}
	
}
