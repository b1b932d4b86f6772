/*
 * How HttpUtil sends data: as a URL query, a query-string body, or a JSON body.
 */
package cn.calbefen.common.type;

public enum HttpMethodType {
	GET,
	POST,
	POST_JSON
}
