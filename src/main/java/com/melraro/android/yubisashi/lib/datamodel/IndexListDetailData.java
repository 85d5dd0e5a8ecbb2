/*
 * Immutable holder for one word of an index entry. The adapter shows japanese, alien and ruby, and
 * page tells which book page the word is on.
 */
package com.melraro.android.yubisashi.lib.datamodel;

/**
 * One word of an index entry.
 */
public class IndexListDetailData {

	private int page;
	private String sound;
	private String japanese;
	private String alien;
	private String ruby;
	private String kana;

	public IndexListDetailData(int page, String sound, String japanese, String alien, String ruby, String kana) {
		this.page = page;
		this.sound = sound;
		this.japanese = japanese;
		this.alien = alien;
		this.ruby = ruby;
		this.kana = kana;
	}

	public int getPage() {
		return page;
	}

	public String getSound() {
		return sound;
	}

	public String getJapanese() {
		return japanese;
	}

	public String getAlien() {
		return alien;
	}

	public String getRuby() {
		return ruby;
	}

	public String getKana() {
		return kana;
	}
}
