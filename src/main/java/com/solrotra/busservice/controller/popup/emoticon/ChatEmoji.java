/*
 * Plain holder for one emoticon entry: an int id plus a name and a character string, whose getters
 * swap a null string for an empty one and store it back.
 */
package com.solrotra.busservice.controller.popup.emoticon;

public class ChatEmoji {
	int faceId;//id
	String faceName;
	String character;

	public int getFaceId() {
		return faceId;
	}

	public void setFaceId(int faceId) {
		this.faceId = faceId;
	}

	public String getFaceName() {
		if (null == faceName) {
			faceName = "";
		}
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}

	public String getCharacter() {
		if (null == character) {
			character = "";
		}
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

}
