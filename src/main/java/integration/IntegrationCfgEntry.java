/*
 * Converts the platform's list of config items to and from XML. toString builds a DOM with an
 * "items" root and one "item" child per item, filled by IntegrationConfigItem.toElement, and
 * serializes it. forString parses the XML and builds one item from each element child of the root.
 * Callers fill or read the list through getItems. forString swaps in a new list rather than
 * clearing the old one, so a list taken from getItems before the call keeps the old items. Neither
 * method throws: failures are logged, toString then returns "" and forString leaves the list
 * empty.
 */
package integration;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The platform's config items, exchanged with the IM server as XML: one "item" element per
 * item, holding the tags IntegrationConfigItem.toElement writes.
 */
public class IntegrationCfgEntry {
	static Logger logger = Logger.getLogger(IntegrationCfgEntry.class.getName());
	/**
	 * Handed out as is by getItems, so callers add items to it directly.
	 */
	private ArrayList<IntegrationConfigItem> items = new ArrayList<IntegrationConfigItem>();

	public ArrayList<IntegrationConfigItem> getItems() {
		return items;
	}

	/**
	 * Gives the XML form rather than a description, so logging or concatenating an entry prints
	 * the whole document.
	 */
	public String toString() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("items");
			doc.appendChild(root);
			for (IntegrationConfigItem item : items) {
				Element elem = doc.createElement("item");
				item.toElement(doc, elem);
				root.appendChild(elem);
			}
			StringWriter writer = new StringWriter();
			// A default Transformer is created with no output properties set, so the items are
			// written without indentation.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			logger.error("无法生成配置信息XML", e);
		}
		return "";
	}

	// 用XML中的配置信息替换当前的配置项，解析失败时配置项为空
	public void forString(String xml) {
		items = new ArrayList<IntegrationConfigItem>();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			// Only direct children of the root are read, so nested elements count only through the
			// item built from their parent.
			NodeList nodes = doc.getDocumentElement().getChildNodes();
			// The instanceof check skips the whitespace text nodes between indented items;
			// NativeApiTest parses such input.
			for (int i = 0; i < nodes.getLength(); i++)
				if (nodes.item(i) instanceof Element)
					items.add(new IntegrationConfigItem((Element) nodes.item(i)));
		} catch (Exception e) {
			logger.error("无法解析配置信息XML", e);
			// Reset again because items added before the exception would otherwise be kept.
			items = new ArrayList<IntegrationConfigItem>();
		}
	}
}
