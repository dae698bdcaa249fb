/*
 * Declares the contract for readers that register public and private controllers into a shared
 * HandlerMapping, and builds the default reader list with ConfigReader first and DBConfigReader
 * second.
 */
package kd.bos.mvc.kwc.v1.scanner;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mvc.kwc.v1.handler.HandlerMapping;

/**
 * 配置读取器接口。
 */
interface IConfigReader {

	/**
	 * 获取默认的配置读取器列表。
	 *
	 * @return 配置读取器列表
	 */
	static List<IConfigReader> getConfigReaders() {
		// The capacity of 2 matches the two readers added below; callers receive a new mutable
		// list on each call.
		List<IConfigReader> configReaders = new ArrayList<>(2);
		configReaders.add(new ConfigReader());
		configReaders.add(new DBConfigReader());
		return configReaders;
	}

	/**
	 * 扫描公共控制器。
	 *
	 * @param handlerMapping 处理器映射
	 */
	void scanPublicController(HandlerMapping handlerMapping);

	/**
	 * 扫描私有控制器。
	 *
	 * @param handlerMapping 处理器映射
	 */
	void scanPrivateController(HandlerMapping handlerMapping);

}
