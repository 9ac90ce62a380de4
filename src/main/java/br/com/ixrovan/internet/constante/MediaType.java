package br.com.ixrovan.internet.constante;

public interface MediaType {

    String XML = "text/xml";

    String JSON = "application/json";

    /**
     * Built by concatenation with XML, giving "text/xml+soap". Changing XML changes this value
     * too.
     */
    String XML_SOAP_1_1 = XML+"+soap";

    String XML_SOAP_1_2 = "application/soap+xml";

    String MULTIPART_FORMDATA = "multipart/form-data";
    
    String APPLICATION_XML   = "application/xml";
    
    String TEXT_PLAIN = "text/plain";
    
    String URLENCODED = "application/x-www-form-urlencoded";
    
}
