/*
 * Wraps a list of index words; getList returns the same list it was given.
 */
package com.melraro.android.yubisashi.lib.datamodel;

import java.util.List;

public class IndexListDetailDatas {

	private List<IndexListDetailData> list;

	public IndexListDetailDatas(List<IndexListDetailData> list) {
		this.list = list;
	}

	public List<IndexListDetailData> getList() {
		return list;
	}
}
