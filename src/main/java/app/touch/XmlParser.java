package app.touch;

import android.util.Log;

import app.upnp.ActionArgument;
import app.upnp.UpnpDevice;
import app.upnp.UpnpService;
import app.upnp.UpnpServiceAction;
import app.upnp.UpnpValuePair;
import browse.BrowseRequest;
import soap.SoapData;

import com.taldeno.basefunctions.BaseFunctions;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads UPnP device descriptions, service descriptions (SCPD) and SOAP replies with the DOM parser.
 * Elements are matched by their local name, so "s:Body" also finds a Body with another prefix.
 */
public final class XmlParser {

	/**
	 * parseNode modes: what the element found under the node is read into.
	 */
	public static final int MODE_DEVICE = 1;	// description root -> device fields and services
	public static final int MODE_SERVICE = 2;	// scpd -> service actions and state variables
	public static final int MODE_ACTION = 3;	// argumentList -> action arguments
	public static final int MODE_SOAP = 4;		// s:Body -> out arguments or fault of a SOAP reply

	/**
	 * Parses the file, else the input source, else the stream. Returns null on any failure.
	 */
	public static Document loadDocument(File file, InputSource source, InputStream in) {
		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			if (file != null) {
				document = factory.newDocumentBuilder().parse(file);
			} else if (source != null) {
				document = factory.newDocumentBuilder().parse(source);
			} else if (in != null) {
				document = factory.newDocumentBuilder().parse(in);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "XmlParser loadDocument()" + e);
		}
		return document;
	}

	/**
	 * Reads the device description file at path into the device.
	 */
	public static void parseDeviceDescription(String path, UpnpDevice device) {
		try {
			parseDeviceData(loadDocument(new File(path), null, null), device);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "XmlParser parseDeviceDescription()" + e);
		}
	}

	/**
	 * Fills the device fields that are still empty, so what discovery has set (deviceType, udn =
	 * LOCATION, serialNumber = sender ip, presentationUrl = ST, iconUrl = USN, baseUrl = key,
	 * uuid, location) stays, and adds each service not yet listed (by serviceId), embedded devices
	 * included.
	 */
	public static void parseDeviceData(Document document, UpnpDevice device) {
		try {
			parseNode(document, "root", MODE_DEVICE, device, null, null, null);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "XmlParser parseDeviceData()" + e);
		}
	}

	public static void parseServiceXml(UpnpService service, String xml) {
		try {
			parseServiceData(loadDocument(null, new InputSource(new StringReader(xml)), null), service);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "XmlParser parseServiceXml()" + e);
		}
	}

	/**
	 * Replaces the service's actions and state variables with those of the SCPD.
	 */
	public static void parseServiceData(Document document, UpnpService service) {
		try {
			parseNode(document, "scpd", MODE_SERVICE, null, service, null, null);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "XmlParser parseServiceData()" + e);
		}
	}

	/**
	 * The arguments of a ContentDirectory Browse request; all "" when soapXml is null or does not
	 * parse.
	 */
	public static BrowseRequest parseBrowseRequest(String soapXml) {
		BrowseRequest request = new BrowseRequest();
		try {
			Document document = loadDocument(null, new InputSource(new StringReader(soapXml)), null);
			Element browse = child(child(document.getDocumentElement(), "s:Body"), "u:Browse");
			request.objectId = text(browse, "ObjectID");
			request.browseFlag = text(browse, "BrowseFlag");
			request.filter = text(browse, "Filter");
			request.startingIndex = text(browse, "StartingIndex");
			request.requestedCount = text(browse, "RequestedCount");
			request.sortCriteria = text(browse, "SortCriteria");
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "XmlParser parseBrowseRequest()" + e);
		}
		return request;
	}

	/**
	 * Finds the child element tag of node and reads it by mode into the device, service, action or
	 * SOAP data. A SOAP reply sets the value of each same-named argument of sd.action; a fault puts
	 * its errorCode and errorDescription into sd (faultcode and faultstring when it has no
	 * UPnPError).
	 */
	public static void parseNode(Node node, String tag, int mode, UpnpDevice device, UpnpService service,
			UpnpServiceAction action, SoapData sd) {
		try {
			Element element = child(node, tag);
			if (element == null) {
				return;
			}

			if (mode == MODE_DEVICE) {
				// relative urls are resolved against URLBase, else against the description url
				String base = text(element, "URLBase");
				if (base.length() == 0) {
					base = BaseFunctions.substringBetween(device.udn, "http:", " ", true);
				}

				Element d = child(element, "device");
				device.deviceType = keepSet(device.deviceType, text(d, "deviceType"));
				device.friendlyName = keepSet(device.friendlyName, text(d, "friendlyName"));
				device.manufacturer = keepSet(device.manufacturer, text(d, "manufacturer"));
				device.modelName = keepSet(device.modelName, text(d, "modelName"));
				device.modelDescription = keepSet(device.modelDescription, text(d, "modelDescription"));
				device.modelNumber = keepSet(device.modelNumber, text(d, "modelNumber"));
				device.serialNumber = keepSet(device.serialNumber, text(d, "serialNumber"));
				device.udn = keepSet(device.udn, text(d, "UDN"));
				device.presentationUrl = keepSet(device.presentationUrl, resolve(base, text(d, "presentationURL")));
				device.iconUrl = keepSet(device.iconUrl, resolve(base, descendantText(d, "url")));

				NodeList services = element.getElementsByTagNameNS("*", "service");
				for (int i = 0; i < services.getLength(); i++) {
					Element s = (Element) services.item(i);
					UpnpService upnpService = new UpnpService();
					upnpService.serviceType = text(s, "serviceType");
					upnpService.serviceId = text(s, "serviceId");
					upnpService.scpdUrl = resolve(base, text(s, "SCPDURL"));
					upnpService.controlUrl = resolve(base, text(s, "controlURL"));
					upnpService.eventSubUrl = resolve(base, text(s, "eventSubURL"));

					boolean listed = false;
					for (UpnpService known : device.services) {
						listed |= known.serviceId.equals(upnpService.serviceId);
					}
					if (!listed) {
						device.services.add(upnpService);
					}
				}

			} else if (mode == MODE_SERVICE) {
				service.actions.clear();
				service.stateVariables.clear();
				for (Element a : children(child(element, "actionList"), "action")) {
					UpnpServiceAction serviceAction = new UpnpServiceAction(text(a, "name"));
					parseNode(a, "argumentList", MODE_ACTION, null, null, serviceAction, null);
					service.actions.add(serviceAction);
				}
				for (Element v : children(child(element, "serviceStateTable"), "stateVariable")) {
					UpnpValuePair stateVariable = new UpnpValuePair();
					stateVariable.name = text(v, "name");
					stateVariable.value = text(v, "dataType");
					service.stateVariables.add(stateVariable);
				}

			} else if (mode == MODE_ACTION) {
				for (Element a : children(element, "argument")) {
					ActionArgument argument = new ActionArgument();
					argument.name = text(a, "name");
					argument.direction = text(a, "direction");
					argument.stateVariable = text(a, "relatedStateVariable");
					action.arguments.add(argument);
				}

			} else if (mode == MODE_SOAP) {
				for (Element reply : children(element, null)) {
					if (localName(reply).equals("Fault")) {
						sd.errorCode = descendantText(reply, "errorCode");
						sd.errorDescription = descendantText(reply, "errorDescription");
						if (sd.errorCode.length() == 0) {
							sd.errorCode = descendantText(reply, "faultcode");
							sd.errorDescription = descendantText(reply, "faultstring");
						}
					} else {
						for (Element out : children(reply, null)) {
							for (ActionArgument argument : sd.action.arguments) {
								if (argument.name.equals(localName(out))) {
									argument.value = out.getTextContent();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "XmlParser parseNode()" + e);
		}
	}

	/**
	 * Element children of parent whose local name is the part of tag after its prefix; all of
	 * them for a null tag, none for a null parent.
	 */
	private static ArrayList<Element> children(Node parent, String tag) {
		ArrayList<Element> list = new ArrayList<Element>();
		if (parent != null) {
			String name = tag == null ? null : tag.substring(tag.indexOf(':') + 1);
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || localName(n).equals(name))) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	private static Element child(Node parent, String tag) {
		ArrayList<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String text(Node parent, String tag) {
		Element e = child(parent, tag);
		return e == null ? "" : e.getTextContent().trim();
	}

	private static String descendantText(Element parent, String name) {
		NodeList list = parent.getElementsByTagNameNS("*", name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static String keepSet(String current, String found) {
		return current != null && current.length() > 0 ? current : found;
	}

	/**
	 * The path (and query) of url resolved against base, e.g. "AVTransport/control" against
	 * "http://h:80/dev/desc.xml" gives "/dev/AVTransport/control"; host and port come from
	 * device.uuid. Without a base an absolute url gives its path and query; a url that does not
	 * parse is kept as it is.
	 */
	private static String resolve(String base, String url) {
		try {
			if (url.length() == 0) {
				return url;
			}
			URI uri = new URI(url);
			if (base.length() > 0) {
				URI baseUri = new URI(base);
				// URI.resolve joins a relative url to an empty base path without a slash
				if (baseUri.getRawPath() == null || baseUri.getRawPath().length() == 0) {
					baseUri = new URI(base + "/");
				}
				uri = baseUri.resolve(uri);
			}
			if (uri.getRawPath() == null) {
				return url;
			}
			return uri.getRawQuery() == null ? uri.getRawPath() : uri.getRawPath() + "?" + uri.getRawQuery();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "XmlParser resolve()" + e);
			return url;
		}
	}
}
