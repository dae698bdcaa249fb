// Stand-in for the host platform's IFullTextIndexService marker, registered as a view service.
package kd.bos.service;

public interface IFullTextIndexService {
}
