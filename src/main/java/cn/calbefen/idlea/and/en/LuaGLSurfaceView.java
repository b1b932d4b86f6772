package cn.calbefen.idlea.and.en;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The surface the Lua game draws on.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	/**
	 * Passes the context straight to Cocos2dxGLSurfaceView and adds nothing of its own.
	 */
	public LuaGLSurfaceView(Context context) {
		super(context);
	}
}
