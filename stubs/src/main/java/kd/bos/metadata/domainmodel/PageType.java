// Stand-in for the host platform's designer page kinds.
package kd.bos.metadata.domainmodel;

public enum PageType {
	EntityObject, Page, Other
}
