// Stand-in for the host platform's assignment of a bill layout scheme.
package kd.bos.entity.bill;

public class BillLayoutSchemeAssignEntity {
	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
