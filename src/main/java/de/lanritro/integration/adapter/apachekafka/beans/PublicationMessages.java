/*
 * Root Messages element holding a list of publication messages whose child elements may have any
 * name.
 */
package de.lanritro.integration.adapter.apachekafka.beans;

import de.lanritro.integration.adapter.apachekafka.beans.mappers.PublicationMessageTypeAdapter;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Messages")
public class PublicationMessages {
	@XmlAnyElement
	@XmlJavaTypeAdapter(value = PublicationMessageTypeAdapter.class)
	private List<PublicationMessage> publicationMessagesList;

	public List<PublicationMessage> getMessages() {
		return this.publicationMessagesList;
	}
	
	public void setMessages(List<PublicationMessage> messages) {
		this.publicationMessagesList = messages;
	}
	
}
