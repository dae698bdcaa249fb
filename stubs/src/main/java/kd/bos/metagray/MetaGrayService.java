// Stand-in for the host platform's gray-metadata service; this host has no gray metadata.
package kd.bos.metagray;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.gray.MetaGrayInfo;

public class MetaGrayService {
	public List<MetaGrayInfo> getGrayInfoByGroup(String appGroup) {
		return new ArrayList<>();
	}
}
