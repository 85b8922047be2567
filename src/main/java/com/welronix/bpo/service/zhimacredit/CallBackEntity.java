/*
 * Review and authorization callback record holding two boolean outcomes, two messages and a
 * channel name. It exposes them only through getters and has no setters.
 */
package com.welronix.bpo.service.zhimacredit;

import com.solmero.android.network.Entity;

public class CallBackEntity implements Entity {

	private boolean acrcReviewResult;	//审核结果
	private String authRespMessage;		//提示结果
	private String reviewResuMessage;
	private boolean authResult;
	private String channel;		//渠道名称
	
	public boolean isAcrcReviewResult() {
		return acrcReviewResult;
	}
	public String getAuthRespMessage() {
		return authRespMessage;
	}
	public boolean isAuthResult() {
		return authResult;
	}
	public String getChannel() {
		return channel;
	}
	public String getReviewResuMessage() {
		return reviewResuMessage;
	}

}
