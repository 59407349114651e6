// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.util.x4documents;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;

/**
 * Creates the documents handed to processes. The MIME type is not kept.
 */
public final class X4DocumentFactory {

    private X4DocumentFactory() {
    }

    public static X4Document createX4Document(byte[] content, String charsetName, String mimeType) {
        return new X4Document(content, Charset.forName(charsetName));
    }

    public static X4Document createX4Document(Document document) {
        return new X4Document(document.asXML().getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
