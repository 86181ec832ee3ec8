/*
 * Tests XmlParser on inline UPnP XML: a device description with one embedded device, a service
 * description with three actions and two state variables, and SOAP replies with and without
 * faults. xml builds a DOM document from a string through loadDocument, and positionRequest and
 * parseReply set up a SoapData for GetPositionInfo and feed it a reply envelope. The tests check
 * several rules. Parsing twice keeps preset fields and does not duplicate services or actions.
 * Relative URLs resolve against the description URL or URLBase. A missing or broken description
 * leaves the device empty. Reply values and fault details land in the request's arguments and
 * error fields.
 */
package app.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.upnp.ActionArgument;
import app.upnp.UpnpDevice;
import app.upnp.UpnpService;
import app.upnp.UpnpServiceAction;
import soap.SoapData;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Runs on a plain Application, so the app's own application class is not created for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlParserTest {

	/**
	 * The root device has ConnectionManager with root-relative URLs. An embedded device has
	 * AVTransport with a relative SCPDURL, an absolute controlURL on the same host and port, and
	 * an empty eventSubURL.
	 */
	static final String DESCRIPTION = "<?xml version=\"1.0\"?>\n"
			+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
			+ " <specVersion><major>1</major><minor>0</minor></specVersion>\n"
			+ " <device>\n"
			+ "  <deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>\n"
			+ "  <friendlyName>Living Room</friendlyName>\n"
			+ "  <manufacturer>Maker</manufacturer>\n"
			+ "  <modelName>AVR 1</modelName>\n"
			+ "  <serialNumber>0005CD123456</serialNumber>\n"
			+ "  <UDN>uuid:5f9ec1b3-ed59-79bb-4530-745d5f5cd1ee</UDN>\n"
			+ "  <iconList><icon><mimetype>image/png</mimetype><url>icon.png</url></icon></iconList>\n"
			+ "  <serviceList><service>\n"
			+ "   <serviceType>urn:schemas-upnp-org:service:ConnectionManager:1</serviceType>\n"
			+ "   <serviceId>urn:upnp-org:serviceId:ConnectionManager</serviceId>\n"
			+ "   <SCPDURL>/dmr/ConnectionManager.xml</SCPDURL>\n"
			+ "   <controlURL>/dmr/ConnectionManager/control</controlURL>\n"
			+ "   <eventSubURL>/dmr/ConnectionManager/event</eventSubURL>\n"
			+ "  </service></serviceList>\n"
			+ "  <deviceList><device>\n"
			+ "   <deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>\n"
			+ "   <friendlyName>Zone 2</friendlyName>\n"
			+ "   <serviceList><service>\n"
			+ "    <serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>\n"
			+ "    <serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>\n"
			+ "    <SCPDURL>AVTransport/scpd.xml</SCPDURL>\n"
			+ "    <controlURL>http://127.0.0.1:49152/dmr/AVTransport/control?i=0</controlURL>\n"
			+ "    <eventSubURL></eventSubURL>\n"
			+ "   </service></serviceList>\n"
			+ "  </device></deviceList>\n"
			+ " </device>\n"
			+ "</root>\n";

	/**
	 * Three actions, the last with two out arguments. Only two state variables are declared in the
	 * table.
	 */
	static final String SCPD = "<?xml version=\"1.0\"?>\n"
			+ "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">\n"
			+ " <actionList>\n"
			+ "  <action><name>SetNextAVTransportURI</name><argumentList>\n"
			+ "   <argument><name>InstanceID</name><direction>in</direction><relatedStateVariable>A_ARG_TYPE_InstanceID</relatedStateVariable></argument>\n"
			+ "   <argument><name>NextURI</name><direction>in</direction><relatedStateVariable>NextAVTransportURI</relatedStateVariable></argument>\n"
			+ "  </argumentList></action>\n"
			+ "  <action><name>Next</name><argumentList>\n"
			+ "   <argument><name>InstanceID</name><direction>in</direction><relatedStateVariable>A_ARG_TYPE_InstanceID</relatedStateVariable></argument>\n"
			+ "  </argumentList></action>\n"
			+ "  <action><name>GetPositionInfo</name><argumentList>\n"
			+ "   <argument><name>InstanceID</name><direction>in</direction><relatedStateVariable>A_ARG_TYPE_InstanceID</relatedStateVariable></argument>\n"
			+ "   <argument><name>Track</name><direction>out</direction><relatedStateVariable>CurrentTrack</relatedStateVariable></argument>\n"
			+ "   <argument><name>RelTime</name><direction>out</direction><relatedStateVariable>RelativeTimePosition</relatedStateVariable></argument>\n"
			+ "  </argumentList></action>\n"
			+ " </actionList>\n"
			+ " <serviceStateTable>\n"
			+ "  <stateVariable sendEvents=\"no\"><name>A_ARG_TYPE_InstanceID</name><dataType>ui4</dataType></stateVariable>\n"
			+ "  <stateVariable sendEvents=\"no\"><name>RelativeTimePosition</name><dataType>string</dataType></stateVariable>\n"
			+ " </serviceStateTable>\n"
			+ "</scpd>\n";

	static Document xml(String text) {
		// Parses text held in memory through the same loadDocument call the parser uses.
		return XmlParser.loadDocument(null, new InputSource(new StringReader(text)), null);
	}

	@Test
	public void descriptionFillsEmptyFieldsAndResolvesServiceUrls() {
		// as DeviceDiscoveryHandler sets it from the SSDP reply
		UpnpDevice device = new UpnpDevice();
		// Preset as discovery fills them: udn with the description URL (note the leading space),
		// serialNumber with the sender's address, baseUrl with the USN key.
		device.udn = " http://127.0.0.1:49152/dmr/desc.xml";
		device.serialNumber = "127.0.0.1";
		device.baseUrl = "5f9ec1b3-ed59-79bb-4530-745d5f5cd1ee";

		// Parsed twice: the preset fields must survive and there must still be two services, so a
		// second parse neither overwrites nor appends.
		XmlParser.parseDeviceData(xml(DESCRIPTION), device);
		XmlParser.parseDeviceData(xml(DESCRIPTION), device);

		assertEquals("Living Room", device.friendlyName);
		assertEquals("urn:schemas-upnp-org:device:MediaRenderer:1", device.deviceType);
		// The description's serialNumber does not replace the preset address. On a device with no
		// serial it is filled in, as the URLBase case below shows.
		assertEquals("127.0.0.1", device.serialNumber);
		assertEquals(" http://127.0.0.1:49152/dmr/desc.xml", device.udn);
		assertEquals("5f9ec1b3-ed59-79bb-4530-745d5f5cd1ee", device.baseUrl);
		// icon.png resolves against the directory of the description URL, giving /dmr/icon.png;
		// only the path is kept.
		assertEquals("/dmr/icon.png", device.iconUrl);

		assertEquals(2, device.services.size());
		UpnpService cm = device.services.get(0);
		assertEquals("urn:upnp-org:serviceId:ConnectionManager", cm.serviceId);
		// A leading slash keeps the path from the host root. The embedded device's services follow
		// the root's in the list.
		assertEquals("/dmr/ConnectionManager.xml", cm.scpdUrl);
		assertEquals("/dmr/ConnectionManager/control", cm.controlUrl);
		assertEquals("/dmr/ConnectionManager/event", cm.eventSubUrl);
		UpnpService avt = device.services.get(1);
		assertEquals("urn:schemas-upnp-org:service:AVTransport:1", avt.serviceType);
		// The relative AVTransport/scpd.xml resolves under /dmr/, and the absolute controlURL is
		// cut down to its path and query.
		assertEquals("/dmr/AVTransport/scpd.xml", avt.scpdUrl);
		assertEquals("/dmr/AVTransport/control?i=0", avt.controlUrl);
		// An empty eventSubURL stays empty instead of resolving to the base.
		assertEquals("", avt.eventSubUrl);

		// URLBase, when given, is the base instead of the description url
		UpnpDevice other = new UpnpDevice();
		other.udn = "http://127.0.0.1:49152/dmr/desc.xml";
		XmlParser.parseDeviceData(xml(DESCRIPTION.replace("<specVersion>", "<URLBase>http://127.0.0.1:8080</URLBase><specVersion>")), other);
		assertEquals("/AVTransport/scpd.xml", other.services.get(1).scpdUrl);
		assertEquals("0005CD123456", other.serialNumber);
	}

	@Test
	public void missingOrBrokenDescriptionLeavesDeviceEmpty() {
		UpnpDevice device = new UpnpDevice();
		// A nonexistent path and a truncated document are both absorbed without an exception; the
		// device keeps an empty name and no services.
		XmlParser.parseDeviceDescription("/nonexistent/desc.xml", device);
		XmlParser.parseDeviceData(xml("<root><device><friendlyName>X"), device);
		assertEquals("", device.friendlyName);
		assertTrue(device.services.isEmpty());
	}

	@Test
	public void scpdGivesActionsArgumentsAndStateVariables() {
		UpnpService service = new UpnpService();
		// Parsed twice, yet three actions and two state variables come out, so a repeated parse
		// does not append.
		XmlParser.parseServiceXml(service, SCPD);
		XmlParser.parseServiceXml(service, SCPD);

		assertEquals(3, service.actions.size());
		assertEquals("Next", service.actions.get(1).name);
		UpnpServiceAction position = service.actions.get(2);
		// Arguments keep document order: InstanceID, Track, RelTime.
		assertEquals(3, position.arguments.size());
		ActionArgument relTime = position.arguments.get(2);
		assertEquals("RelTime", relTime.name);
		assertEquals("out", relTime.direction);
		assertEquals("RelativeTimePosition", relTime.stateVariable);
		// An argument's value starts empty and is filled from a SOAP reply, as the next test
		// shows.
		assertEquals("", relTime.value);
		assertEquals("in", position.arguments.get(0).direction);

		assertEquals(2, service.stateVariables.size());
		assertEquals("RelativeTimePosition", service.stateVariables.get(1).name);
		// For a state variable, value holds its dataType.
		assertEquals("string", service.stateVariables.get(1).value);
	}

	static SoapData positionRequest() {
		UpnpService service = new UpnpService();
		XmlParser.parseServiceXml(service, SCPD);
		SoapData sd = new SoapData();
		// The third action is GetPositionInfo, with its in argument at 0 and the out arguments
		// Track and RelTime at 1 and 2.
		sd.action = service.actions.get(2);
		return sd;
	}

	static void parseReply(String body, SoapData sd) {
		Document document = xml("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>");
		// Starts at the s:Envelope element with s:Body as the element to look for. Results go into
		// sd, and the other targets are null.
		XmlParser.parseNode(document.getElementsByTagName("s:Envelope").item(0), "s:Body", 4, null, null, null, sd);
	}

	@Test
	public void soapReplySetsOutArgumentsAndFaultSetsErrorFields() {
		SoapData sd = positionRequest();
		parseReply("<u:GetPositionInfoResponse xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">"
				+ "<Track>1</Track><RelTime>0:01:05</RelTime><AbsTime>0:01:05</AbsTime></u:GetPositionInfoResponse>", sd);
		// Each out argument takes the text of the element with its name: Track gives 1 and RelTime
		// gives 0:01:05. AbsTime has no matching argument, and errorCode stays empty on success.
		assertEquals("1", sd.action.arguments.get(1).value);
		assertEquals("0:01:05", sd.action.arguments.get(2).value);
		assertEquals("", sd.errorCode);

		SoapData fault = positionRequest();
		parseReply("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
				+ "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>701</errorCode>"
				+ "<errorDescription>Transition not available</errorDescription></UPnPError></detail></s:Fault>", fault);
		// The UPnPError detail supplies errorCode and errorDescription, and the out arguments stay
		// empty.
		assertEquals("701", fault.errorCode);
		assertEquals("Transition not available", fault.errorDescription);
		assertEquals("", fault.action.arguments.get(2).value);

		// a plain SOAP fault without UPnPError is still reported
		SoapData plain = positionRequest();
		parseReply("<s:Fault><faultcode>s:Server</faultcode><faultstring>Internal error</faultstring></s:Fault>", plain);
		// Without a UPnPError, faultcode and faultstring fill the same two fields.
		assertEquals("s:Server", plain.errorCode);
		assertEquals("Internal error", plain.errorDescription);
	}
}
