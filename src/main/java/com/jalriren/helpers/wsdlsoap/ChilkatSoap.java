package com.jalriren.helpers.wsdlsoap;

import com.chilkatsoft.CkHttp;
import com.chilkatsoft.CkHttpResponse;
import com.chilkatsoft.CkXml;

public class ChilkatSoap {
    public static void main(String argv[]) {
        CkHttp http;
        boolean success;
        CkXml xml;

        //  We don't need the destructor bacause Java provides automatic
        // garbage collection.

        http = new CkHttp();

        //  Any string automatically begins a 30-day trial.
        success = http.UnlockComponent("Anything for 30-day trial");
        // Without an unlocked component the later HTTP calls cannot run, so stop here.
        if (success != true) {
            System.out.println(http.lastErrorText());
            return;
        }

        //  Load the SOAP XML.
        xml = new CkXml();
        success = xml.LoadXmlFile("ukPostCodeSoap.xml");

        // Wrap the SOAP in a <soap:Body> element.
        CkXml soapXml = new CkXml();

        // Add attributes to the root node first...
        soapXml.AddAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

        // The namespace prefixes are declared on the root so the Body and its children can use
        // them.
        soapXml.AddAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");

        soapXml.AddAttribute("xmlns:soap12", "http://www.w3.org/2003/05/soap-envelope");

        // Add empty node with the proper tag...
        soapXml.NewChild2("soap12:Body", "");
        // Move to the new node we just created...
        soapXml.GetChild2(0);

        // Add empty node with the proper tag...
        soapXml.NewChild2("GetCityWeatherByZIP", "");
        // Move to the new node we just created...
        soapXml.GetChild2(0);
        // Add attributes...
        success = soapXml.AddAttribute("xmlns", "http://ws.cdyne.com/WeatherWS/");

        // The cursor is on the GetCityWeatherByZIP node, so ZIP becomes its child.
        soapXml.NewChild2("ZIP", "60187");

        // Go back to the root node.
        soapXml.GetRoot2();

        if (success != true) {
            System.out.println(xml.lastErrorText());
            return;
        }

        // Set the SOAPAction if the service requires it...
        String strXml = xml.getXml();
        // Both headers must be set before PostXml, because they are sent with that request.
        http.SetRequestHeader("SOAPAction", "http://www.webserviceX.NET/GetUKLocationByPostCode");
        http.SetRequestHeader("Content-Type", "text/xml; charset=utf-8");


        // Our web service:
        String endPoint = "http://www.webservicex.net/uklocation.asmx";

        //  Send the HTTP POST and get the content in the HTTP response body.
        CkHttpResponse resp = http.PostXml(endPoint,strXml,"utf-8");
        // A null response means the POST itself failed, so there is no status or body to read. The
        // error text and last header are the only diagnostics left.
        if (resp == null) {
            System.out.println(http.lastErrorText());
            System.out.println("LastHeader:");
            System.out.println(http.lastHeader());
            return;
        }

        //  Did we get an XML response?
        int responseStatusCode = resp.get_StatusCode();
        System.out.println("Response Status Code: " + responseStatusCode);

        System.out.println("LastHeader:");
        System.out.println(http.lastHeader());

        System.out.println("XML Response:");

        CkXml xmlResp = new CkXml();
        xmlResp.LoadXml(resp.bodyStr());

        // Takes only the content of the result element out of the envelope, so the SOAP wrapper is
        // not printed.
        String unwrappedXml = xmlResp.tagContent("GetUKLocationByPostCodeResult");

        System.out.println(unwrappedXml);

        CkXml xmlMeat = new CkXml();
        xmlMeat.LoadXml(unwrappedXml);
    }
}
