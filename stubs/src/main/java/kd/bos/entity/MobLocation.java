// Stand-in for the host platform's mobile device location.
package kd.bos.entity;

import java.io.Serializable;

public class MobLocation implements Serializable {
	private static final long serialVersionUID = 1L;
}
