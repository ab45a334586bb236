/*
 * Intercepts each call bound by @Provenance: it runs the target method first and then, if a JAX-WS
 * message context is present, sets HTTP response headers. Those headers carry provenance values
 * read from a properties file on disk. The only shared state is the container-injected wsContext.
 * An exception from the target method propagates before any header is written.
 */
package com.talsalio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Interceptor
@Provenance
public class ProvenanceInterceptor implements Serializable {

	private static final Logger LOGGER = LogManager.getLogger(ProvenanceInterceptor.class.getName());

	/**
	 * Injected by the container; intercept dereferences it before proceeding, so a missing
	 * injection fails the call before the target method runs.
	 */
	@Resource
	WebServiceContext wsContext;

	@AroundInvoke
	public Object intercept(InvocationContext ctx) throws Exception {

		Object response;
		// Fetched before proceed so the same context the call runs under is used afterwards.
		MessageContext msgContext = wsContext.getMessageContext();

		try {
			// call the respective method
			response = ctx.proceed();
			// Calls without a message context get their result back with no headers added.
			if (msgContext != null) {
                                addProvenanceHeader(msgContext);
			}

		} catch (Exception e) {
			// Rethrown unchanged, so a failing method never reaches the header step.
			throw e;
		}
		return response;
	}
        
        /**
         * Writes headers only when no response header map is set yet; if one already exists it is
         * left untouched and nothing is merged into it.
         */
        private void addProvenanceHeader(MessageContext msgContext) {
            
            System.out.println("Add provenance information to the SOAP header");
            
            // provenance
            Map<String, String> provenance;            

		Map<String, List<String>> responseHeaders = (Map<String, List<String>>) msgContext.get(MessageContext.HTTP_RESPONSE_HEADERS);
		Map<String, List<String>> newResponseHeaders = new HashMap<>();
                
                if(responseHeaders == null){
                    provenance = getProvenanceValues();
                    for (final Map.Entry<String, String> attribute : provenance.entrySet()) {
                        // The header map holds lists, so each value is wrapped in a one-element
                        // list, e.g. releaseVersion=2 becomes releaseVersion -> [2].
                        newResponseHeaders.put(attribute.getKey(), new ArrayList<String>() {{add(attribute.getValue());}});
                    }
                        
                    msgContext.put(MessageContext.HTTP_RESPONSE_HEADERS, newResponseHeaders);
                }
        }
        
        /**
         * Copies the three keys below from the properties file into a new map; a key absent from
         * the file maps to null.
         */
        private Map<String, String> getProvenanceValues(){
            System.out.println("Load provenance values from file");

            Map<String, String> values = new HashMap<>();
            Properties prop = new Properties();
            InputStream input = null;
            String[] attributes = {"releaseVersion", "sourceCodeRevision", "lastUpdate"};
            
            try
            {
                Path path = Paths.get("/resilient", ".framework");
                input = new FileInputStream(path.toFile());

                // load a properties file
                prop.load(input);

                // get the property value and print it out
                for(String attribute: attributes){
                    System.out.println(attribute+"="+prop.getProperty(attribute));
                    values.put(attribute, prop.getProperty(attribute));
                }


            } catch (IOException ex) {
                    ex.printStackTrace();
                    // On a read failure the map holds only this single message entry instead of
                    // the three keys, so the client sees that header.
                    values.put("ProvenanceEnrichedHeader", "Can't read attributes from /resilient/.framework");
                    return values;
            } finally{
                    // Input stays null if opening the file failed, so close is only attempted on
                    // an opened stream.
                    if(input!=null){
                            try {
                                    input.close();
                            } catch (IOException e) {
                                    e.printStackTrace();
                            }
                    }
            }
            
            return values;
        }
}
