/*
 * Loads the MVC controller-package configuration from an XML resource on the class path into a
 * KWCConfig object. The static dts list records the ORM entity types of KWCConfig and
 * ControllerPackage so the DcxmlSerializer can bind XML elements to both classes. load reads the
 * document, replaces locale variables, deserializes it and logs the result. It returns null when
 * the resource is missing or any step fails.
 */
package kd.bos.mvc.kwc.v1.scanner;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.utils.LocaleBuildUtils;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * MVC 配置。
 */
public class KWCConfig {

	private static final Log log = LogFactory.getLog(KWCConfig.class);
	/**
	 * Static and filled once in the initializer below, so every load call shares the same type
	 * list.
	 */
	private static List<IDataEntityType> dts = new ArrayList<>();
	private List<ControllerPackage> controllerPackages = new ArrayList<>(4);

	static {
		dts.add(OrmUtils.getDataEntityType(KWCConfig.class));
		dts.add(OrmUtils.getDataEntityType(ControllerPackage.class));
	}

	/**
	 * 获取控制器包列表。
	 *
	 * @return 控制器包列表
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = ControllerPackage.class)
	public List<ControllerPackage> getControllerPackages() {
		return controllerPackages;
	}

	/**
	 * 设置控制器包列表。
	 *
	 * @param controllerPackages 控制器包列表
	 */
	public void setControllerPackages(final List<ControllerPackage> controllerPackages) {
		this.controllerPackages = controllerPackages;
	}

	@Override
	public String toString() {
		// The setter accepts null, so toString guards against a null list.
		if (controllerPackages == null) {
			return "";
		}
		return controllerPackages.toString();
	}

	/**
	 * 基于 XML 文件名加载配置。
	 *
	 * @param xmlFileName XML 文件名
	 * @return MVC 配置
	 */
	public static KWCConfig load(final String xmlFileName) {
		// The name is resolved by the class loader, so it is a class-path resource path rather
		// than a file-system path.
		URL url = KWCConfig.class.getClassLoader().getResource(xmlFileName);
		if (null == url) {
			return null;
		}

		try {
			DcxmlSerializer ser = new DcxmlSerializer(dts);
			// The binder locale and the locale-variable replacement both use this fixed language,
			// so the loaded configuration never depends on the caller's locale.
			String langStr = "zh_CN";
			ser.getBinder().setLCId(langStr);
			SAXReader xmlReader = LocaleBuildUtils.getSaxReader();
			Document document = xmlReader.read(url);
			// 替换多语言变量
			LocaleBuildUtils.replaceLocaleVars(xmlFileName, document, langStr);
			KWCConfig kwcConfig = (KWCConfig) ser.deserialize(document, null);
			log.info(xmlFileName + ": " + kwcConfig.toString());
			return kwcConfig;
		} catch (Exception e) {
			log.error(xmlFileName, e);
		}
		// Reached only after an exception has been logged; a missing resource has already returned
		// null above.
		return null;
	}


}
