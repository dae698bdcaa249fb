// Stand-in for the host platform's XML serializer: binds elements to bean properties by name, ignoring case.
package kd.bos.dataentity.serialization;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

import org.apache.commons.beanutils.ConvertUtils;
import org.dom4j.Document;
import org.dom4j.Element;

public class DcxmlSerializer {
	private final List<IDataEntityType> dts;
	private final Binder binder = new Binder();

	public DcxmlSerializer(List<IDataEntityType> dts) {
		this.dts = dts;
	}

	public Binder getBinder() {
		return binder;
	}

	public Object deserialize(Document document, Object target) throws Exception {
		Element root = document.getRootElement();
		return bind(root, target != null ? target : newInstance(root.getName()));
	}

	private Object newInstance(String name) throws Exception {
		for (IDataEntityType dt : dts) {
			if (dt.getName().equalsIgnoreCase(name)) {
				return ((OrmUtils.BeanEntityType) dt).getType().getDeclaredConstructor().newInstance();
			}
		}
		throw new IllegalArgumentException("unknown element: " + name);
	}

	@SuppressWarnings("unchecked")
	private Object bind(Element element, Object bean) throws Exception {
		BeanInfo info = Introspector.getBeanInfo(bean.getClass());
		for (Element child : element.elements()) {
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				if (!pd.getName().equalsIgnoreCase(child.getName()) || pd.getReadMethod() == null) {
					continue;
				}
				if (pd.getReadMethod().isAnnotationPresent(CollectionPropertyAttribute.class)) {
					Collection<Object> items = (Collection<Object>) pd.getReadMethod().invoke(bean);
					if (items == null) {
						items = new ArrayList<>();
						pd.getWriteMethod().invoke(bean, items);
					}
					for (Element item : child.elements()) {
						items.add(bind(item, newInstance(item.getName())));
					}
				} else if (pd.getWriteMethod() != null) {
					pd.getWriteMethod().invoke(bean, ConvertUtils.convert(child.getTextTrim(), pd.getPropertyType()));
				}
			}
		}
		return bean;
	}

	public static class Binder {
		private String lcId;

		public void setLCId(String lcId) {
			this.lcId = lcId;
		}

		public String getLCId() {
			return lcId;
		}
	}
}
