package cn.calbefen.middleware;

/**
 * The game's callback for an SDK result.
 */
public interface CalbefenCallback<T> {

	/**
	 * result carries the outcome either way; isSuccess says which case it holds.
	 */
	void callback(T result, boolean isSuccess);
}
