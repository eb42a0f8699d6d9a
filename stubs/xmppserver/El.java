// Part of the stand-in for the app's XMPP chat server (see XmppServer): one XML element of a
// stanza, read whole from a StAX reader over the client's stream and written back as text.
package xmppserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

final class El {
	final String name;
	final String ns;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	final List<Object> nodes = new ArrayList<Object>(); // child Els and text, in order

	El(String name, String ns) {
		this.name = name;
		this.ns = ns == null ? "" : ns;
	}

	/** Reads the element the reader stands on (a START_ELEMENT) up to its end tag. */
	static El read(XMLStreamReader r) throws XMLStreamException {
		El e = new El(r.getLocalName(), r.getNamespaceURI());
		for (int i = 0; i < r.getAttributeCount(); i++) {
			String prefix = r.getAttributePrefix(i);
			if (prefix == null || prefix.isEmpty()) {
				e.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
			} else if ("xml".equals(prefix)) {
				e.attrs.put("xml:" + r.getAttributeLocalName(i), r.getAttributeValue(i));
			}
		}
		while (true) {
			int event = r.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				e.nodes.add(read(r));
			} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
					|| event == XMLStreamConstants.SPACE) {
				e.nodes.add(r.getText());
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				return e;
			}
		}
	}

	El attr(String key, String value) {
		if (value != null) {
			attrs.put(key, value);
		}
		return this;
	}

	String attr(String key) {
		return attrs.get(key);
	}

	El add(Object node) {
		nodes.add(node);
		return this;
	}

	/** The first child element of that name and, unless ns is null, that namespace. */
	El child(String name, String ns) {
		for (El e : children(name)) {
			if (ns == null || ns.equals(e.ns)) {
				return e;
			}
		}
		return null;
	}

	/** Child elements of that name, or all of them when name is null. */
	List<El> children(String name) {
		List<El> list = new ArrayList<El>();
		for (Object node : nodes) {
			if (node instanceof El && (name == null || name.equals(((El) node).name))) {
				list.add((El) node);
			}
		}
		return list;
	}

	String text() {
		StringBuilder sb = new StringBuilder();
		for (Object node : nodes) {
			if (node instanceof String) {
				sb.append(node);
			}
		}
		return sb.toString();
	}

	/** The element as XML inside a parent of namespace parentNs. */
	String xml(String parentNs) {
		StringBuilder sb = new StringBuilder("<").append(name);
		if (!ns.equals(parentNs)) {
			sb.append(" xmlns=\"").append(escape(ns)).append('"');
		}
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (nodes.isEmpty()) {
			return sb.append("/>").toString();
		}
		sb.append('>');
		for (Object node : nodes) {
			sb.append(node instanceof El ? ((El) node).xml(ns) : escape((String) node));
		}
		return sb.append("</").append(name).append('>').toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
