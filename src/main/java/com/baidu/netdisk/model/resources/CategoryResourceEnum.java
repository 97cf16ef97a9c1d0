/*
 * Four resource categories, each with a fixed integer code from 1 to 4 returned by getValue.
 */
package com.baidu.netdisk.model.resources;

public enum CategoryResourceEnum {

	// 视频
	VIDEO(1),
	// 图片
	IMAGE(2),
	// 文档
	BOOK(3),
	// 音乐
	MUSIC(4);

	private int value;

	private CategoryResourceEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
