/*
 * Looks up Android resource IDs by name and type at runtime, against the calling app's package
 * name, and for layouts, strings, integers and drawables also loads the resource itself. Every
 * accessor funnels into getResourceId, which gets the package name from a softly held shared
 * instance and asks Resources.getIdentifier for the ID. Lookup errors are logged and reported as
 * ID 0.
 */
package cn.calbefen.common.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

/**
 * @ClassName: ResourceUtil
 * @Description: 获取资源ID
 */

public final class ResourceUtil {

	/**
	 * Held softly so the garbage collector may clear it; getInstance then builds a new instance
	 * from whatever Context is passed next.
	 */
	private static SoftReference<ResourceUtil> softReference;
	/**
	 * Captured once from the first Context; later calls reuse it even when they pass a different
	 * Context.
	 */
	private String packageName;

	private ResourceUtil(Context cxt) {
		packageName = cxt.getPackageName();
	}

	private static ResourceUtil getInstance(Context cxt) {
		ResourceUtil resourceUtil;
		// A null reference means first use, and a null referent means the collector cleared it;
		// both cases rebuild the instance.
		if (softReference == null || softReference.get() == null) {
			resourceUtil = new ResourceUtil(cxt);
			softReference = new SoftReference<ResourceUtil>(resourceUtil);
		} else {
			resourceUtil = softReference.get();
		}
		return resourceUtil;
	}

	public static int getResourceId(Context cxt, String uiType, String idName) {
		int id = 0;
		try {
			ResourceUtil resourceUtil = getInstance(cxt);
			// getIdentifier returns 0 when no resource has this name and type; for example,
			// getResourceId(cxt, "layout", "main") resolves the entry layout/main in this package.
			id = cxt.getResources().getIdentifier(idName, uiType,
					resourceUtil.packageName);
		} catch (Exception e) {
			Logger.e("uiType: " + uiType + " idName: " + idName);
			Logger.e(e);
		}
		return id;
	}

	public static int getLayoutId(Context cxt, String idName) {
		return getResourceId(cxt, "layout", idName);
	}

	public static XmlResourceParser getLayout(Context cxt, String idName) {
		int id = getResourceId(cxt, "layout", idName);
		return cxt.getResources().getLayout(id);
	}

	public static int getStringId(Context cxt, String idName) {
		return getResourceId(cxt, "string", idName);
	}

	public static String getString(Context cxt, String idName) {
		int id = getResourceId(cxt, "string", idName);
		return cxt.getResources().getString(id);
	}

	public static int getIntegerId(Context cxt, String idName) {
		return getResourceId(cxt, "integer", idName);
	}

	public static int getInteger(Context cxt, String idName) {
		int id = getResourceId(cxt, "integer", idName);
		return cxt.getResources().getInteger(id);
	}

	public static int getDrawableId(Context cxt, String idName) {
		return getResourceId(cxt, "drawable", idName);
	}

	public static Drawable getDrawable(Context cxt, String idName) {
		int id = getResourceId(cxt, "drawable", idName);
		return cxt.getResources().getDrawable(id);
	}

	public static int getStyleId(Context cxt, String idName) {
		return getResourceId(cxt, "style", idName);
	}

	public static int getStyleAbleId(Context cxt, String idName) {
		return getResourceId(cxt, "styleable", idName);
	}

	public static int getId(Context cxt, String idName) {
		return getResourceId(cxt, "id", idName);
	}
	
	public static int getColorId(Context cxt, String idName) {
		return getResourceId(cxt, "color", idName);
	}
	
	public static int getArrayId(Context cxt, String idName) {
		return getResourceId(cxt, "array", idName);
	}
	
	public static int getAnimId(Context cxt, String idName) {
		return getResourceId(cxt, "anim", idName);
	}
	
	public static int getDimenId(Context cxt, String idName) {
		return getResourceId(cxt, "dimen", idName);
	}
}
