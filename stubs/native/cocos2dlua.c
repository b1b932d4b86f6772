/* Stand-in for the Cocos2d-x Lua engine's native library (libcocos2dlua.so): empty, so System.loadLibrary succeeds. */
