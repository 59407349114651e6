// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.util.x4documents;

import java.nio.charset.Charset;

/**
 * A document handed to a process: its bytes and their charset.
 */
public class X4Document {

    private final byte[] content;
    private final Charset charset;

    X4Document(byte[] content, Charset charset) {
        this.content = content;
        this.charset = charset;
    }

    public String getContentAsString() {
        return new String(content, charset);
    }
}
