package com.tencent.gallerymanager.event2;

import com.tencent.gallerymanager.ui.main.tips.TipInfo;

/**
 * Carries a tip type fixed at construction and an optional TipInfo, which is null until setTipInfo
 * is called.
 */
public class TipEvent {
	private int tipType;

	public int getTipType() {
		return tipType;
	}

	public void setTipType(int tipType) {
		// Does nothing; the type is set only in the constructor.
	}

	public TipEvent(int ttype) {
		this.tipType = ttype;
	}

	public TipInfo getTipInfo() {
		return tipInfo;
	}

	public void setTipInfo(TipInfo tipInfo) {
		this.tipInfo = tipInfo;
	}

	private TipInfo tipInfo;
}
