package br.com.ixrovan.internet.constante;

public interface MediaType {

    String XML = "text/xml";

    String JSON = "application/json";

    /**
     * SOAP 1.1 is sent as plain XML text: the same value as XML, so changing XML changes this
     * value too.
     */
    String XML_SOAP_1_1 = XML;

    String XML_SOAP_1_2 = "application/soap+xml";

    String MULTIPART_FORMDATA = "multipart/form-data";
    
    String APPLICATION_XML   = "application/xml";
    
    String TEXT_PLAIN = "text/plain";
    
    String URLENCODED = "application/x-www-form-urlencoded";
    
}
