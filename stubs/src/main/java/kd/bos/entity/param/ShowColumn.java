// Stand-in for the host platform's column of a fuzzy-search drop-down.
package kd.bos.entity.param;

import java.io.Serializable;

public class ShowColumn implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String caption;
	private int width;
	private boolean custom;

	public ShowColumn() {
	}

	public ShowColumn(String id, String caption, int width, boolean custom) {
		this.id = id;
		this.caption = caption;
		this.width = width;
		this.custom = custom;
	}

	public String getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public int getWidth() {
		return width;
	}

	public boolean isCustom() {
		return custom;
	}
}
