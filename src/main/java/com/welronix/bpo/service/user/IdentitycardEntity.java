/*
 * Identity card record. The fields are private with getters only, so this class's own code never
 * assigns them.
 */
package com.welronix.bpo.service.user;

import com.solmero.android.network.Entity;

public class IdentitycardEntity implements Entity {
    private String name;
    private String ssn;
    private String signPlace;
    private String deadLine;
    private String address;
    
	public String getName() {
		return name;
	}
	public String getSsn() {
		return ssn;
	}
	public String getSignPlace() {
		return signPlace;
	}
	public String getDeadLine() {
		return deadLine;
	}
	public String getAddress() {
		return address;
	}
}
