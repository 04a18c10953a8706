/*
 * Pairs one CustomQuestion with two base strings and a QuestionCustomMessage, on top of whatever
 * ErrorCode provides. Each field is only stored and returned by its accessor pair.
 */
package com.taobao.openimui.entity;

import com.renvevik.android.entry.ErrorCode;

public class QuestionBase extends ErrorCode {
	private String imageBase;

	public String getImageBase() {
		return imageBase;
	}

	public void setImageBase(String imageBase) {
		this.imageBase = imageBase;
	}

	public String getPhotoBase() {
		return photoBase;
	}

	public void setPhotoBase(String photoBase) {
		this.photoBase = photoBase;
	}

	public CustomQuestion getQuestion() {
		return question;
	}

	public void setQuestion(CustomQuestion question) {
		this.question = question;
	}

	/**
	 * Declared below its accessors, which is legal Java; like the other fields, these start as
	 * null.
	 */
	private String photoBase;
	private CustomQuestion question;

	private QuestionCustomMessage mQuestionCustomMessage;

	public QuestionCustomMessage getmQuestionCustomMessage() {
		return mQuestionCustomMessage;
	}

	public void setmQuestionCustomMessage(QuestionCustomMessage mQuestionCustomMessage) {
		this.mQuestionCustomMessage = mQuestionCustomMessage;
	}
}
