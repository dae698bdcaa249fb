// Stand-in for the host platform's JSON wrapper of a serialized filter.
package kd.bos.entity.filter;


public class QFilterDto {
	private String filter;

	public QFilterDto() {
	}

	public QFilterDto(String filter) {
		this.filter = filter;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

}
