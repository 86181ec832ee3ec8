package app.upnp;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.taldeno.basefunctions.BaseFunctions;

import common.AppState;

import server.XmlResponse;

import soap.SoapData;
import soap.SoapFunctions;
import soap.SoapRequestHandling;

import app.touch.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Static helpers that build the device and service model from description XML and send AVTransport
 * actions as SOAP requests.
 */
public final class UpnpFunctions {

    private final Context context;

    /*
    *********************
    * constructor *
    *********************
    */
    private UpnpFunctions(Context c) {
        context = c;
    }

    /*
    *****************************
    * creates upnp device from local xml  *
    *****************************
    */
    public static UpnpDevice createDevice(Context c) {
        // Builds the device from locally generated description XML. If parsing fails, the device
        // is still returned with its default fields and no services. Any other failure returns
        // null.
        UpnpDevice device = null;
        String xmlDescription = null;
        try {
            AppState.log("UpnpFunctions createDevice()");
            StringBuffer buffer = new StringBuffer(3000);
            xmlDescription = XmlResponse.createXmlDescription(buffer, "", c);

            device = new UpnpDevice();

            // parse device data
            try {
                XmlParser.parseDeviceData(XmlParser.loadDocument(null, null, new ByteArrayInputStream(xmlDescription.getBytes())), device);
            } catch (Exception e) {
                Log.e("REMOTECONTROL", "XmlParsing parseXmlDeviceData()" + e);
            }

            // *** parse all services: step 1: get the service ***
            for (int i = 0, max = device.services.size(); i < max; ++ i) {
                UpnpService service = device.services.get(i);
                String xmlService = null;
                // The same buffer is reused for every service. Only ContentDirectory and
                // ConnectionManager get their actions parsed; other services keep an empty action
                // list. If both names match, the ConnectionManager XML is the one parsed.
                if (BaseFunctions.contains(service.serviceType, "ContentDirectory", false))
                    xmlService = XmlResponse.createXmlContentDirectory(buffer, "");
                if (BaseFunctions.contains(service.serviceType, "ConnectionManager", false))
                    xmlService = XmlResponse.createXmlConnectionManager(buffer, "");

                // *** parse all services: step 2: get the service actions ***
                if (xmlService != null)
                    XmlParser.parseServiceXml(service, xmlService);
            } // end for


        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions createDevice()" + e);
            device = null;
        }
        return device;
    }  // end createDevice

    /*
    *****************************
    * gets a service from device  *
    *****************************
    */
    public static UpnpService getService(UpnpDevice device, String serviceName, String xmlService) {
        // Returns a copy of the first service whose type matches serviceName, or null if none
        // matches or on error. Parsing fills the service stored in the device itself, not only the
        // returned copy.
        try {
            AppState.log("UpnpFunctions getService()");
            String serviceType = "";

            for (UpnpService service : device.services) {
                serviceType = service.serviceType;
                if (BaseFunctions.contains(serviceType, serviceName, false)) {

                    // *** parse all services: step 2: get the service actions ***
                    if (xmlService == null) {
                        String descrPath = service.descriptionPath;
                        // descriptionPath defaults to "" rather than null, so this check passes
                        // for it. Loading the empty path then fails and is only logged.
                        if (descrPath != null) {
                            try {
                                XmlParser.parseServiceData(XmlParser.loadDocument(new File(descrPath), null, null), service);
                            } catch (Exception e) {
                                Log.e("REMOTECONTROL", "XmlParsing parseXmlServiceData()" + e);
                            }
                        }
                    }  else {
                        XmlParser.parseServiceXml(service, xmlService);
                    }

                    return service.copy();
                } // end if
            } // end for

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions getService()" + e);
        }
        return null;
    }  // end getService

    /*
    ******************************
    * gets an action from service  *
    ******************************
    */
    public static UpnpServiceAction getServiceAction(UpnpDevice device, UpnpService service, String actionName) {
        // service is used only for its serviceType, and the type must match exactly. Within that
        // service, the action named actionName is copied ("Next" is not SetNextAVTransportURI).
        // Returns null if no action matches or on error.
        UpnpServiceAction copiedAction = null;
        try {
            AppState.log("UpnpServiceAction getServiceAction()");

            for (UpnpService listedService : device.services) {
                if (listedService.serviceType.equals(service.serviceType)) {
                    service = listedService;

                    for (UpnpServiceAction serviceAction : service.actions) {
                        if (serviceAction.name.equals(actionName))
                            return serviceAction.copy();
                    } // end for serviceAction
                    // Only the first service with that type is searched.
                    break;
                } // end equals
            }  // end for service
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions getServiceAction()" + e);
        }
        return copiedAction;
    } // end getServiceAction()

    /*
    ******************************
    * gets the AVTransport service of the selected device, creates it if missing  *
    ******************************
    */
    private static UpnpService getAVTransportService(UpnpDevice device) {
        // Fills avTransportService only once, on the first AVTransport command sent to the device.
        // If the device lists no AVTransport service, a locally generated AVTransport description
        // is parsed instead, so later actions can still be looked up.
        try {
            if (device.avTransportService == null) {
                device.avTransportService = getService(device, "AVTransport", null);
                if (device.avTransportService == null) {
                    AppState.log("*********  NO AV TRANSPORT SERVICE, CREATING ...  ***********");
                    StringBuffer buffer = new StringBuffer(1000);
                    UpnpService created = new UpnpService();
                    created.serviceType = "urn:schemas-upnp-org:service:AVTransport:1";
                    device.services.add(created);
                    device.avTransportService = getService(device, "AVTransport", XmlResponse.createXmlAVTransport(buffer, ""));
                }
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions getAVTransportService()" + e);
        }
        return device.avTransportService;
    } // end getAVTransportService()

    /*
    ******************************
    * sets actionArguments value  *
    ******************************
    */
    public static void setServiceActionArg(UpnpServiceAction existingAction, String serviceActionArgumentName, String argumentValue) {
        // Sets only the first argument whose name matches. With no match the action is left
        // unchanged, and a null action is logged. The copied action shares its argument objects
        // with the stored one, so the value is also written there.
        try {
            for (ActionArgument serviceActionArgument : existingAction.arguments) {
                if (BaseFunctions.contains(serviceActionArgument.name, serviceActionArgumentName, false)) {
                    serviceActionArgument.value = argumentValue;
                    break;
                }
            } // end for arguments
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions setServiceActionArg()" + e);
        }
    }  // end setServiceActionsArgument()

    /*
    ******************************
    * gets actionArguments value  *
    ******************************
    */
    public static String getServiceActionArg(UpnpServiceAction existingAction, String serviceActionArgumentName) {
        // Returns "" when no argument matches or on error.
        try {
            for (ActionArgument serviceActionArgument : existingAction.arguments) {
                if (BaseFunctions.contains(serviceActionArgument.name, serviceActionArgumentName, false)) {

                    return serviceActionArgument.value;
                }
            } // end for arguments
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions getServiceActionArg()" + e);
        }
        return "";
    }  // end getServiceActionsArgument()

    /*
    **********************************
    * send AVTransport 'Play' command  *
    **********************************
    */
    public static SoapData play
            (UpnpDevice device, AppState settings, StringBuffer stringBuffer, Handler uiHandler, String requestData) {
        SoapData soapData = null;
        try {
            // get action from service object
            UpnpServiceAction action = getServiceAction(device, getAVTransportService(device), "Play");
            // set action arguments
            setServiceActionArg(action, "InstanceID", "0");
            setServiceActionArg(action, "Speed", "1");

            // get soap object
            soapData = sendSoapRequest(device, action, settings, stringBuffer, uiHandler, requestData);

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions play()" + e);
        }
        return soapData;
    } // end play()

    /*
    ********************************
    * send AVTransport 'Stop' command  *
    ********************************
    */
    public static SoapData stop
            (UpnpDevice device, AppState settings, StringBuffer stringBuffer, Handler uiHandler, String requestData) {
        SoapData soapData = null;
        try {
            // get action from service object
            UpnpServiceAction action = getServiceAction(device, getAVTransportService(device), "Stop");
            // set action arguments
            setServiceActionArg(action, "InstanceID", "0");

            // get soap object
            soapData = sendSoapRequest(device, action, settings, stringBuffer, uiHandler, requestData);

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions stop()" + e);
        }
        return soapData;
    } // end stop()

    /*
    ********************************
    * send AVTransport 'Seek' command  *
    ********************************
    */
    public static SoapData seek
            (UpnpDevice device, AppState settings, StringBuffer stringBuffer, Handler uiHandler, String seekPos, String requestData) {
        SoapData soapData = null;
        try {
            // get action from service object
            UpnpServiceAction action = getServiceAction(device, getAVTransportService(device), "Seek");
            // set action arguments
            setServiceActionArg(action, "InstanceID", "0");
            // With Unit REL_TIME, seekPos is a time position within the track, such as 0:01:30,
            // and is passed unchanged as Target.
            setServiceActionArg(action, "Unit", "REL_TIME");
            setServiceActionArg(action, "Target", seekPos);

            // get soap object
            soapData = sendSoapRequest(device, action, settings, stringBuffer, uiHandler, requestData);

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions seek()" + e);
        }
        return soapData;
    } // end seek()

    /*
    ***********************************
    * send AVTransport 'Pause' command  *
    ***********************************
    */
    public static SoapData pause
            (UpnpDevice device, AppState settings, StringBuffer stringBuffer, Handler uiHandler, String requestData) {
        SoapData soapData = null;
        try {
            // get action from service object
            UpnpServiceAction action = getServiceAction(device, getAVTransportService(device), "Pause");
            // set action arguments
            setServiceActionArg(action, "InstanceID", "0");

            // get soap object
            soapData = sendSoapRequest(device, action, settings, stringBuffer, uiHandler, requestData);

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions pause()" + e);
        }
        return soapData;
    } // end pause()

    /*
    **********************************
    * send AVTransport 'SetAVTransportURI' command  *
    **********************************
    */
    public static SoapData setAVTransportUri(UpnpDevice device, String filePath, AppState settings, StringBuffer stringBuffer, Handler uiHandler, String requestData) {
        SoapData soapData = null;
        try {
            // get action from service object
            UpnpServiceAction action = getServiceAction(device, getAVTransportService(device), "SetAVTransportURI");
            // set action arguments
            setServiceActionArg(action, "InstanceID", "0");
            filePath = "http://" + settings.mediaServerIp + ":" + settings.mediaServerPort + "/" + filePath;
            setServiceActionArg(action, "CurrentURI", filePath);
            setServiceActionArg(action, "CurrentURIMetaData", "");

            // get soap object
            soapData = sendSoapRequest(device, action, settings, stringBuffer, uiHandler, requestData);

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions setAVTransportUri()" + e);
        }
        return soapData;
    } // end setAvTransportUri()

    /*
    ***********************************
    * send AVTransport 'Next' command  *
    ***********************************
    */
    public static SoapData next
            (UpnpDevice device, AppState settings, StringBuffer stringBuffer, Handler uiHandler, String requestData) {
        SoapData soapData = null;
        try {
            // get action from service object
            UpnpServiceAction action = getServiceAction(device, getAVTransportService(device), "Next");
            // set action arguments
            setServiceActionArg(action, "InstanceID", "0");

            // get soap object
            soapData = sendSoapRequest(device, action, settings, stringBuffer, uiHandler, requestData);

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions next()" + e);
        }
        return soapData;
    } // end next()

    /*
    ***********************************
    * send AVTransport 'Previous' command  *
    ***********************************
    */
    public static SoapData previous
            (UpnpDevice device, AppState settings, StringBuffer stringBuffer, Handler uiHandler, String requestData) {
        SoapData soapData = null;
        try {
            // get action from service object
            UpnpServiceAction action = getServiceAction(device, getAVTransportService(device), "Previous");
            // set action arguments
            setServiceActionArg(action, "InstanceID", "0");

            // get soap object
            soapData = sendSoapRequest(device, action, settings, stringBuffer, uiHandler, requestData);

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions previous()" + e);
        }
        return soapData;
    } // end previous()

    /*
    **********************************************
    * send AVTransport 'GetTransportInfo' command  *
    **********************************************
    */
    public static SoapData getTransportInfo
            (UpnpDevice device, AppState settings, StringBuffer stringBuffer, Handler uiHandler, String requestData) {
        SoapData soapData = null;
        try {
            // get action from service object
            UpnpServiceAction action = getServiceAction(device, getAVTransportService(device), "GetTransportInfo");
            // set action arguments
            setServiceActionArg(action, "InstanceID", "0");

            // get soap object
            soapData = sendSoapRequest(device, action, settings, stringBuffer, uiHandler, requestData);

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions getTransportInfo()" + e);
        }
        return soapData;
    } // end getTransportInfo()

    /*
    **********************************************
    * send AVTransport 'GetPositionInfo' command  *
    **********************************************
    */
    public static SoapData getPositionInfo
            (UpnpDevice device, AppState settings, StringBuffer stringBuffer, Handler uiHandler, String requestData) {
        SoapData soapData = null;
        try {
            // get action from service object
            UpnpServiceAction action = getServiceAction(device, getAVTransportService(device), "GetPositionInfo");
            // set action arguments
            setServiceActionArg(action, "InstanceID", "0");

            // get soap object
            soapData = sendSoapRequest(device, action, settings, stringBuffer, uiHandler, requestData);

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions getPositionInfo()" + e);
        }
        return soapData;
    } // end getPositionInfo()

    /*
    *****************************
    * send SoapRequest()  *
    *****************************
    */
    private static SoapData sendSoapRequest
            (UpnpDevice device, UpnpServiceAction action, AppState settings, StringBuffer stringBuffer, Handler uiHandler, String requestData) {
        // The shared buffer is cleared first so text from an earlier request does not end up in
        // this one. The SOAP XML is always built against device.avTransportService, whatever
        // service the action came from.
        SoapData soapData = null;
        try {
            stringBuffer.delete(0, stringBuffer.length());
            soapData = SoapFunctions.createSoapActionXml(stringBuffer, device, device.avTransportService, action, 10, requestData);
            // the request is handled by the created object
            new SoapRequestHandling(settings, soapData, uiHandler);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "UpnpFunctions sendSoapRequest()" + e);
            soapData = null;
        }
        return soapData;
    } // end sendSoapRequest()

}  // end of class
