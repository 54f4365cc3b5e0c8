/*
 * Reads an XML stream of typed entries, such as an int element named x with text 5, into a map
 * from each element's name attribute to its value. The value is converted according to the tag
 * name: string, boolean, int, long, float or double. parseStream sets up a UTF-8 pull parser and
 * hands it to parseXml. parseXml walks the events once and stores each pair when the element's end
 * tag arrives.
 */
package com.vivo.uplog;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlFeatureParser {

	private static boolean debug = false;
	/**
	 * 解析输入流， 得到HashMap缓存
	 * 
	 * @param xmlStream
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	@SuppressWarnings("unchecked")
	public static final HashMap<String, Object> parseStream(
			InputStream xmlStream)
					throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlStream, "UTF-8");
		return parseXml(parser);
	}

	@SuppressWarnings("unchecked")
	public static final HashMap<String, Object> parseXml(
			XmlPullParser parser)
					throws IOException, XmlPullParserException {
		HashMap<String, Object> valMap = null;
		String name = null;
		Object value = null;

		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				String startName = parser.getName();
				name = parser.getAttributeValue(null, "name");
				// This inner next() consumes the event after the start tag. For an element with no
				// text, the loop's next() then skips its end tag, so no entry is stored. For a
				// root tag the text is whitespace and no type matches, so value is left unchanged.
				if (parser.next() == XmlPullParser.TEXT) {
					if (startName.equals("string")) {
						value = parser.getText();
						String val = (String) value;
						// One leading and one trailing double quote are removed, so the text "abc"
						// in quotes is stored as abc.
						if(val.indexOf("\"")==0){
							val = val.substring(1, val.length());
						}
						if(val.lastIndexOf("\"")==val.length()-1){
							val = val.substring(0, val.length()-1);
						}
						value = val;
					} else if (startName.equals("boolean")) {
						// Any text other than true, in any letter case, gives false.
						value = Boolean
								.valueOf(parser.getText())
								.booleanValue();
					} else if (startName.equals("int")) {
						value = Integer.parseInt(parser
								.getText());
					} else if (startName.equals("long")) {
						value = Long.valueOf(parser
								.getText()).longValue();
					} else if (startName.equals("float")) {
						value = new Float(
								parser.getText())
								.floatValue();
					} else if (startName.equals("double")) {
						value = new Double(
								parser.getText())
								.doubleValue();
					}
				}
				if(debug){
					Log.e("FeatureParser" , "name="+name+"      value="+value);
				}
				break;
			case XmlPullParser.START_DOCUMENT:
				// The map is created only on START_DOCUMENT, which is the parser's first event.
				valMap = new HashMap<String, Object>();
				break;
			case XmlPullParser.END_TAG:
				String endName = parser.getName();
				// The closing resources tag is not stored, but every other end tag puts the
				// current pair. A later entry with the same name therefore replaces an earlier
				// one. name and value are then reset for the next element.
				if (!endName.equals("resources")) {
					valMap.put(name, value);
					name = null;
					value = null;
				}
				break;
			default:	
				break;
			}
			type = parser.next();
		}
		return valMap;
	}
}
