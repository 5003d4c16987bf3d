/*
 * Holds a single favourite flag, false until setFav is called.
 */
package com.velsafen.xiaobai.param;

public class IsFavParam {
	private boolean isFav;

	public boolean isFav() {
		return isFav;
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}
	
}
