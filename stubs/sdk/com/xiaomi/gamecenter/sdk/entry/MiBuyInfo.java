/* Stand-in for the Xiaomi game-centre SDK's order: keeps what it is given. */
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

public class MiBuyInfo {
	public int amount;
	public String cpOrderId;
	public String cpUserInfo;
	public Bundle extraInfo;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo) {
		this.cpUserInfo = cpUserInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
