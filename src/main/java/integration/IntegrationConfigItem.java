/*
 * Holds one configuration entry (a name, url, tip and three integer codes) and converts it to and
 * from XML DOM elements. The constructor reads the entry's child elements by tag name. toElement
 * writes the same six tags, so output it produces can be read back by the constructor.
 */
package integration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IntegrationConfigItem {
	public IntegrationConfigItem (){}
	/**
	 * Tags not in the list below are ignored. A repeated tag overwrites the earlier value, so the
	 * last one wins. Only the first child node's value is read, and any field whose tag is absent
	 * keeps null or 0.
	 */
	public IntegrationConfigItem(Element itemElement) {
		NodeList nodes = itemElement.getChildNodes();
		for (int i = 0;i<nodes.getLength();i++){
			// Text nodes such as indentation whitespace and empty elements are skipped. The three
			// numeric tags throw NumberFormatException on non-integer text.
			if (!(nodes.item(i) instanceof Element) || !nodes.item(i).hasChildNodes())
				continue;
			Element elem = (Element) nodes.item(i);
			// Tag matching is case-sensitive, so a tag written as "Name" would be skipped.
			if ("name".equals(elem.getNodeName()))
				name = elem.getFirstChild().getNodeValue();
			else if ("url".equals(elem.getNodeName()))
				url = elem.getFirstChild().getNodeValue();
			else if ("OpenType".equals(elem.getNodeName()))
				open = Integer.parseInt(elem.getFirstChild().getNodeValue());
			else if ("ItemType".equals(elem.getNodeName()))
				type = Integer.parseInt(elem.getFirstChild().getNodeValue());
			else if ("ImageIndex".equals(elem.getNodeName()))
				imageIndex = Integer.parseInt(elem.getFirstChild().getNodeValue());
			else if ("Tip".equals(elem.getNodeName()))
				tip = elem.getFirstChild().getNodeValue();
		}
	}
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public int getOpen() {
        return open;
    }
    public void setOpen(int open) {
        this.open = open;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getImageIndex() {
        return imageIndex;
    }
    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }
	/**
	 * Appends six sibling elements directly under parent, in a fixed order. Integers are written
	 * with String.valueOf, so an open of 3 becomes the text "3", which the constructor's parseInt
	 * turns back into 3.
	 */
	public void toElement(Document doc, Element parent) {
        Element elem= doc.createElement("name");
        elem.appendChild(doc.createTextNode(name));
        parent.appendChild(elem);
        
        elem= doc.createElement("url");
        elem.appendChild(doc.createTextNode(url));
        parent.appendChild(elem);
        
        elem= doc.createElement("OpenType");
        elem.appendChild(doc.createTextNode(String.valueOf(open)));
        parent.appendChild(elem);
        
        elem= doc.createElement("ItemType");
        elem.appendChild(doc.createTextNode(String.valueOf(type)));
        parent.appendChild(elem);
        
        elem= doc.createElement("ImageIndex");
        elem.appendChild(doc.createTextNode(String.valueOf(imageIndex)));
        parent.appendChild(elem);
        elem= doc.createElement("Tip");
        elem.appendChild(doc.createTextNode(tip));
        parent.appendChild(elem);
	}
	private String name;
	private String url;
	/**
	 * Read from and written to the OpenType tag.
	 */
	private int open;
	/**
	 * Read from and written to the ItemType tag.
	 */
	private int type;
	private int imageIndex;
	private String tip;
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
}
