/*
 * Builds plugin objects from the plugin_config.xml asset and hands them out by type. init must run
 * first. For every plugin element it instantiates the class named in the value attribute through a
 * no-argument constructor, then sets fields from the property children by reflection. getPlugin
 * returns the first loaded object that is an instance of the requested type.
 */
package cn.calbefen.middleware;

import android.content.Context;

import cn.calbefen.common.util.AssetsLoader;
import cn.calbefen.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>ClassName: CalbefenConfigFactory</p>
 * <p>Description: Joy2u配置工厂类</p>
 */
public class CalbefenConfigFactory {
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 所有的组件实例
	 */
	private Object[] plugins;

	/**
	 * 初始化方法，此方法必须要先调用，否则后面的方法都用不了
	 * @param context 上下文
	 */
	public void init(Context context) {
		this.context = context;
		Logger.d("CalbefenConfigFactory init:" + context.getClass());
		loadPlugins();
	}

	/**
	 * 根据类型（服务接口）获取对应的实例
	 * @param typeCls 具体类型
	 * @return 获取对应类型的服务的实例
	 */
	@SuppressWarnings("unchecked")
	public <T> T getPlugin(Class<T> typeCls) {
		// Null before init, or when the config could not be read.
		if (plugins == null || plugins.length <= 0) {
			return null;
		}
		final int size = plugins.length;
		// Order follows the XML, so if two plugins both implement a type, the earlier one wins.
		// Null slots from failed plugins are skipped because isInstance(null) is false.
		for (int i = 0; i < size; i++) {
			Object plugin = plugins[i];
			if(typeCls.isInstance(plugin)) {
				return (T) plugin;
			}
		}
		return null;
	}

	/**
	 * 初始化服务实例，从配置文件中读取
	 */
	private void loadPlugins() {
		InputStream is = null;
		try {
			is = AssetsLoader.getAssetConfig(context,
					"plugin_config.xml");

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			Element root = doc.getDocumentElement();

			NodeList pluginsList = root.getElementsByTagName("plugin");
			// The array is assigned only after parsing succeeds, so a missing or malformed file
			// leaves plugins null. getElementsByTagName also matches plugin elements nested at any
			// depth.
			plugins = new Object[pluginsList.getLength()];
			for (int i = 0; i < pluginsList.getLength(); i++) {
				Element pluginElement = (Element) pluginsList.item(i);
				plugins[i] = parsePluginElement(pluginElement);
			}

		} catch (Exception e) {
			Logger.e(e);
		}finally {
			// A close failure is only logged, as are all load errors; none of them propagate out
			// of init.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.e(e);
				}
			}
		}

	}

	/**
	 * 创建插件<br/>
	 * 
	 * @param pluginElement
	 *            插件数据 XML Element
	 */
	private Object parsePluginElement(Element pluginElement) {
		try {
			// Any failure below, such as an unknown class, a missing field or an unparsable value,
			// turns the whole plugin into a null slot rather than skipping just that property.
			String clazzName = pluginElement.getAttribute("value");
			Class<?> clazz = Class.forName(clazzName);
			Object plugin = clazz.getDeclaredConstructor().newInstance();
			// 插件配置属性
			NodeList propertys = pluginElement.getElementsByTagName("property");
			if (plugin != null && propertys != null && propertys.getLength() > 0) {
				for (int j = 0; j < propertys.getLength(); j++) {
					Element propertyElement = (Element) propertys.item(j);
					String propertyName = propertyElement.getAttribute("name");
					String propertyValue = propertyElement.getAttribute("value");
					// getDeclaredField sees only fields declared on the class itself, so a name
					// inherited from a superclass throws NoSuchFieldException.
					Field fd = clazz.getDeclaredField(propertyName);
					setObjectFieldValue(plugin, fd, propertyValue);
				}
			}
			return plugin;
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}

	/**
	 * 对类的成员赋值<br/>
	 * 
	 * @param obj
	 *            Object 实例
	 * @param fd
	 *            Field 成员
	 * @param value
	 *            值
	 * @throws Exception
	 */
	private void setObjectFieldValue(Object obj, Field fd, String value)
			throws Exception {
		// A missing attribute reads as an empty string, so such a property leaves the field at its
		// default.
		if (value == null || value.length() == 0) {
			return;
		}
		fd.setAccessible(true);
		// Boxed and primitive types share a branch. For example, "42" into an int field sets 42,
		// "abc" into a char field sets 'a', and "yes" into a boolean sets false, because only
		// "true" in any case gives true.
		String type = fd.getType().getName();
		if ("java.lang.String".equals(type)) {
			fd.set(obj, value);
		} else if ("java.lang.Integer".equals(type) || "int".equals(type)) {
			fd.set(obj, Integer.valueOf(value));
		} else if ("java.lang.Boolean".equals(type) || "boolean".equals(type)) {
			fd.set(obj, Boolean.valueOf(value));
		} else if ("java.lang.Byte".equals(type) || "byte".equals(type)) {
			fd.set(obj, Byte.valueOf(value));
		} else if ("java.lang.Character".equals(type) || "char".equals(type)) {
			fd.set(obj, Character
					.valueOf(value.toCharArray()[0]));
		} else if ("java.lang.Double".equals(type) || "double".equals(type)) {
			fd.set(obj, Double.valueOf(value));
		} else if ("java.lang.Float".equals(type) || "float".equals(type)) {
			fd.set(obj, Float.valueOf(value));
		} else if ("java.lang.Long".equals(type) || "long".equals(type)) {
			fd.set(obj, Long.valueOf(value));
		} else if ("java.lang.Short".equals(type) || "short".equals(type)) {
			fd.set(obj, Short.valueOf(value));
		} else {
			throw new Exception(type + " of "
					+ obj.getClass().getName() + "."
					+ fd.getName() + " is not support.");
		}
	}

}
