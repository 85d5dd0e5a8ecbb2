package com.melraro.android.yubisashi.lib.send;

/**
 * One row of a send list (ImageArrayAdapter): up to four texts and an image (0 for none).
 */
public class ListItem {

	private String text;
	private String text2;
	private String text3;
	private String text4;
	private int imageId;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public String getText3() {
		return text3;
	}

	public void setText3(String text3) {
		this.text3 = text3;
	}

	public String getText4() {
		return text4;
	}

	public int getImageId() {
		return imageId;
	}
}
