// Stand-in for the host platform's system parameters sent with a root page config.
package kd.bos.entity.param;

import java.io.Serializable;

public class FormConfigParam implements Serializable {
	private static final long serialVersionUID = 1L;
}
