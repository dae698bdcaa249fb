// Stand-in for the host platform's cross-tenant show parameter interface.
package kd.bos.form;

public interface ICtsyShowParameter {
	String getTenantCode();

	String getAccountId();
}
