package cn.calbefen.common.util;

public class AppInfoUtil {
	/**
	 * 从Xml中读取属性
	 * @param xml xml字符串
	 * @param name 属性名称
	 * @return 属性值
	 */
	public static String getXmlValue(String xml, String name)
	{
		if (xml==null || xml.length()==0)
			return "";	
		int begin_pos=xml.indexOf("<"+name+">");
		
		// Skips past "<name>"; for name "id", the tag "<id>" is 4 characters, which is
		// name.length() + 2.
		begin_pos += name.length()+2;
		int end_pos=xml.indexOf("</"+name+">");
		// The value is returned only when the closing tag comes after the opening one; otherwise
		// the result is "".
		if(end_pos>begin_pos && end_pos <= xml.length() -name.length() -2)
			return xml.substring(begin_pos, end_pos);//value						
		return "";
	}
	
	/**
	 * 修改xml中属性的值，如果没有该属性，则新建
	 * @param xml xml串
	 * @param name 属性名称
	 * @param value 属性值
	 * @return 修改后的xml
	 */
	public static String setXmlValue(String xml, String name, String value)
	{
		if (xml==null || xml.length()<=0)
			return xml;
		int begin_pos=xml.indexOf("<"+name+">");
		if(begin_pos>=0)
		{
			begin_pos += name.length()+2;
			int end_pos=xml.indexOf("</"+name+">");
			if(end_pos>begin_pos && end_pos <= xml.length()-name.length()-2)
				xml = xml.substring(0,begin_pos) + value + xml.substring(end_pos);//value						
		}
		else
		{
			// A missing tag is inserted just before the last closing tag, which makes it the last
			// child of the root.
			int end_pos=xml.lastIndexOf("</");
			xml = xml.substring(0, end_pos)+"<"+name+">"+value+"</"+name +">" + xml.substring(end_pos); //插入	
		}
		return xml;
	}




}
