// Stand-in for the host platform's grid column (list or report).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public interface IBaseColumn {
	LocaleString getCaption();
}
