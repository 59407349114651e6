/*
 * Uses @XmlValue to make the element's whole text the value, while the key attribute comes from
 * the inherited field; PublicationMessageTypeAdapter picks this type whenever the element has no
 * Body descendant.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Publication message whose text is the value itself, e.g. &lt;Message key="k"&gt;hello&lt;/Message&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Message")
public class PublicationMessageWithoutHeader extends PublicationMessage {

	@XmlValue
	private String messageValue;

	public String getMessageValue() {
		return messageValue;
	}
}
