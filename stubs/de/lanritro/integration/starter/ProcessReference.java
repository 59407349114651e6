// Stand-in for the integration server (the host) that loads the adapters; it is not rebuilt here.
package de.lanritro.integration.starter;

import de.lanritro.integration.util.x4documents.X4Document;

/**
 * A process of the host, by its URL. Executing it prints the URL and the document it received to
 * standard output, so that a run shows what a process received.
 */
public class ProcessReference {

    private final String processUrl;

    public ProcessReference(String processUrl) {
        this.processUrl = processUrl;
    }

    public String getProcessUrl() {
        return processUrl;
    }

    public void executeProcess(X4Document input) {
        System.out.println("Process " + processUrl + " received:" + System.lineSeparator() + input.getContentAsString());
    }
}
