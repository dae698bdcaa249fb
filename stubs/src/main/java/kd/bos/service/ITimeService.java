// Stand-in for the host platform's time service.
package kd.bos.service;

import java.util.Date;

public interface ITimeService {
	Date getCurrentSystemTime();
}
