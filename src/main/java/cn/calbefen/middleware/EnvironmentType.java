/*
 * Enumerates three environment kinds: test, production and AWS.
 */
package cn.calbefen.middleware;

public enum EnvironmentType {
	TEST,
	PROD,
	AWS
}
