// Stand-in for the host platform's tenant and account lookup: this host has one tenant and one account, named
// by their ids.
package kd.bos.dc.utils;

import kd.bos.dc.api.model.Account;
import kd.bos.tenant.TenantInfo;

public class AccountUtils {
	public static TenantInfo getTenantByid(String tenantId) {
		TenantInfo tenant = new TenantInfo();
		tenant.setId(tenantId);
		tenant.setName(tenantId);
		return tenant;
	}

	public static Account getAccountById(String accountId) {
		Account account = new Account();
		account.setAccountId(accountId);
		account.setAccountName(accountId);
		return account;
	}
}
