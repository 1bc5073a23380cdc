package com.velnevik.bean;

/**
 * Entry of the letter index bar: the list position where the letter's group starts.
 */
public class IndexItem {
	private int position;
	private String charactor;

	public IndexItem(int position, String charactor) {
		this.position = position;
		this.charactor = charactor;
	}

	public int getPosition() {
		return position;
	}

	public String getCharactor() {
		return charactor;
	}
}
