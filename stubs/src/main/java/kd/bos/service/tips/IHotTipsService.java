// Stand-in for the host platform's hot-tips service.
package kd.bos.service.tips;

public interface IHotTipsService extends kd.bos.service.IHotTipsService {
}
