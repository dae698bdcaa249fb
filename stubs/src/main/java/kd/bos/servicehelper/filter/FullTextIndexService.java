// Stand-in for the host platform's full-text index service; this host has no index.
package kd.bos.servicehelper.filter;

import kd.bos.service.IFullTextIndexService;

public class FullTextIndexService implements IFullTextIndexService {
}
