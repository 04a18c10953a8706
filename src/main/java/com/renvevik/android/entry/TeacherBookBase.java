/*
 * Extends ErrorCode and carries a list of TeacherBook entries together with an imageBase string,
 * both set and read as plain references.
 */
package com.renvevik.android.entry;

import java.util.List;

public class TeacherBookBase extends ErrorCode {
	private List<TeacherBook> books;
	private String imageBase;
	public String getImageBase() {
		return imageBase;
	}
	public void setImageBase(String imageBase) {
		this.imageBase = imageBase;
	}
	public List<TeacherBook> getBooks() {
		return books;
	}
	public void setBooks(List<TeacherBook> books) {
		this.books = books;
	}
	
}
